/*
 * Drives the animator2 sketch under Robolectric as a user would and checks its public fields.
 * launch() builds a fresh, resumed sketch for each test. touch and stroke feed touches, type feeds
 * keys, and frames lets time pass, because draws run only when the paused main looper is advanced.
 * The last two tests build a Gesture directly and call addPoint, compile and smooth.
 */
package processing.test.animator2;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.time.Duration;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.w3c.dom.NodeList;

import processing.core.PImage;

@RunWith(RobolectricTestRunner.class)
public class Animator2Test {
	ActivityController<animator2> app;
	animator2 sketch;

	@Before
	public void launch() {
		// Gives every data source a 6000 ms duration and no preparation delay, so the shadow
		// player can prepare the music. It must come before launch, because setup already prepares
		// the player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
		// setup() runs create through resume, so the frame loop is already posted when a test
		// begins.
		app = Robolectric.buildActivity(animator2.class).setup();
		sketch = app.get();
	}

	void frames(int ms) {
		// Advances the paused looper's clock and runs the frames due in that span. At one frame
		// per 16 ms, 1000 ms is about 62 draws.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void type(String keys) {
		// Each character becomes key events, and dispatching them reaches onKeyDown, which hands
		// the typed character to keyPressed.
		for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(keys.toCharArray())) {
			sketch.dispatchKeyEvent(event);
		}
	}

	void touch(int action, int x, int y) {
		sketch.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** One finger stroke through the points x0, y0, x1, y1, ... */
	void stroke(int... xy) {
		// Needs at least one x, y pair, and the up event repeats the last point: stroke(1, 2, 3,
		// 4) sends down at 1,2, then move and up at 3,4.
		touch(ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			touch(ACTION_MOVE, xy[i], xy[i + 1]);
		}
		touch(ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
	}

	@Test
	public void launchRunsSetup() {
		// create() runs setup() but not onResume, so no frame has run and the player is prepared
		// but not started.
		animator2 fresh = Robolectric.buildActivity(animator2.class).create().get();
		assertEquals(1280, fresh.width);
		assertEquals(720, fresh.gestureArray[499].h);
		assertEquals(15, fresh.motionEvents.size());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, fresh.getRequestedOrientation());
		assertEquals(State.PREPARED, shadowOf(fresh.player).getState());
		assertEquals(640, fresh.bg1.bitmap.getWidth());
		assertEquals(640, fresh.titles1.bitmap.getWidth());
		assertEquals(1280, fresh.watercolor.bitmap.getWidth());
	}

	@Test
	public void demoReplaysWithTheMusic() {
		ShadowMediaPlayer player = shadowOf(sketch.player);
		assertEquals(State.STARTED, player.getState());
		assertFalse(sketch.player.isLooping());
		assertEquals(1f, player.getLeftVolume(), 0);
		frames(3000);
		assertEquals(-1, sketch.play);
		assertEquals(0, sketch.currentMotionEvent);
		animator2.Gesture first = sketch.gestureArray[0], second = sketch.gestureArray[1];
		assertEquals(5, first.nPoints);
		assertEquals(1, first.colors[0]);
		assertEquals(4, second.nPoints);
		assertEquals(8, second.colors[0]);
		assertEquals(9, second.thickness, 0);
		assertEquals(2, sketch.currentGestureID);
	}

	@Test
	public void touchDrawsAGestureInTheCurrentSlot() {
		stroke(10, 10, 12, 11, 60, 30, 110, 70);
		animator2.Gesture gesture = sketch.gestureArray[0];
		// The move to 12,11 is about 2.2 px, so only 10,10, 60,30 and 110,70 are kept, which gives
		// two polygons.
		assertEquals("a move of 3 px or less adds no point", 3, gesture.nPoints);
		assertTrue(gesture.exists);
		assertEquals(2, gesture.nPolys);
		assertEquals(60, gesture.path[1].x, 0);
		assertEquals(1, sketch.currentGestureID);
	}

	@Test
	public void framesDriftTheBackgroundZoomAndDump() {
		stroke(100, 100, 150, 120, 200, 160);
		type("zd");
		frames(1000);
		assertEquals(1, sketch.zoom);
		assertEquals(5f, animator2.mag(sketch.bg_x, sketch.bg_y), 0.001f);
		assertEquals(0.01f, sketch.dumpProgress, 0.001f);
	}

	@Test
	public void plusAndMinusSetTheThicknessWithinItsBounds() {
		touch(ACTION_DOWN, 100, 100);
		animator2.Gesture gesture = sketch.gestureArray[0];
		type("+=");
		assertEquals(13, gesture.thickness, 0);
		// Minus presses from 13 stop at the floor of 2, and the long run of plus presses stops at
		// 96.
		type("----");
		assertEquals(2, gesture.thickness, 0);
		type("++++++++++++++++++++++++++");
		assertEquals(96, gesture.thickness, 0);
	}

	@Test
	public void keysSetTheColourOfNewStrokes() {
		type("7");
		assertEquals(7, sketch.currentColor);
		type("v");
		assertEquals(-1, sketch.currentColor);
		type("q");
		stroke(100, 100, 150, 120);
		assertEquals(10, sketch.gestureArray[0].colors[0]);
	}

	@Test
	public void screensStayBetweenZeroAndFiveAndScroll() {
		PImage background = sketch.bg1, titles = sketch.titles1;
		type("k");
		assertEquals(1, sketch.currentscreen);
		assertNotSame(background, sketch.bg1);
		// Seven k presses in all stop at 5, and seven i presses stop at 0.
		type("kkkkkk");
		assertEquals(5, sketch.currentscreen);
		assertNotSame(titles, sketch.titles1);
		type("iiiiiii");
		assertEquals(0, sketch.currentscreen);
		type("llj");
		assertEquals(20, sketch.scroll_x, 0);
	}

	@Test
	public void animatedGesturesCrawlAlongTheirPath() {
		type("a");
		stroke(100, 100, 150, 120, 200, 160, 260, 170);
		animator2.Gesture gesture = sketch.gestureArray[0];
		float first = gesture.path[0].x, third = gesture.path[2].x;
		// One frame is expected to move the old path[0].x into path[1] and put the old path[2].x
		// minus jumpDx into path[0].
		frames(16);
		assertEquals(first, gesture.path[1].x, 0);
		assertEquals(third - gesture.jumpDx, gesture.path[0].x, 0.001f);
	}

	void recordStroke() {
		type("r");
		stroke(100, 100, 200, 150);
		type("5r");
	}

	@Test
	public void recordedTouchesAndKeysPlayBack() {
		recordStroke();
		assertEquals(6, sketch.motionEvents.size());
		// The 4 sets the colour first, so colour 5 after 200 ms shows the recorded key was
		// replayed. The replayed stroke fills slot 1, after the recorded one.
		type("4p");
		frames(200);
		assertEquals(5, sketch.currentColor);
		animator2.Gesture replayed = sketch.gestureArray[1];
		assertEquals(2, replayed.nPoints);
		assertEquals(200, replayed.path[1].x, 0);
		assertEquals(-1, sketch.play);
	}

	@Test
	public void xExportsTheEventsToScratchXml() throws Exception {
		recordStroke();
		// Exporting twice still gives six elements: the demo's events are not written, and the
		// second export adds no copies.
		type("xx");
		NodeList events = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(sketch.getFilesDir(), "scratch.xml")).getElementsByTagName("MotionEvent");
		assertEquals("no demo events and no repeats", 6, events.getLength());
		assertEquals("1,100,100,0,0", events.item(2).getTextContent());
		assertEquals("0,0,0,53,0", events.item(5).getTextContent());
	}

	@Test
	public void sClearsAndSpaceIsAKeyLikeAnyOther() {
		stroke(100, 100, 150, 120);
		type("s");
		assertFalse(sketch.gestureArray[0].exists);
		type("r ");
		assertEquals(' ', sketch.motionEvents.get(2).keycode);
	}

	@Test
	public void leavingTheAppReleasesThePlayerAndStopsTheFrames() {
		// onPause calls stop(). The frame counter staying put shows the frame callback is gone,
		// and END shows the player was released.
		app.pause().stop();
		assertEquals(State.END, shadowOf(sketch.player).getState());
		int frame = sketch.frame;
		frames(100);
		assertEquals(frame, sketch.frame);
		app.destroy();
	}

	@Test
	public void playbackAppliesOneDueEventPerFrameThenStops() {
		type("p");
		sketch.motionEvents.clear();
		sketch.motionEvents.add(sketch.new MotionEvent(4, 2, 0));
		sketch.motionEvents.add(sketch.new MotionEvent(4, 3, 0));
		sketch.motionEvents.add(sketch.new MotionEvent(4, 4, 100));
		type("p");
		// The two events due at 0 apply on separate frames, colour 2 and then 3. Colour 4 waits
		// until after 100 ms, and then play returns to -1.
		frames(16);
		assertEquals(2, sketch.currentColor);
		frames(48);
		assertEquals("the last event is not due before 100 ms", 3, sketch.currentColor);
		assertEquals(1, sketch.play);
		frames(64);
		assertEquals(4, sketch.currentColor);
		assertEquals(-1, sketch.play);
	}

	@Test
	public void compileMakesAQuadPerPointAndWrapsAtTheEdge() {
		animator2.Gesture gesture = sketch.new Gesture(1280, 720);
		// Points at x 1250, 1290, 1330 and 1370 give three quads. 1290 minus the width of 1280 is
		// 10, inside the asserted range, so the second quad wraps.
		for (int x = 1250; x <= 1370; x += 40) {
			gesture.addPoint(x, 100, 1);
		}
		gesture.compile();
		assertEquals(3, gesture.nPolys);
		int[] xs = gesture.polygons[1].xpoints;
		assertTrue("wrapped to the left edge: " + xs[0], xs[0] >= 0 && xs[0] < 20);
		assertEquals(40, xs[3] - xs[0]);
	}

	@Test
	public void pressureFollowsSpeedAndSmoothingSparesTheEnds() {
		animator2.Gesture gesture = sketch.new Gesture(1280, 720);
		gesture.addPoint(0, 0, 1);
		assertEquals(0.0044f, gesture.path[0].p, 1e-6f);
		gesture.addPoint(9, 0, 1);
		assertEquals((0.02f + 0.5f + 4 * 0.0044f) / 5 * 1.1f, gesture.path[1].p, 1e-6f);
		gesture.addPoint(20, 20, 1);
		gesture.addPoint(30, 0, 1);
		// The y values are 0, 0, 20, 0, so path[1] becomes (0 + 18 * 0 + 20) / 20 = 1, while
		// path[2] is expected to keep 20.
		gesture.smooth();
		assertEquals((0 + 18 * 0 + 20) / 20f, gesture.path[1].y, 1e-6f);
		assertEquals(20, gesture.path[2].y, 0);
	}
}
