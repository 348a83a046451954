/*
 * Robolectric tests of the verse panel, the audio toggle and player, the exit button and the web
 * view's fullscreen video. Audio tests first create empty files with durations known to
 * ShadowMediaPlayer, then start the activity and open a chapter page. They drive playback with
 * taps, completion callbacks and direct handler polls, reading progress from the blue button and
 * the file name from the green one, while reading and setting AudioPlayer's static fields between
 * steps.
 */
package cc.velraren.gideon.bible.creole.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.text.ClipboardManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.security.Permission;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VerseAudioExitTest extends AppTest {

	@Test
	public void nowShowsTwoRandomVersesCopiesThemAndATapPicksAgain() throws Exception {
		start();
		Set<String> verses = new HashSet<String>();
		// Builds every verse string the panel may show: a line splits into book, reference and
		// text, so a line "John R T" becomes "T\nJan R".
		BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getAssets().open("bible.txt"), "UTF-8"));
		for (String line; (line = reader.readLine()) != null;) {
			String[] parts = line.split(" ", 3);
			verses.add(parts[2] + "\n" + (parts[0].equals("John") ? "Jan" : "Jenèz") + " " + parts[1]);
		}
		click(bookmarkDialog(), R.id.button3);
		TextView panel = (TextView)activity.findViewById(R.id.todayTextView);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.todayLayout).getVisibility());
		assertEquals("Bible verses are copied to clipboard.", toast());
		// Twenty rounds sample the random picks, checking each against the verse set and the
		// clipboard.
		for (int tap = 0; tap < 20; tap++) {
			// The limit of -1 keeps an empty trailing second pick, so the length stays two.
			String[] picks = panel.getText().toString().split("\n\n", -1);
			assertEquals(2, picks.length);
			assertTrue(picks[0], verses.contains(picks[0]));
			assertTrue(picks[1], picks[1].isEmpty() || verses.contains(picks[1]));
			assertEquals(panel.getText().toString(),
					((ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
			int toasts = ShadowToast.shownToastCount();
			panel.performClick();
			// The re-pick is delayed: through 199 ms the panel stays unclickable with no new
			// toast, and at 200 ms the toast shows and clicks work again.
			ShadowLooper.idleMainLooper(199, TimeUnit.MILLISECONDS);
			assertEquals(toasts, ShadowToast.shownToastCount());
			assertFalse(panel.isClickable());
			ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertTrue(panel.isClickable());
		}
	}

	@Test
	public void audioOnShowsThePanelAndAudioOffHidesIt() throws Exception {
		start();
		View dialog = bookmarkDialog();
		assertEquals("Audio On", ((Button)dialog.findViewById(R.id.button4)).getText().toString());
		click(dialog, R.id.button4);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout4audio).getVisibility());
		dialog = bookmarkDialog();
		assertEquals("Audio Off", ((Button)dialog.findViewById(R.id.button4)).getText().toString());
		click(dialog, R.id.button4);
		assertEquals(View.GONE, activity.findViewById(R.id.layout4audio).getVisibility());
	}

	/**
	 * Creates an empty file under audio4bible plus the folder, where an empty folder means the
	 * shared one. It then registers the duration so the shadow player reports that length on load.
	 */
	private static void audioFile(String folder, String name, int duration) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "audio4bible" + folder);
		dir.mkdirs();
		File file = new File(dir, name);
		file.createNewFile();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
	}

	private String text(int id) {
		return ((Button)activity.findViewById(id)).getText().toString();
	}

	/**
	 * A tap on an audio button on a chapter page starts the progress thread, whose sleeps move
	 * Robolectric's clock on: tap, then wait till it has filled the bar.
	 */
	private void tapAudio(int id) throws Exception {
		ProgressBar bar = (ProgressBar)activity.findViewById(R.id.progress);
		bar.setProgress(0);
		click(activity.getWindow().getDecorView(), id);
		// Polls up to 500 rounds of 10 ms, five seconds in all, stopping once the bar is full; the
		// final 50 ms lets the thread finish its step.
		for (int wait = 0; wait < 500 && bar.getProgress() < 100; wait++) {
			Thread.sleep(10);
		}
		Thread.sleep(50);
	}

	/** The player is at the given position when the poll reads it. */
	private String percentAt(int milliseconds) {
		ShadowMediaPlayer player = shadowOf(AudioPlayer.mediaPlayer);
		// Zeroing the offset leaves the raw position as the time run so far; subtracting that
		// makes the position read exactly the given milliseconds.
		player.setCurrentPosition(0);
		player.setCurrentPosition(milliseconds - player.getCurrentPositionRaw());
		// Message 0 makes the handler poll the player and relabel the blue button when the looper
		// runs it.
		Main_Activity.handler.sendEmptyMessage(0);
		ShadowLooper.idleMainLooper();
		return text(R.id.buttonBlue);
	}

	@Test
	public void playShowsProgressPausesResumesAndGoesOnToTheNextChapter() throws Exception {
		audioFile("/simple", "Genesis-1.mp3", 10000);
		audioFile("/simple", "Genesis-2.mp3", 10000);
		start();
		tapLink(GIDEON_GENESIS_1);
		tapAudio(R.id.buttonBlue);
		assertEquals("Genesis-1.mp3", text(R.id.buttonGreen));
		// With the 750 ms lead, 4250 of 10000 ms reads as 5000, which is 50%.
		assertEquals("50%", percentAt(4250));
		tapAudio(R.id.buttonGreen);
		assertFalse(AudioPlayer.mediaPlayer.isPlaying());
		ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
		assertEquals("Play", text(R.id.buttonBlue));
		tapAudio(R.id.buttonGreen);
		assertTrue(AudioPlayer.mediaPlayer.isPlaying());
		assertTrue(text(R.id.buttonBlue).endsWith("%"));
		shadowOf(AudioPlayer.mediaPlayer).invokeCompletionListener();
		assertEquals("Genesis-2.mp3", text(R.id.buttonGreen));
		int toasts = ShadowToast.shownToastCount();
		// With no Genesis-3 file, this completion clears the label and stops playback without a
		// toast.
		shadowOf(AudioPlayer.mediaPlayer).invokeCompletionListener();
		assertEquals("", text(R.id.buttonGreen));
		assertFalse(AudioPlayer.isPlaying);
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void missingAudioFileToastsAndOffChapterPagesPlayNothing() throws Exception {
		start();
		String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/audio4bible/";
		// The start page is not a chapter, so the play button does nothing and shows no toast.
		click(activity.getWindow().getDecorView(), R.id.buttonBlue);
		assertNull(ShadowToast.getTextOfLatestToast());
		tapLink(GIDEON_GENESIS_1);
		tapAudio(R.id.buttonBlue);
		// The path names the folder of the page's version: simple here, english for the BBE page.
		assertEquals("No \"" + folder + "simple/Genesis-1.mp3\" file in audio folder", toast());
		tapLink(BBE_JOHN_3);
		tapAudio(R.id.buttonBlue);
		assertEquals("No \"" + folder + "english/John-3.mp3\" file in audio folder", toast());
	}

	@Test
	public void audioFolderOfTheVersionComesBeforeTheSharedOne() throws Exception {
		// For this chapter the english folder holds 30000 ms and the shared folder 20000 ms;
		// Genesis 1 exists only in the shared folder.
		audioFile("/english", "John-3.mp3", 30000);
		audioFile("", "John-3.mp3", 20000);
		audioFile("", "Genesis-1.mp3", 40000);
		start();
		tapLink(BBE_JOHN_3);
		tapAudio(R.id.buttonBlue);
		// The version folder wins here, and the shared folder still serves a chapter that the
		// version folder lacks.
		assertEquals(30000, AudioPlayer.totalMilliseconds);
		tapAudio(R.id.buttonGreen);
		AudioPlayer.isPlaying = false;
		tapLink(GIDEON_GENESIS_1);
		tapAudio(R.id.buttonBlue);
		assertEquals(40000, AudioPlayer.totalMilliseconds);
	}

	@Test
	public void percentHasALeadOf750AndIsCappedOrBlank() throws Exception {
		audioFile("/simple", "Genesis-1.mp3", 10000);
		start();
		tapLink(GIDEON_GENESIS_1);
		tapAudio(R.id.buttonBlue);
		// Each percent fits position plus 750, over the total, truncated: 0 gives 7, 8000 gives
		// 87, 9250 gives exactly 100, and 9900 is capped at 100.
		assertEquals("7%", percentAt(0));
		assertEquals("87%", percentAt(8000));
		assertEquals("100%", percentAt(9250));
		assertEquals("100%", percentAt(9900));
		// A total of zero leaves the label blank instead of dividing by it.
		AudioPlayer.totalMilliseconds = 0;
		assertEquals("", percentAt(5000));
	}

	@Test
	public void exitSavesThePageEndsTheProcessAndTheNextStartReopensIt() throws Exception {
		start();
		tapLink(BBE_JOHN_3);
		final int[] status = {-1};
		// The manager records the status of System.exit and throws instead of exiting; the empty
		// checkPermission lets other checks pass, including the later removal.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int exitStatus) {
				status[0] = exitStatus;
				throw new SecurityException("exit");
			}
		});
		try {
			activity.findViewById(R.id.imageExit).performClick();
			// Reached only if the exit click returns without calling System.exit.
			fail();
		} catch (SecurityException exit) {
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals(1, status[0]);
		// The fresh start reopens the chapter, so the exit saved the page before ending.
		start();
		assertEquals(BBE_JOHN_3, lastUrl());
	}

	@Test
	public void fullscreenViewCoversTheScreenUntilHidden() throws Exception {
		start();
		WebChromeClient chrome = shadowOf(Main_Activity.browser).getWebChromeClient();
		View video = new View(activity);
		final boolean[] told = {false};
		chrome.onShowCustomView(video, () -> told[0] = true);
		// Showing attaches the video view to the decor view and sets the fullscreen flag; hiding
		// undoes both and calls the callback.
		assertSame(activity.getWindow().getDecorView(), video.getParent());
		assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		chrome.onHideCustomView();
		assertNull(video.getParent());
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertTrue(told[0]);
	}
}
