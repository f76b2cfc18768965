/*
 * Two-state image button that swaps between its on and off images through ImageDownloader, unless
 * a background color is set, in which case the image steps are skipped. Touches go through a
 * GestureDetector: a single tap fires the click listener (or the base link behavior) and records a
 * statistics unit, and a fast horizontal fling turns the owning PageViewer by one D-pad key.
 * setButtonState records whether the on image is showing, and onSelect reuses that state to pick
 * the image, set mImagePath and start the base animation.
 */
package com.telsazo.viewer.action_component;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.telsazo.spsviewer.PageViewer;
import com.telsazo.utils.ImageDownloader;
import com.telsazo.utils.statistics.StatisticsUtils;
import com.telsazo.viewer.listener.OnActionButtonClickListener;

public class ActionButtonToggle extends ActionButtonBase {
	
	private static final String TAG = "ActionButtonToggle";

	 
	private PageViewer mGallery;

	public GestureDetector mGestureDetector;
	/**
	 * Hides the base field of the same name. The setter below writes this one, while the base
	 * setLinkListener writes the base field.
	 */
	private OnActionButtonClickListener mOnActionClickListener;
	/**
	 * True only after setButtonState has shown the on image; onSelect relies on it.
	 */
	private boolean mIsSelectedState = false;
	
	public void setActionButtonClickListener(OnActionButtonClickListener listener) {
		mOnActionClickListener = listener;
	}

	public ActionButtonToggle(Context context) {
		super(context);

		mGestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {

			public boolean onDown(MotionEvent e) {
				return false;
			}

			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {

				if (mGallery != null) {
					// GestureDetector reports velocity in pixels per second. A fling with
					// velocityX 800 is consumed without paging, while -1500 pages.
					if (Math.abs(velocityX) < 1200)
						return true;

					int keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
					// A swipe to the right (end x greater than start x) sends DPAD_LEFT, and any
					// other direction sends DPAD_RIGHT.
					if(e2.getX() > e1.getX())
						keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
					else
						keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;

					mGallery.onKeyDown(keyCode, null);
				}
				return false;
			}

			public void onLongPress(MotionEvent e) {

			}

			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
					float distanceY) {
				return false;
			}

			public void onShowPress(MotionEvent e) {

			}

			public boolean onSingleTapUp(MotionEvent e) {

				// When this class has no listener, each tap runs setLinkListener, which builds the
				// link listener and fires it once.
				if (mOnActionClickListener != null) {
					mOnActionClickListener.onClick(ActionButtonToggle.this);
				} 
				
				else
					setLinkListener();

				// The view's tag must be an Integer or null, otherwise the cast throws
				// ClassCastException.
				StatisticsUtils.setUnit((Integer) getTag(), mName);
				// Returns false on the link path, because this field stays null there.
				return mOnActionClickListener != null;
			}

		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
		default:
			Log.e(TAG,"KDS3393_event.getAction() = "  + event.getAction());
			mGestureDetector.onTouchEvent(event);
			break;
		}

		// Consuming every event, including ACTION_DOWN, keeps the rest of the gesture coming to
		// this view, so the detector sees the up and fling events.
		return true;
	}

	@Override
	public void setMainGallery(PageViewer gallery) {
		mGallery = gallery;
	}

	@Override
	public void setPressedState(boolean isPress) {

		if (isPress) {
			ImageDownloader.download(getPathOn(), this, 102, true);
		} 
		else {
			ImageDownloader.download(getPathOff(), this, 102, true);
		}
	}
	
	@Override
	public void setButtonState(boolean isOn) {
		
		if (TextUtils.isEmpty(mBackgroundColor)) {

			// The on image needs both the "selected" attribute and isOn; every other combination
			// shows the off image.
			if (mIsSelected && isOn) {
				mIsSelectedState = true;
				ImageDownloader.download(getPathOn(), this, 102, true);
			} 
			else {
				mIsSelectedState = false;
				ImageDownloader.download(getPathOff(), this, 102, true);
			}
		}
	}

	@Override
	public void onReady() {

		if (TextUtils.isEmpty(mBackgroundColor)) {

			// Both images are fetched ahead of the later download calls in setButtonState and
			// onSelect.
			ImageDownloader.preDownload(getPathOn(), this, 100);
			ImageDownloader.preDownload(getPathOff(), this, 100);
		}
	}

	@Override
	public void onSelect() {

		if (TextUtils.isEmpty(mBackgroundColor)) {

			// Uses the state recorded by the last setButtonState, so a button never set to on
			// comes back showing its off image.
			if (mIsSelected && mIsSelectedState) {
				ImageDownloader.download(getPathOn(), this, 102, true);
				mImagePath = getPathOn();
			} 
			
			else {
				ImageDownloader.download(getPathOff(), this, 102, true);
				mImagePath = getPathOff();
			}

			// Runs after mImagePath is set, because progressAnimation sizes the animation from
			// that image.
			progressAnimation();

			this.setVisibility(VISIBLE);
		}
		else {
			// In color mode no image is loaded and the background drawable is cleared.
			setBackgroundDrawable(null);
		}

		this.setVisibility(VISIBLE);
	}

	public boolean isActionSelected() {
		return mIsSelected;
	}

	@Override
	public void onDestroy() {

		this.setVisibility(GONE);
		this.setBackgroundDrawable(null);
	}
	

	@Override
	public int getValue(int type) {
		
		switch (type) {
		
			// Type 1 returns the accelerometer offset from the base attribute, and any other type
			// returns 0.
			case 1:
				return mAccelerometerMaxOffset;
		}
		
		return 0;
	}

}
