/*
 * Covers the reading history: saving the current chapter from the bookmarks dialog, reading it
 * back at start, the history screen's progress text and its Read and Reset buttons. It also covers
 * parsing chapter URLs into userChapters and how a missing or broken history file is handled at
 * start. Indexes into userChapters follow book order, with Genesis at 0.
 */
package cc.velraren.gideon.bible.creole.v1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends AppTest {

	/**
	 * Ruth is the eighth book and Obadiah the 31st, so these are their indexes in userChapters.
	 */
	private static final int RUTH = 7;
	private static final int OBADIAH = 30;

	@Test
	public void saveRecordsTheChapterAndTheNextStartReadsItBack() throws Exception {
		start();
		tapLink(ASSET + "Gideon/Gideon-Genesis-2.html");
		// button2 saves: on a chapter page it records that chapter, then writes the file and
		// closes the dialog.
		click(bookmarkDialog(), R.id.button2);
		assertFalse(Main_Activity.bookmarkDialog.isShowing());
		start();
		assertEquals(2, BibleBooks.userChapters[0]);
	}

	/**
	 * Off chapter pages nothing new is recorded, but the array as it stands is still written, so
	 * the value set by hand comes back after restart.
	 */
	@Test
	public void saveOffChapterPagesWritesWithoutRecording() throws Exception {
		start();
		BibleBooks.userChapters[RUTH] = 3;
		click(bookmarkDialog(), R.id.button2);
		int[] saved = BibleBooks.userChapters.clone();
		start();
		assertArrayEquals(saved, BibleBooks.userChapters);
		assertEquals(3, BibleBooks.userChapters[RUTH]);
	}

	private BibleHistory openHistory() {
		click(bookmarkDialog(), R.id.button1);
		return Robolectric.buildActivity(BibleHistory.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	@Test
	public void historyScreenShowsOverallAndBookProgress() throws Exception {
		start();
		BibleBooks.userChapters[RUTH] = 3;
		BibleBooks.userChapters[OBADIAH] = 1;
		BibleHistory history = openHistory();
		View screen = history.getWindow().getDecorView();
		// 4 chapters read out of 1189 is under 1%, so the header shows 0%.
		assertEquals("History - 0% (4/1189)", ((TextView)history.findViewById(R.id.historyTextView)).getText().toString());
		assertEquals("Jenèz 50: 0%", row(screen, R.id.historyListView, 0));
		// Ruth has 4 chapters and 3 are recorded: 3/4 gives 75%, with the last chapter read in
		// brackets.
		assertEquals("Rit 4: 75% (3)", row(screen, R.id.historyListView, RUTH));
		// Obadiah has a single chapter, so recording chapter 1 gives 100%, shown as "OK".
		assertEquals("Abdias 1: 100% (OK)", row(screen, R.id.historyListView, OBADIAH));
		Arrays.fill(BibleBooks.userChapters, 0);
		BibleBooks.userChapters[18] = 594;
		// 594/1189 is about 0.4996, and 49% shows that the fraction is dropped rather than
		// rounded.
		assertEquals("History - 49% (594/1189)", ((TextView)openHistory().findViewById(R.id.historyTextView)).getText().toString());
	}

	/**
	 * Read does nothing until a book is picked; it then opens the recorded chapter, or chapter 1
	 * for Exodus, which has none recorded.
	 */
	@Test
	public void readOpensTheLastChapterOfThePickedBook() throws Exception {
		start();
		BibleBooks.userChapters[RUTH] = 3;
		BibleHistory history = openHistory();
		View screen = history.getWindow().getDecorView();
		click(screen, R.id.buttonRead);
		assertFalse(history.isFinishing());
		clickRow(screen, R.id.historyListView, RUTH);
		click(screen, R.id.buttonRead);
		assertEquals(ASSET + "Gideon/Gideon-Ruth-3.html", lastUrl());
		assertTrue(history.isFinishing());
		history = openHistory();
		clickRow(history.getWindow().getDecorView(), R.id.historyListView, 1);
		click(history.getWindow().getDecorView(), R.id.buttonRead);
		assertEquals(ASSET + "Gideon/Gideon-Exodus-1.html", lastUrl());
	}

	private AlertDialog askReset(BibleHistory history) {
		click(history.getWindow().getDecorView(), R.id.buttonReset);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to reset the history?", shadowOf(question).getTitle().toString());
		return question;
	}

	/**
	 * No keeps the values and the screen; Yes zeroes all 66 books, writes the file and finishes,
	 * which the readHistory call then proves by overwriting the 3 with 0.
	 */
	@Test
	public void resetAsksThenClearsAndWritesOrCancelKeeps() throws Exception {
		start();
		BibleBooks.userChapters[RUTH] = 3;
		BibleHistory history = openHistory();
		askReset(history).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(3, BibleBooks.userChapters[RUTH]);
		assertFalse(history.isFinishing());
		askReset(history).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertArrayEquals(new int[66], BibleBooks.userChapters);
		assertTrue(history.isFinishing());
		BibleBooks.userChapters[RUTH] = 3;
		File4History.readHistory(activity);
		assertEquals(0, BibleBooks.userChapters[RUTH]);
		history = openHistory();
		click(history.getWindow().getDecorView(), R.id.buttonCancel);
		assertTrue(history.isFinishing());
	}

	/**
	 * Book indexes come from the URL: 1John is 61 and John is 42. The later, lower John 1 replaces
	 * 3, so the last chapter opened counts, not the highest.
	 */
	@Test
	public void setBookChaptersReadsGideonAndBBEChapterUrls() {
		Arrays.fill(BibleBooks.userChapters, 0);
		BibleBooks.setBookChapters(ASSET + "Gideon/Gideon-1John-2.html");
		BibleBooks.setBookChapters(BBE_JOHN_3);
		assertEquals(2, BibleBooks.userChapters[61]);
		assertEquals(3, BibleBooks.userChapters[42]);
		BibleBooks.setBookChapters(ASSET + "BBE/BBE-John-1.html");
		assertEquals(1, BibleBooks.userChapters[42]);
	}

	/**
	 * A missing file leaves every book at 0 without a toast; in "4,5,x,7" the "x" stops reading,
	 * so 4 and 5 are kept while index 3 stays 0 even though 7 follows.
	 */
	@Test
	public void missingOrBrokenHistoryFileAtStart() throws Exception {
		start();
		assertArrayEquals(new int[66], BibleBooks.userChapters);
		assertNull(ShadowToast.getTextOfLatestToast());
		FileAssets.writeLine(activity, "history.txt", "4,5,x,7");
		start();
		assertEquals("Sorry, error in the history file. Please, Clear data.", toast());
		assertEquals(4, BibleBooks.userChapters[0]);
		assertEquals(5, BibleBooks.userChapters[1]);
		assertEquals(0, BibleBooks.userChapters[3]);
	}
}
