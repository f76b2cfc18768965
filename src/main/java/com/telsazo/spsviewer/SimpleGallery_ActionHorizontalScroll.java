/*
 * Shows a horizontal strip of images whose items are strings. Scrolling stops at both ends, and a
 * fast fling moves one item at a time. A touch-down enables movement for the gesture, and
 * setDontMove lets outside code freeze it until the next touch-down. onScroll and onFling act on
 * that flag and on the selected position. onSelect installs the adapter once, and its views
 * download each image from its item string.
 */
package com.telsazo.spsviewer;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;

import com.telsazo.utils.ImageDownloader;
import com.telsazo.utils.ImageUtils;
import com.telsazo.utils.Size;
import com.telsazo.viewer.action_animation.ActionAnimation;
import com.telsazo.viewer.action_component.ActionImage;
import com.telsazo.viewer.base.ActionGroup;

public class SimpleGallery_ActionHorizontalScroll extends Gallery implements ActionGroup {

	private final static String	TAG	= "SimpleGallery_ActionHorizontalScroll";

	public int					mIdx;
	private boolean				mScrollEnable = false;

	@Override
	public void setActionAnimation(ActionAnimation mActionAnimation) {
	}

	@Override
	public void addAttribute(String tagName, String value) {
	}

	public SimpleGallery_ActionHorizontalScroll(Context context) {
		super(context);
		init(context);
		mIdx = 0;
	}

	@Override
	public float getActionX() {
		return 0;
	}

	@Override
	public float getActionY() {
		return 0;
	}

	@Override
	public int getActionWidth() {
		return 0;
	}

	@Override
	public int getActionHeight() {
		return 0;
	}

	@Override
	public int getValue(int type) {
		return 0;
	}

	@Override
	public void setSize(Size size) {
	}

	@Override
	public ArrayAdapter<String> getAdapter() {
		// The unchecked cast assumes that any adapter set on the gallery is an ArrayAdapter of
		// strings, as onSelect installs. Any other kind fails with a ClassCastException.
		return (ArrayAdapter<String>) super.getAdapter();
	}

	private void init(Context context) {
		setVerticalFadingEdgeEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
		setFadingEdgeLength(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch(action) {
		case MotionEvent.ACTION_DOWN:
			setMove();
			break;
		default:
			// While movement is frozen, every event except a touch-down is consumed here and never
			// reaches the gallery.
			if (!mScrollEnable)
				return true;
		}
		return super.onTouchEvent(event);
	}

	public void setMove() {
		mScrollEnable = true;
	}
	
	public void setDontMove() {
		mScrollEnable = false;
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// scrolling past the first or last item is swallowed
		if( mScrollEnable ) {
			// Without a starting event the direction is unknown, so the scroll is swallowed.
			if (e1 != null) {
				if (isScrollingLeft(e1, e2)) {
					if (getSelectedItemPosition() != 0) {
						return super.onScroll(e1, e2, distanceX, distanceY);
					}
				} else {
					if (getSelectedItemPosition() != getAdapter().getCount() - 1) {
						return super.onScroll(e1, e2, distanceX, distanceY);
					}
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * True when the finger moves right, which brings earlier items into view.
	 */
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return (e2.getX() > e1.getX());
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Flings slower than 1000 pixels per second are consumed without moving. For example,
		// velocityX -1500 with the finger ending left of where it started sends
		// KEYCODE_DPAD_RIGHT, one step forward.
		if (Math.abs(velocityX) < 1000) {
			return true;
		}
		Log.e(TAG, "onFling");
		// a fast fling moves exactly one item, like a d-pad key press
		int kCode;
		if (e2.getX() > e1.getX()) {
			kCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			kCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		onKeyDown(kCode, null);
		return true;
	}

	@Override
	public void onReady() {
	}

	@Override
	public void onSelect() {
		// The adapter is built only on the first select and starts empty, so items must be added
		// through getAdapter.
		if (getAdapter() == null) {
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), 0) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// convertView is ignored, so each call makes a new image view. Its size is
					// whatever ImageUtils reports for the item, and it is tagged with its
					// position.
					Size size = ImageUtils.getSizeOfBitmap(getItem(position));
					ActionImage iv = new ActionImage(getContext());
					Gallery.LayoutParams lp = new Gallery.LayoutParams(size.Width, size.Height);
					lp.width = size.Width;
					lp.height = size.Height;
					iv.setLayoutParams(lp);
					iv.setTag(position);
					ImageDownloader.download(getItem(position), iv, 3, false);
					return iv;
				}
			};
			setAdapter(arrayAdapter);
		}
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void setHideAnimation(ActionAnimation animation) {
	}

	@Override
	public void onFinish() {
	}
}
