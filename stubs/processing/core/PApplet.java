/*
 * Plain stand-in for Processing for Android's sketch runtime, which no registry serves. It runs
 * the sketch on an Activity: setup() once, then draw() about 60 times a second on the main looper,
 * touches and keys to the sketch's handlers. It does the real work the sketch's logic rests on
 * (clock, math, assets, XML files); the renderer is not rebuilt, so drawing calls draw nothing.
 */
package processing.core;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import processing.data.XML;

public class PApplet extends Activity {
	public static final int LANDSCAPE = 2;
	public static final int CORNER = 0;
	public static final int QUADS = 17;
	public static final float TWO_PI = (float) (2 * Math.PI);

	public int width;
	public int height;
	public int mouseX;
	public int mouseY;
	public char key;

	private long startTime;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable frame = new Runnable() {
		public void run() {
			draw();
			handler.postDelayed(this, 16);
		}
	};

	public void setup() {
	}

	public void draw() {
	}

	public int sketchWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public int sketchHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startTime = SystemClock.uptimeMillis();
		width = sketchWidth();
		height = sketchHeight();
		setup();
	}

	protected void onResume() {
		super.onResume();
		handler.removeCallbacks(frame);
		handler.post(frame);
	}

	protected void onPause() {
		stop();
		super.onPause();
	}

	/** Ends the frame loop. */
	public void stop() {
		handler.removeCallbacks(frame);
	}

	public boolean onTouchEvent(MotionEvent event) {
		mouseX = (int) event.getX();
		mouseY = (int) event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mousePressed();
				break;
			case MotionEvent.ACTION_MOVE:
				mouseDragged();
				break;
			case MotionEvent.ACTION_UP:
				mouseReleased();
				break;
		}
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int typed = event.getUnicodeChar();
		// A key with no Unicode character never reaches keyPressed here, and key keeps its old
		// value. Processing instead calls keyPressed with key set to CODED and sets keyCode.
		if (typed == 0) {
			return super.onKeyDown(keyCode, event);
		}
		key = (char) typed;
		keyPressed();
		return true;
	}

	public void mousePressed() {
	}

	public void mouseDragged() {
	}

	public void mouseReleased() {
	}

	public void keyPressed() {
	}

	public int millis() {
		return (int) (SystemClock.uptimeMillis() - startTime);
	}

	public static float cos(float a) {
		return (float) Math.cos(a);
	}

	public static float sin(float a) {
		return (float) Math.sin(a);
	}

	public static float sqrt(float a) {
		return (float) Math.sqrt(a);
	}

	public static float pow(float a, float b) {
		return (float) Math.pow(a, b);
	}

	public static float mag(float a, float b) {
		return (float) Math.sqrt(a * a + b * b);
	}

	public static float min(float a, float b) {
		return Math.min(a, b);
	}

	public static float max(float a, float b) {
		return Math.max(a, b);
	}

	public static int max(int a, int b) {
		return Math.max(a, b);
	}

	public static void print(String what) {
		System.out.print(what);
	}

	public static void println(String what) {
		System.out.println(what);
	}

	public void orientation(int which) {
		setRequestedOrientation(which == LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * A missing asset throws here, unlike Processing's loadImage, which returns null.
	 */
	public PImage loadImage(String name) {
		try (InputStream in = getAssets().open(name)) {
			return new PImage(android.graphics.BitmapFactory.decodeStream(in));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public XML loadXML(String name) {
		try (InputStream in = getAssets().open(name)) {
			return XML.parse(in);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Writes the whole document of xml to the app's files folder. */
	public void saveXML(XML xml, String name) {
		xml.save(new File(getFilesDir(), name));
	}

	// The renderer is not rebuilt: these draw nothing.
	public void background(float... colour) {
	}

	public void fill(float... colour) {
	}

	public void tint(float... colour) {
	}

	public void noStroke() {
	}

	public void imageMode(int mode) {
	}

	public void image(PImage image, float x, float y) {
	}

	public void ellipse(float x, float y, float w, float h) {
	}

	public void scale(float s) {
	}

	public void pushMatrix() {
	}

	public void popMatrix() {
	}

	public void translate(float... xyz) {
	}

	public void rotate(float angle) {
	}

	public void rotateX(float angle) {
	}

	public void rotateY(float angle) {
	}

	public void beginShape(int kind) {
	}

	public void vertex(float x, float y) {
	}

	public void endShape() {
	}
}
