package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * Stand-in for the Sina Weibo share SDK (not available here): the picture of a post. Written from the app's
 * callers.
 */
public class ImageObject extends BaseMediaObject {
	public String description;
	public Bitmap image;

	public void setImageObject(Bitmap bitmap) {
		image = bitmap;
	}

	@Override
	public String toString() {
		return "image:" + (image == null ? "none" : image.getWidth() + "x" + image.getHeight()) + " " + description;
	}
}
