/* Plain stand-in for Processing's PImage, which no registry serves: it holds a decoded image. */
package processing.core;

import android.graphics.Bitmap;

public class PImage {
	/**
	 * Unlike Processing's PImage, there are no width, height or pixels fields.
	 */
	public final Bitmap bitmap;

	public PImage(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
