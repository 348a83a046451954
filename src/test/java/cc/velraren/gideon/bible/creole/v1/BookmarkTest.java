/*
 * Drives the bookmarks dialog and the whole-Bible search screen it opens, through the same taps
 * and engine callbacks a user and the WebView would make. Bookmarks are added and removed through
 * row 0 on chapter pages, are kept across restarts by start(), and each listed row must open its
 * own URL. The search tests check that a Bible version must be picked first, how results are
 * counted and numbered, and that every filled search field must match.
 */
package cc.velraren.gideon.bible.creole.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest extends AppTest {

	private static final String GIDEON_JOHN_3 = ASSET + "Gideon/Gideon-John-3.html";

	/**
	 * The click only hands the index URL to the WebView, so pageFinished is needed before the page
	 * counts as loaded.
	 */
	private void goToIndex() {
		click(activity.getWindow().getDecorView(), R.id.imageGideon);
		pageFinished();
	}

	/**
	 * Off chapter pages there is no add or remove row, so an empty list shows a single placeholder
	 * row, and tapping it just closes the dialog.
	 */
	@Test
	public void withoutBookmarksOffChapterPagesTheDialogSaysSo() throws Exception {
		start();
		View dialog = bookmarkDialog();
		assertEquals("Bookmarks", ((TextView)dialog.findViewById(R.id.dialogText4Title)).getText().toString());
		assertEquals(1, ((ListView)dialog.findViewById(R.id.listView4Title)).getAdapter().getCount());
		assertEquals("Nothing in Bookmarks", row(dialog, R.id.listView4Title, 0));
		clickRow(dialog, R.id.listView4Title, 0);
		assertFalse(Main_Activity.bookmarkDialog.isShowing());
	}

	@Test
	public void bookmarkAddOpenAndRemove() throws Exception {
		start();
		tapLink(GIDEON_GENESIS_1);
		View dialog = bookmarkDialog();
		assertEquals("Bookmark this page.", row(dialog, R.id.listView4Title, 0));
		clickRow(dialog, R.id.listView4Title, 0);
		dialog = bookmarkDialog();
		assertEquals("Remove this page.", row(dialog, R.id.listView4Title, 0));
		// Rows show a number, three spaces and the Creole book name, even though the page name is
		// "Gideon Genesis 1".
		assertEquals("1.   Jenèz 1", row(dialog, R.id.listView4Title, 1));
		goToIndex();
		// On the index page there is no add or remove row, so row 0 is the first bookmark itself.
		clickRow(bookmarkDialog(), R.id.listView4Title, 0);
		assertEquals(GIDEON_GENESIS_1, lastUrl());
		pageFinished();
		// Back on Genesis 1, row 0 is "Remove this page.", so this tap removes the bookmark.
		clickRow(bookmarkDialog(), R.id.listView4Title, 0);
		assertEquals("Bookmark this page.", row(bookmarkDialog(), R.id.listView4Title, 0));
		// start() empties the in-memory list, so the placeholder shows that the removal also
		// reached the saved file.
		start();
		assertEquals("Nothing in Bookmarks", row(bookmarkDialog(), R.id.listView4Title, 0));
	}

	@Test
	public void bookmarksOfBothVersionsStayAcrossRestartsAndRowsMapToThem() throws Exception {
		start();
		// A place in a chapter: its URL holds "#", the bookmark file's own separator.
		for (String url : new String[] {GIDEON_GENESIS_1, BBE_JOHN_3 + "#v2"}) {
			tapLink(url);
			clickRow(bookmarkDialog(), R.id.listView4Title, 0);
		}
		// After the restart the list holds only what was read back from the file, in the order the
		// bookmarks were added.
		start();
		View dialog = bookmarkDialog();
		assertEquals("1.   Jenèz 1", row(dialog, R.id.listView4Title, 0));
		assertEquals("2.   John 3", row(dialog, R.id.listView4Title, 1));
		clickRow(dialog, R.id.listView4Title, 1);
		// The "#v2" place survives the round trip, so only the first "#" of an entry can split
		// name from URL.
		assertEquals(BBE_JOHN_3 + "#v2", lastUrl());
		tapLink(GIDEON_JOHN_3);
		dialog = bookmarkDialog();
		// Gideon John 3 is not bookmarked, so row 0 is the add row and every bookmark moves down
		// one: row 1 is Genesis 1.
		assertEquals("Bookmark this page.", row(dialog, R.id.listView4Title, 0));
		clickRow(dialog, R.id.listView4Title, 1);
		assertEquals(GIDEON_GENESIS_1, lastUrl());
	}

	@Test
	public void brokenBookmarkFileToastsAndKeepsEarlierEntries() throws Exception {
		start();
		File file = new File(activity.getDir("save", Context.MODE_PRIVATE).getAbsolutePath() + File.pathSeparator + "bookmarks.txt");
		FileOutputStream out = new FileOutputStream(file);
		// The middle entry has no "#", which is what breaks reading.
		out.write(("@Gideon Genesis 1#" + GIDEON_GENESIS_1 + "@broken@BBE John 3#" + BBE_JOHN_3).getBytes("UTF-8"));
		out.close();
		ArrayList<Bookmark> bookmarks = new ArrayList<Bookmark>();
		File4Bookmark.readBookmarks(activity, bookmarks);
		assertEquals("Sorry, error in the bookmark file. Please, Clear data.", toast());
		// Only the entry before the broken one is kept; the BBE entry after it is lost.
		assertEquals(1, bookmarks.size());
		assertEquals(GIDEON_GENESIS_1, bookmarks.get(0).pageURL);
	}

	/**
	 * Robolectric records the started intent instead of launching it, so the search activity is
	 * built from that intent here.
	 */
	private ActivityController<Search_All> openWholeBibleSearch() {
		click(bookmarkDialog(), R.id.search4Title);
		return Robolectric.buildActivity(Search_All.class, shadowOf(activity).getNextStartedActivity()).setup();
	}

	/**
	 * Fills all three fields, taps search and lets 200 ms of queued main-looper work run, then
	 * returns the header line of the results screen.
	 */
	private static String searchAll(View screen, String text1, String text2, String text3) {
		((EditText)screen.findViewById(R.id.editText4All1)).setText(text1);
		((EditText)screen.findViewById(R.id.editText4All2)).setText(text2);
		((EditText)screen.findViewById(R.id.editText4All3)).setText(text3);
		click(screen, R.id.imageSearch4All2);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		return ((TextView)screen.findViewById(R.id.searchTextView)).getText().toString();
	}

	/**
	 * Searching with no version chosen only asks for one; row 0 picks the native version, and the
	 * tapped result opens that chapter, closes the bookmark dialog and finishes the search screen.
	 */
	@Test
	public void wholeBibleSearchAsksForVersionThenOpensTheTappedVerse() throws Exception {
		start();
		ActivityController<Search_All> controller = openWholeBibleSearch();
		View screen = controller.get().getWindow().getDecorView();
		assertEquals("Select the Bible version to search.", searchAll(screen, "bondye", "", ""));
		assertEquals("Bible version is not selected.", toast());
		assertEquals(BibleBooks.BIBLE_NATIVE_VERSION_INFO, row(screen, R.id.searchView4All, 0));
		clickRow(screen, R.id.searchView4All, 0);
		assertEquals("Search Results: 5", searchAll(screen, "bondye", "", ""));
		assertEquals("5. Jan 3:3", row(screen, R.id.searchView4All, 4).split("\n")[0]);
		clickRow(screen, R.id.searchView4All, 4);
		assertEquals(GIDEON_JOHN_3, lastUrl());
		assertFalse(Main_Activity.bookmarkDialog.isShowing());
		assertTrue(controller.get().isFinishing());
	}

	/**
	 * Row 1 picks English; pause and resume drop that choice, so the next search asks for a
	 * version again.
	 */
	@Test
	public void wholeBibleSearchAsksAgainOnReturnAndExitCloses() throws Exception {
		start();
		ActivityController<Search_All> controller = openWholeBibleSearch();
		View screen = controller.get().getWindow().getDecorView();
		clickRow(screen, R.id.searchView4All, 1);
		assertEquals("Search in English (Max.Results 1000)", ((TextView)screen.findViewById(R.id.searchTextView)).getText().toString());
		controller.pause().resume();
		assertEquals("Select the Bible version to search.", searchAll(screen, "god", "", ""));
		click(screen, R.id.imageExit4All2);
		assertTrue(controller.get().isFinishing());
	}

	/**
	 * Each case lists three terms and the references expected in order: blank fields are ignored,
	 * case does not matter, and a field holding only a space finds nothing.
	 */
	@Test
	public void wholeBibleSearchKeepsVersesHoldingEveryFilledTerm() throws Exception {
		start();
		View screen = openWholeBibleSearch().get().getWindow().getDecorView();
		clickRow(screen, R.id.searchView4All, 1);
		String[][] cases = {
				{"God", "", "", "Genesis 1:1 Genesis 1:3 Genesis 1:4 Genesis 2:2 John 3:3"},
				{"god", "LIGHT", "", "Genesis 1:3 Genesis 1:4"}, {"god", "light", "dark", "Genesis 1:4"},
				{"god", "", "dark", "Genesis 1:4"}, {"", "light", "", "Genesis 1:3 Genesis 1:4"},
				{"", "", "dark", "Genesis 1:2 Genesis 1:4"}, {"", "earth", "dark", "Genesis 1:2"}, {"", " ", "", ""}};
		for (String[] terms : cases) {
			searchAll(screen, terms[0], terms[1], terms[2]);
			ListView list = (ListView)screen.findViewById(R.id.searchView4All);
			StringBuilder found = new StringBuilder();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				String ref = row(screen, R.id.searchView4All, i).split("\n")[0];
				// Rows must be numbered from 1 in order, e.g. "2. Genesis 1:3".
				assertTrue(ref, ref.startsWith((i + 1) + ". "));
				// Drops the "n. " prefix, so "1. Genesis 1:1" becomes "Genesis 1:1" for the
				// comparison.
				found.append(found.length() > 0 ? " " : "").append(ref.substring(ref.indexOf(' ') + 1));
			}
			assertEquals(terms[0] + "/" + terms[1] + "/" + terms[2], terms[3], found.toString());
		}
	}
}
