/*
 * Shows a bitmap only inside circles the user paints by touch. Each touch point adds a circle of
 * radius mDotDia to mPath, and onDraw clips the canvas to that path before drawing the bitmap.
 * onSelect clears the path, starts a background load of the image named by getPath(), and starts
 * the action animation sized from that image. When the load finishes on the UI thread, the path is
 * cleared again and the bitmap is stored. Nothing is drawn before the bitmap exists, and onDestroy
 * recycles it.
 */
package com.telsazo.viewer.action_component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Region;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.telsazo.utils.ImageDownloader;
import com.telsazo.utils.ImageUtils;
import com.telsazo.utils.Size;
import com.telsazo.utils.makeaction.tag.TagUtils;
import com.telsazo.viewer.base.ActionWidget;

public class ActionImageMask extends ActionWidget{
	private static final String TAG = "ActionImage";

	/**
	 * Used as the circle radius, not a diameter; it stays 50 unless a dotDia attribute replaces
	 * it.
	 */
	private int mDotDia		= 50;
	private Bitmap	mBitmap;     
	private Path    mPath;
	
	public ActionImageMask(Context context) {
		super(context);
		init();
	}
	
	public ViewGroup.LayoutParams getLayoutParams() {
		ViewGroup.LayoutParams params = super.getLayoutParams();
		if(params == null) {
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		return params;
	}
	
	protected void init()	{
		mPath = new Path();
	}
	
	public void addAttribute(String name, String value) {
		super.addAttribute(name, value);
		if ( name.equalsIgnoreCase("dotDia")) {
			// The tag value is halved into a radius, so dotDia=40 gives 20; a parsed 0 or 1 halves
			// to 0 and falls back to 60.
			mDotDia = TagUtils.getIntTag(name, value, 0);
			mDotDia = mDotDia / 2;
			if(mDotDia == 0)
				mDotDia = 60;
		}
	}
	
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	public void onDraw( Canvas canvas ){
		if ( mBitmap != null ) {
			canvas.save();
			// REPLACE discards any clip already on the canvas, so the bitmap appears only inside
			// the painted circles, and an empty path shows none of it.
			canvas.clipPath(mPath, Region.Op.REPLACE);
			canvas.drawBitmap(mBitmap, 0, 0, null);
			canvas.restore();
		}
	}
	
	private void touch_start(float x, float y) {
		mPath.addCircle(x, y, mDotDia, Path.Direction.CCW);
	}
	private void touch_move(float x, float y) {
		mPath.addCircle(x, y, mDotDia, Path.Direction.CCW);
	}
	/**
	 * Down, move and up each add a circle at the event point and request a redraw; returning true
	 * keeps the rest of the gesture coming to this view.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touch_start(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			touch_move(x, y);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			touch_move(x, y);
			invalidate();
			break;
		}
		return true;
	}
	
	@Override
	public void onReady() {
	}
	
	@Override
	public void onSelect() {
		// Starts each selection with nothing revealed.
		mPath.reset();
		invalidate();
		
		new ImageAsyncTask().execute(getPath());
		progressAnimation();
	}
	
	protected Size getIntrinsicSize() {
		return ImageDownloader.getImageIntrinsicSize(getPath());
	}

	@Override
	public void onDestroy() {
		setBackgroundDrawable( null );
		if ( mBitmap != null ) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}
	
	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}
	
	public void setVisibility(int visibility) {
		Log.e(TAG, "KDS3393 visibility = " + visibility +" url = "  +getPath());
		// Only a real change to a hidden state attaches the hide animation; fillAfter false drops
		// its end transform once it finishes.
		if(visibility  != View.VISIBLE && getVisibility() != visibility) {
			Animation ani = getHideAnimation();
			if(ani != null) {
				ani.setFillAfter(false);
				this.setAnimation(ani);
			}
		}
		super.setVisibility(visibility);
	}
	
	protected void progressAnimation() {
		Size size = ImageDownloader.getImageSize(getPath());
		if(size != null) {
			Animation ani = getActionAnimation(this, size.Width, size.Height);
			if(ani != null)
				this.setAnimation(ani);
		}
	}
	
	protected class ImageAsyncTask extends AsyncTask<Object, Object, Bitmap>{
		private int mPosition = 0;
		
		@Override
		protected Bitmap doInBackground(Object... value) {
			if ( value == null )
				return null;
			
			// The path is used as a format pattern with mPosition, which stays 0, so a numeric
			// placeholder in it becomes 0.
			String url = String.format((String)value[0], mPosition);
			Log.v(TAG, "fileName : " + url);
			return ImageUtils.getImageScaleBitmap(url, true);			
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			if ( result != null ) {
				// Runs on the UI thread; strokes drawn while the image was loading are discarded.
				mPath.reset();
				mBitmap = result;
			}
		}
	}
}
