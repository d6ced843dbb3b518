/*
 * Runs the whole sketch under Robolectric and prints a one-line report. It advances the main
 * looper 100 ms at a time while sketch.play is 1, then tears the activity down and counts the
 * gestures that exist.
 */
package processing.test.animator2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The start: the host's part. It launches the app, lets it replay demo.xml, and leaves it. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
		ActivityController<animator2> app = Robolectric.buildActivity(animator2.class).setup();
		animator2 sketch = app.get();
		while (sketch.play == 1) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		ShadowMediaPlayer player = shadowOf(sketch.player);
		// The state is read before pause, stop and destroy, so the report shows the player both
		// while running and after teardown.
		String playing = "player " + player.getState();
		app.pause().stop().destroy();
		int drawn = 0;
		for (animator2.Gesture gesture : sketch.gestureArray) {
			drawn += gesture.exists ? 1 : 0;
		}
		System.out.println("\nanimator2: replayed " + sketch.motionEvents.size() + " events of demo.xml in "
				+ sketch.frame + " frames, " + drawn + " gestures drawn, " + playing + ", then "
				+ player.getState());
	}
}
