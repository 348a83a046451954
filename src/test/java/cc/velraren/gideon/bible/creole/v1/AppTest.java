package cc.velraren.gideon.bible.creole.v1;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Helpers the tests share: a fresh start of Main_Activity, and the WebView engine's part. */
public abstract class AppTest {

	public static final String ASSET = "file:///android_asset/Bible/";
	public static final String GIDEON_GENESIS_1 = ASSET + "Gideon/Gideon-Genesis-1.html";
	public static final String BBE_JOHN_3 = ASSET + "BBE/BBE-John-3.html";

	protected Main_Activity activity;

	/** Starts Main_Activity as the launcher does, with the static state a new process has. */
	protected Main_Activity start() throws Exception {
		// bookmarks is a private static list, so it can only be reached by reflection. Clearing it
		// stops a second start() in one test from seeing the first run's bookmarks.
		Field bookmarks = Main_Activity.class.getDeclaredField("bookmarks");
		bookmarks.setAccessible(true);
		((ArrayList<?>)bookmarks.get(null)).clear();
		// Static fields outlive the activity. These lines put them back to a new process's values
		// before each start.
		Main_Activity.currentPageURL = "about:blank";
		Main_Activity.ignoreClick = false;
		Main_Activity.dialogCustomized = null;
		// Only the in-memory copy is zeroed. Files in "save" stay, so a later start() reads back
		// what an earlier run wrote.
		Arrays.fill(BibleBooks.userChapters, 0);
		Search.prevBibleVersion = "";
		Search.bibleVerses.clear();
		Search_Activity.results.clear();
		AudioPlayer.isPlaying = false;
		activity = Robolectric.buildActivity(Main_Activity.class).setup().get();
		// The activity's first loadUrl gets no engine callback here, so the page is finished by
		// hand.
		pageFinished();
		return activity;
	}

	protected static WebViewClient client() {
		return shadowOf(Main_Activity.browser).getWebViewClient();
	}

	/** The engine finishes loading the URL last given to the WebView. */
	protected static void pageFinished() {
		WebView browser = Main_Activity.browser;
		String url = shadowOf(browser).getLastLoadedUrl();
		// Every finished page becomes a history entry. After start() there is one entry and no
		// previous page; after one tapLink there is a page to go back to.
		shadowOf(browser).pushEntryToHistory(url);
		client().onPageFinished(browser, url);
	}

	/** The user taps a link in the page, and the engine loads it. */
	protected static void tapLink(String url) {
		// The return value is ignored. For asset links the app loads the URL itself, so the last
		// loaded URL is what pageFinished finishes.
		client().shouldOverrideUrlLoading(Main_Activity.browser, url);
		pageFinished();
	}

	/** The page name onPageFinished worked out, as the dialogs use it. */
	protected static String pageName() throws Exception {
		Field name = Main_Activity.class.getDeclaredField("currentPageName");
		name.setAccessible(true);
		return (String)name.get(null);
	}

	protected static String lastUrl() {
		return shadowOf(Main_Activity.browser).getLastLoadedUrl();
	}

	protected static String toast() {
		// Runs pending main-thread work first, so a toast posted by the last action is counted.
		ShadowLooper.idleMainLooper();
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void click(View view, int id) {
		view.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	protected static void clickRow(View view, int listId, int position) {
		AdapterView<?> list = (AdapterView<?>)view.findViewById(listId);
		// Without populateItems the list has no child views and getChildAt returns null.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(position), position, position);
		ShadowLooper.idleMainLooper();
	}

	protected static String row(View view, int listId, int position) {
		// This reads the adapter's item, not the text drawn in the row.
		return ((ListView)view.findViewById(listId)).getAdapter().getItem(position).toString();
	}

	/** Opens the bookmarks dialog with the bookmark icon. */
	protected View bookmarkDialog() {
		click(activity.getWindow().getDecorView(), R.id.bookmark);
		return Main_Activity.bookmarkDialog.getWindow().getDecorView();
	}

	/** Opens the chapter dialog with a long press on the page. */
	protected View chapterDialog() {
		Main_Activity.browser.showContextMenu();
		ShadowLooper.idleMainLooper();
		return Main_Activity.dialogCustomized.getWindow().getDecorView();
	}
}
