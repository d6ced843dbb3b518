/*
 * Small working replacement for APWidgets' media player, which no registry serves: it hands the
 * work on to Android's MediaPlayer, playing a file of the sketch's assets (its data folder).
 */
package apwidgets;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

import processing.core.PApplet;

public class APMediaPlayer extends MediaPlayer {
	private final PApplet sketch;

	public APMediaPlayer(PApplet sketch) {
		this.sketch = sketch;
	}

	/** Opens the named asset and prepares the player with it. */
	public void setMediaFile(String name) {
		try (AssetFileDescriptor file = sketch.getAssets().openFd(name)) {
			setDataSource(file);
			prepare();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
