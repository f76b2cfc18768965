/*
 * Holds one frame bitmap with its delay, chainable to the next frame through nextFrame.
 */
package viva.reader.widget.gifview;

import android.graphics.Bitmap;

public class GifFrame {
	public GifFrame(Bitmap im, int del){
		image = im;
		delay = del;
	}
	public Bitmap image;
	public int delay;
	public GifFrame nextFrame = null;
}
