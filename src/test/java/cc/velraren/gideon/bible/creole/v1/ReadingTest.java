/*
 * Drives the main reading screen: version and plan buttons, links tapped in the page, load errors,
 * zoom and the back key. Links are sent through the WebView client's shouldOverrideUrlLoading and
 * onPageFinished, and the page name that onPageFinished derives is read back to tell chapter pages
 * from the rest. A shadow WebView keeps the zoom scale so the zoom buttons can be measured.
 */
package cc.velraren.gideon.bible.creole.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest extends AppTest {

	/** The engine's zoom: keeps the scale that setInitialScale gives, as getScale reads it. */
	@Implements(WebView.class)
	public static class ShadowZoomWebView extends ShadowWebView {
		/**
		 * Starts at 100 so getScale reads 1.0 before any zoom.
		 */
		private int scale = 100;

		@Implementation
		protected void setInitialScale(int scaleInPercent) {
			scale = scaleInPercent;
		}

		@Implementation
		protected float getScale() {
			return scale / 100f;
		}
	}

	@Test
	public void versionAndPlanButtonsLoadTheirPageAndHideTheVerses() throws Exception {
		start();
		int[] buttons = {R.id.imageGideon, R.id.imageBBE, R.id.image60, R.id.image365};
		String[] pages = {"Bible4Gideon.html", "Bible4BBE.html", "60/60.html", "60/365.html"};
		for (int i = 0; i < buttons.length; i++) {
			// The verse layout is made visible before each click, so every button is checked for
			// hiding it.
			activity.findViewById(R.id.todayLayout).setVisibility(View.VISIBLE);
			click(activity.getWindow().getDecorView(), buttons[i]);
			assertEquals(ASSET + pages[i], lastUrl());
			assertEquals(View.GONE, activity.findViewById(R.id.todayLayout).getVisibility());
		}
	}

	/**
	 * A chapter page is named "version book chapter", taken from its asset URL.
	 */
	@Test
	public void assetLinksLoadInTheViewAndNameTheChapter() throws Exception {
		start();
		tapLink(GIDEON_GENESIS_1);
		assertEquals(GIDEON_GENESIS_1, lastUrl());
		assertEquals("Gideon Genesis 1", pageName());
		tapLink(BBE_JOHN_3);
		assertEquals("BBE John 3", pageName());
	}

	/**
	 * Web links are handed to another app through an ACTION_VIEW intent with the same URL, and the
	 * view stays on the index page that start() left it on.
	 */
	@Test
	public void webLinksOpenOutside() throws Exception {
		start();
		for (String url : new String[] {"http://example.org/a", "https://example.org/b"}) {
			assertTrue(client().shouldOverrideUrlLoading(Main_Activity.browser, url));
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(url, intent.getDataString());
			assertEquals(ASSET + "Bible4Gideon.html", lastUrl());
		}
	}

	/**
	 * A failed load is replaced by 60/error.html, which does not count as a chapter page.
	 */
	@Test
	public void loadErrorShowsTheErrorPageWhichIsNoChapter() throws Exception {
		start();
		tapLink(ASSET + "Gideon/Gideon-Genesis-7.html");
		client().onReceivedError(Main_Activity.browser, -1, "not found", lastUrl());
		pageFinished();
		assertEquals(ASSET + "60/error.html", lastUrl());
		assertEquals("NoBibleChapterPage", pageName());
	}

	/**
	 * Whatever chapter was open before, finishing a blank, index or plan page resets the name.
	 */
	@Test
	public void indexAndPlanPagesAreNoChapterPages() throws Exception {
		start();
		for (String url : new String[] {"about:blank", ASSET + "Bible4BBE.html", ASSET + "60/365.html"}) {
			tapLink(GIDEON_GENESIS_1);
			client().onPageFinished(Main_Activity.browser, url);
			assertEquals("NoBibleChapterPage", pageName());
		}
	}

	/**
	 * From a scale of 1.0, zoom in gives 1.1 and zoom out then gives 0.9, 20 points less.
	 */
	@Test
	@Config(shadows = ShadowZoomWebView.class)
	public void zoomInAddsTenAndZoomOutTakesTwenty() throws Exception {
		start();
		click(activity.getWindow().getDecorView(), R.id.zoomIn);
		assertEquals(1.1f, Main_Activity.browser.getScale(), 0.001f);
		click(activity.getWindow().getDecorView(), R.id.zoomOut);
		assertEquals(0.9f, Main_Activity.browser.getScale(), 0.001f);
	}

	/**
	 * Both key down and key up are sent, as from a real key press.
	 */
	private void pressBack() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * The first press only hints; a press right after goes back, one about half a second later
	 * goes forward, and after more than a second the next press hints again. Thread.sleep is used
	 * because the gap is measured in real time.
	 */
	@Test
	public void backKeyQuickGoesBackSlowGoesForwardElseHints() throws Exception {
		start();
		tapLink(GIDEON_GENESIS_1);
		pressBack();
		assertEquals("Fast(Back) / Slow(Forward) Double Tap", toast());
		pressBack();
		assertEquals("Open Previous Page", toast());
		assertEquals(1, shadowOf(Main_Activity.browser).getGoBackInvocations());
		Thread.sleep(500);
		pressBack();
		assertEquals("Open Forwarded Page", toast());
		assertEquals(1, shadowOf(Main_Activity.browser).getGoForwardInvocations());
		Thread.sleep(1100);
		pressBack();
		assertEquals("Fast(Back) / Slow(Forward) Double Tap", toast());
	}

	/**
	 * With no history in either direction the same presses toast that there is no page to go to.
	 */
	@Test
	public void backKeyWithNoPageToGoTo() throws Exception {
		start();
		pressBack();
		pressBack();
		assertEquals("There is no previous page to go.", toast());
		Thread.sleep(500);
		pressBack();
		assertEquals("There is no forwarded page to go.", toast());
	}
}
