/*
 * Drives the chapter dialog opened by a long press on the page, the book search screen it leads
 * to, and the options menu opened from its title. The tests check chapter counts and titles per
 * version, which URL a tapped cell or search result loads, and how verses are filtered and cached
 * between searches. They also cover the menu's see-also and save-in-history items and which items
 * show on which page.
 */
package cc.velraren.gideon.bible.creole.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class ChapterTest extends AppTest {

	/**
	 * The same text is both the long-press toast and the toast shown when the menu is prepared off
	 * a chapter page.
	 */
	private static final String OFF_CHAPTER = "This menu is available only in the Bible book chapter reading page.";

	/**
	 * Genesis has 50 cells, and cell 2 opens chapter 3 because a cell's chapter is its position
	 * plus one.
	 */
	@Test
	public void chapterDialogShowsCreoleTitleAndOpensTappedChapter() throws Exception {
		start();
		tapLink(GIDEON_GENESIS_1);
		View dialog = chapterDialog();
		assertEquals("Jenèz 1", ((TextView)dialog.findViewById(R.id.dialogText)).getText().toString().trim());
		GridView grid = (GridView)dialog.findViewById(R.id.gridView);
		assertEquals(50, grid.getAdapter().getCount());
		clickRow(dialog, R.id.gridView, 2);
		assertEquals(ASSET + "Gideon/Gideon-Genesis-3.html", lastUrl());
		assertFalse(Main_Activity.dialogCustomized.isShowing());
	}

	/**
	 * A BBE page keeps the English book name in the title, and John gives 21 cells.
	 */
	@Test
	public void chapterDialogOfBBEKeepsEnglishTitleAndCloses() throws Exception {
		start();
		tapLink(BBE_JOHN_3);
		View dialog = chapterDialog();
		assertEquals("John 3", ((TextView)dialog.findViewById(R.id.dialogText)).getText().toString().trim());
		assertEquals(21, ((GridView)dialog.findViewById(R.id.gridView)).getAdapter().getCount());
		click(dialog, R.id.close);
		assertFalse(Main_Activity.dialogCustomized.isShowing());
	}

	/**
	 * Off chapter pages the long press only toasts and never creates the dialog.
	 */
	@Test
	public void longPressOffChapterPagesOnlyToasts() throws Exception {
		start();
		Main_Activity.browser.showContextMenu();
		assertEquals(OFF_CHAPTER, toast());
		assertNull(Main_Activity.dialogCustomized);
	}

	/**
	 * The search icon in the chapter dialog starts Search_Activity; the test builds it from the
	 * recorded intent.
	 */
	private Search_Activity openBookSearch() throws Exception {
		click(chapterDialog(), R.id.search);
		return Robolectric.buildActivity(Search_Activity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	/**
	 * Before a search the list holds a heading and the version line; "bondye" then finds 4 verses
	 * in Genesis, and the fourth, in chapter 2, opens Gideon-Genesis-2.html.
	 */
	@Test
	public void searchInBookListsMatchesAndOpensTheTappedChapter() throws Exception {
		start();
		tapLink(GIDEON_GENESIS_1);
		Search_Activity search = openBookSearch();
		View screen = search.getWindow().getDecorView();
		assertEquals("Search in Jenèz", row(screen, R.id.searchView, 0));
		assertEquals(BibleBooks.BIBLE_NATIVE_VERSION_INFO, row(screen, R.id.searchView, 1));
		((EditText)search.findViewById(R.id.editText2)).setText("bondye");
		click(screen, R.id.imageSearch2);
		assertEquals("4 results found.", toast());
		assertEquals("1. Jenèz 1:1\nAnvan tout bagay, Bondye te fè syèl la ak tè a.", row(screen, R.id.searchView, 0));
		clickRow(screen, R.id.searchView, 3);
		assertEquals(ASSET + "Gideon/Gideon-Genesis-2.html", lastUrl());
		assertTrue(search.isFinishing());
		assertFalse(Main_Activity.dialogCustomized.isShowing());
	}

	/**
	 * With every field blank no verse is listed, and the toast uses "result" in the singular for
	 * 0.
	 */
	@Test
	public void searchInBookWithBlankFieldsListsNothingAndExitCloses() throws Exception {
		start();
		tapLink(BBE_JOHN_3);
		Search_Activity search = openBookSearch();
		View screen = search.getWindow().getDecorView();
		assertEquals("Search in John", row(screen, R.id.searchView, 0));
		click(screen, R.id.imageSearch2);
		assertEquals("0 result found.", toast());
		assertTrue(Search_Activity.results.isEmpty());
		click(screen, R.id.imageExit2);
		assertTrue(search.isFinishing());
	}

	/**
	 * Keeps only each row's reference line, the part before the first "\n".
	 */
	private static List<String> refs(List<String> results) {
		List<String> refs = new ArrayList<String>();
		for (String result : results) {
			refs.add(result.split("\n")[0]);
		}
		return refs;
	}

	/**
	 * Calls search directly on five made-up verses, so the rule of which terms must match is
	 * checked without reading any book.
	 */
	@Test
	public void bookSearchKeepsVersesHoldingEveryFilledTerm() throws Exception {
		start();
		Search.bibleVersion = "BBE";
		ArrayList<String> verses = new ArrayList<String>(Arrays.asList(
				"Genesis 1:1 alpha beta gamma", "Genesis 1:2 alpha beta", "Genesis 1:3 alpha gamma",
				"Genesis 1:4 beta gamma", "Genesis 1:5 Alpha"));
		String[][] cases = {
				{"ALPHA", "", "", "1:1 1:2 1:3 1:5"}, {"alpha", "beta", "", "1:1 1:2"},
				{"alpha", "beta", "gamma", "1:1"}, {"alpha", "", "gamma", "1:1 1:3"},
				{"", "beta", "", "1:1 1:2 1:4"}, {"", "", "gamma", "1:1 1:3 1:4"},
				{"", "beta", "gamma", "1:1 1:4"}, {" ", "", "", ""}};
		Search_Activity search = Robolectric.buildActivity(Search_Activity.class).get();
		for (String[] terms : cases) {
			search.search(verses, terms[0], terms[1], terms[2]);
			List<String> expected = new ArrayList<String>();
			int count = 1;
			// Splitting "" gives one empty string, which isEmpty skips, so the " " case expects an
			// empty list.
			for (String ref : terms[3].split(" ")) {
				if (!ref.isEmpty()) {
					expected.add(count++ + ". Genesis " + ref);
				}
			}
			assertEquals(Arrays.toString(terms), expected, refs(Search_Activity.results));
		}
	}

	/**
	 * Verses are read again only when the version or the book differs from the previous read.
	 */
	@Test
	public void bookVersesReloadOnlyWhenVersionOrBookChanges() throws Exception {
		start();
		activity.progressBar4Search = new ProgressBar(activity);
		Search.bibleVersion = "Gideon";
		Search.bibleBook = "Genesis";
		Search.readBibleVerses(activity);
		assertEquals(7, Search.bibleVerses.size());
		Search_Activity.results.add("earlier result");
		Search.readBibleVerses(activity);
		// The added row is still there, so a read with the same version and book reset nothing.
		assertEquals(3, Search_Activity.results.size());
		Search.bibleBook = "John";
		Search.readBibleVerses(activity);
		// A change of book resets the results to the heading, which uses the Creole name "Jan",
		// and the version line.
		assertEquals(Arrays.asList("Search in Jan", BibleBooks.BIBLE_NATIVE_VERSION_INFO), Search_Activity.results);
		// Gideon verses start with the English book key "John", while the text after the reference
		// is Creole.
		assertEquals("John 3:1 Te gen yon chèf jwif ki te rele Nikodèm.", Search.bibleVerses.get(0));
		Search.bibleVersion = "BBE";
		Search.readBibleVerses(activity);
		assertEquals("Search in John", Search_Activity.results.get(0));
		assertEquals("John 3:1 There was a ruler of the Jews named Nicodemus.", Search.bibleVerses.get(0));
	}

	/**
	 * Tapping the dialog title opens the options menu and closes the dialog.
	 */
	private void openMenuFromChapterDialog() {
		click(chapterDialog(), R.id.dialogText);
	}

	/** A pick in the open options menu, which then closes as on a device. */
	private void pickMenuItem(int id) {
		shadowOf(activity).clickMenuItem(id);
		activity.closeOptionsMenu();
	}

	/**
	 * Item 12 opens the same chapter in BBE, and from there item 11 goes back to the Gideon page.
	 */
	@Test
	public void seeAlsoOpensTheSameChapterInTheOtherVersion() throws Exception {
		start();
		tapLink(GIDEON_GENESIS_1);
		openMenuFromChapterDialog();
		assertFalse(Main_Activity.dialogCustomized.isShowing());
		pickMenuItem(12);
		assertEquals(ASSET + "BBE/BBE-Genesis-1.html", lastUrl());
		pageFinished();
		openMenuFromChapterDialog();
		pickMenuItem(11);
		assertEquals(GIDEON_GENESIS_1, lastUrl());
	}

	/**
	 * Item 40 records chapter 2 for Genesis at index 0; zeroing that entry and reading the file
	 * back shows that the item also wrote it.
	 */
	@Test
	public void saveInHistoryRecordsTheChapterAndWritesTheFile() throws Exception {
		start();
		tapLink(ASSET + "Gideon/Gideon-Genesis-2.html");
		openMenuFromChapterDialog();
		pickMenuItem(40);
		assertEquals(2, BibleBooks.userChapters[0]);
		BibleBooks.userChapters[0] = 0;
		File4History.readHistory(activity);
		assertEquals(2, BibleBooks.userChapters[0]);
	}

	/**
	 * Prepares a fresh RoboMenu the way the activity would, so the titles show which items the
	 * current page allows.
	 */
	private List<String> menuTitles() {
		RoboMenu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			titles.add(menu.getItem(i).getTitle().toString());
		}
		return titles;
	}

	/**
	 * Off chapter pages the menu stays empty and toasts; the see-also item names the other
	 * version, English from Gideon and Native from BBE.
	 */
	@Test
	public void menuItemsDependOnThePage() throws Exception {
		start();
		assertTrue(menuTitles().isEmpty());
		assertEquals(OFF_CHAPTER, toast());
		tapLink(GIDEON_GENESIS_1);
		assertEquals(Arrays.asList("SeeAlso English", "Save in History"), menuTitles());
		tapLink(BBE_JOHN_3);
		assertEquals(Arrays.asList("SeeAlso Native", "Save in History"), menuTitles());
	}
}
