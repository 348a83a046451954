/*
 * Robolectric tests of the first screen. With no saved level the index page loads with the audio
 * panel and verse panel hidden, and a level written beforehand is the page loaded instead.
 */
package cc.velraren.gideon.bible.creole.v1;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	@Test
	public void startOpensGideonIndexWithAudioAndVersesHidden() throws Exception {
		start();
		assertEquals(ASSET + "Bible4Gideon.html", lastUrl());
		assertEquals("Play", ((Button)activity.findViewById(R.id.buttonBlue)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.layout4audio).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.todayLayout).getVisibility());
	}

	@Test
	public void startReopensTheSavedPage() throws Exception {
		// Written before start() so the saved level already exists when the activity starts.
		FileAssets.writeLevel(RuntimeEnvironment.getApplication(), BBE_JOHN_3);
		start();
		assertEquals(BBE_JOHN_3, lastUrl());
	}
}
