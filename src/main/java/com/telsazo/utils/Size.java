/*
 * Holds a width and height pair, built from numbers or from a bitmap, plus static display size,
 * scale and swipe thresholds that stay 0 until code assigns them.
 */
package com.telsazo.utils;

import android.graphics.Bitmap;
import android.util.Log;

public class Size {

	public int Width = 0;
	public int Height = 0;
	
	public static int DisplayWidth = 0;
	public static int DisplayHeight= 0;
	
	public static float Scale = 0.0f; 
	
	public static int mSwipeMinDistance = 0;
	public static int mSwipeMinVelocity = 0;
	
	public Size(int _width, int _height) {
		Width = _width;
		Height = _height;
	}
	
	private static final String TAG = "Size";
	
	/**
	 * A null bitmap logs an error and gives 0 by 0 rather than throwing.
	 */
	public Size(Bitmap bitmap) {
		if (bitmap != null) {
			Width = bitmap.getWidth();
			Height = bitmap.getHeight();
		} else {
			Log.e(TAG, "KDS3393 Bitmap is Null");
			Width = 0;
			Height = 0;
		}
	}
	
	@Override
	public String toString() {

		return "Size:Width[" + Width + "] Height[" + Height + "]";
	}

}
