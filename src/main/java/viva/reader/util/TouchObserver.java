package viva.reader.util;

import android.view.MotionEvent;

/**
 * Tells a swipe from the touch events it is given: a move of more than a quarter of the screen
 * width (or height) mostly in one direction calls the matching TouchMoveEvent method.
 */
public class TouchObserver {

	public static interface TouchMoveEvent {
		void leftToRight();

		void rightToLeft();

		void topToBottom();

		void bottomToTop();
	}

	/**
	 * Defaults in px, used when no screen size is given.
	 */
	private int mMinX = 120;
	private int mMinY = 200;
	private float mDownX;
	private float mDownY;

	public TouchObserver() {
	}

	public TouchObserver(int screenWidth, int screenHeight) {
		// A 1080 x 1920 screen needs more than 270 px across or 480 px down.
		mMinX = screenWidth / 4;
		mMinY = screenHeight / 4;
	}

	public boolean ontouchEvent(MotionEvent event, TouchMoveEvent listener) {
		// Only DOWN and UP are read; moves between them are ignored. An UP without a DOWN measures
		// from the previous down point.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - mDownX;
			float dy = event.getY() - mDownY;
			// When |dx| equals |dy| the swipe counts as vertical.
			if (Math.abs(dx) > Math.abs(dy)) {
				// The distance must be strictly greater than the minimum. True is returned only
				// when a listener method was called.
				if (dx > mMinX) {
					listener.leftToRight();
					return true;
				} else if (dx < -mMinX) {
					listener.rightToLeft();
					return true;
				}
			} else {
				if (dy > mMinY) {
					listener.topToBottom();
					return true;
				} else if (dy < -mMinY) {
					listener.bottomToTop();
					return true;
				}
			}
			break;
		}
		return false;
	}
}
