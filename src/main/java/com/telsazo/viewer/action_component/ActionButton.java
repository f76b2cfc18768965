/*
 * Draws a button from cached images, switching between the on and off image as it is touched or
 * set on, and turns gestures into actions. Touch events set mPressedState and feed a
 * GestureDetector: a single tap calls the click listener or the configured link and records the
 * tap in statistics, and a fast horizontal fling is passed to the PageViewer as a D-pad key.
 * onDraw fetches a new bitmap from the ImageDownloader cache only when the drawn state changes,
 * tracked in mIsBeforePressed. onReady pre-downloads the images, and onSelect downloads the one to
 * show and makes the button visible.
 */
package com.telsazo.viewer.action_component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.telsazo.spsviewer.PageViewer;
import com.telsazo.utils.ImageDownloader;
import com.telsazo.utils.debug.MSLog;
import com.telsazo.utils.makeaction.tag.TagUtils;
import com.telsazo.utils.statistics.StatisticsUtils;
import com.telsazo.viewer.base.ActionButtonGroup;

public class ActionButton extends ActionButtonBase implements ActionButtonGroup {
	private static final String TAG = "ActionButton";

	private static final int TYPE_INIT_PRESS = 0;
	private static final int TYPE_PRESSED = 1;
	private static final int TYPE_UNPRESSED = 2;

	private PageViewer mGallery;

	private boolean mPressedState = false;
	private boolean mIsSelectedState = false;

	/**
	 * Which image mBitmap currently holds; TYPE_INIT_PRESS makes the next onDraw fetch again.
	 */
	private int mIsBeforePressed = TYPE_INIT_PRESS;

	private Bitmap mBitmap = null;

	/**
	 * Set in onSelect for a hotspot without an on image, so the pressed state draws the off image
	 * with mGrayScalePaint.
	 */
	private boolean mIsGrayScale = false;

	public GestureDetector mGestureDetector;

	public ActionButton(Context context) {
		super(context);

		mGestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// The tap goes to the listener when one is set, otherwise to the link; either way
				// it is recorded, which needs the view's tag to be an Integer or the cast throws
				// ClassCastException.
				if (mOnActionClickListener != null) {
					mOnActionClickListener.onClick(ActionButton.this);
				} else {
					// 클릭 리스너가 없으면 설정된 링크를 적용한다.
					setLinkListener();
				}

				// 탭 횟수를 통계에 기록한다.
				StatisticsUtils.setUnit((Integer) ActionButton.this.getTag(), ActionButton.this.mName);

				return (mOnActionClickListener != null);
			}

			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				return false;
			}

			public void onShowPress(MotionEvent e) {

			}

			public void onLongPress(MotionEvent e) {

			};

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (mGallery != null) {
					// Only flings of at least 1200 pixels per second turn pages: dragging right
					// sends KEYCODE_DPAD_LEFT, dragging left sends KEYCODE_DPAD_RIGHT.
					// onTouchEvent ignores the returned values.
					if (Math.abs(velocityX) >= 1200) {
						int direction;
						if (e2.getX() > e1.getX()) {
							direction = KeyEvent.KEYCODE_DPAD_LEFT;
						} else {
							direction = KeyEvent.KEYCODE_DPAD_RIGHT;
						}
						mGallery.onKeyDown(direction, null);
					} else
						return true;
				}
				return false;
			}

			@Override
			public boolean onDown(MotionEvent e) {
				return false;
			}
		});
	}

	/**
	 * 터치 상태를 갱신하고 제스처를 처리한다.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event returns true and triggers a redraw; down, move and up reach the detector,
		// while cancel and outside only clear the pressed flag.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: { // Button을 눌렀다
			mPressedState = true;
			mGestureDetector.onTouchEvent(event);
		}
			break;
		case MotionEvent.ACTION_MOVE: {
			mGestureDetector.onTouchEvent(event);
		}
			break;
		case MotionEvent.ACTION_UP: { // Button에서 손을 뗐다
			mGestureDetector.onTouchEvent(event);
			// The up event reaches the detector before the flag is cleared, so the redraw after a
			// tap shows the unpressed image.
			mPressedState = false;
		}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE: {
			mPressedState = false;
		}
			break;
		default:
			break;
		}

		invalidate();

		return true;
	}
	
	public void setMainGallery(PageViewer g) {
		mGallery = g;
	}

	@Override
	public void setButtonType(int type) {
		mButtonType = type;

		// A hide-type button with neither an on nor an off image is moved to 0,0 through the x and
		// y attributes.
		if (mButtonType == HIDE_TYPE) {
			String pathOn = TagUtils.getFullPath(mPathOn);
			String pathOff = TagUtils.getFullPath(mPathOff);

			if (TextUtils.isEmpty(pathOn) && TextUtils.isEmpty(pathOff)) {
				addAttribute("x", "0");
				addAttribute("y", "0");
			}
		}
	}

	/**
	 * 버튼 상태에 맞는 화면을 그린다.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		// Nothing is drawn when a background colour is set or the size is not positive; a
		// hide-type button returns before even the cached bitmap is drawn.
		if (TextUtils.isEmpty(mBackgroundColor) && mHeight > 0 && mWidth > 0) {

			try {
				if (mButtonType == HIDE_TYPE) {
					return;
				}

				// press 데이터를 pressON에 설정하였을 경우는 선택 상태로인식
				if (mPressedState || (mIsSelected && mIsSelectedState)) {
					// 터치상태일 경우>>
					if (mIsBeforePressed != TYPE_PRESSED) {
						// Bitmaps are fetched only when the shown state changes; a cache miss
						// leaves TYPE_INIT_PRESS so the next draw tries again.
						doPressedDraw(canvas);
					}
				}
				else if (mIsBeforePressed != TYPE_UNPRESSED) {
					// 터치 안된 상태>
					doUnPressedDraw(canvas);
				}
			}
			catch (Exception e) {
				MSLog.e(TAG, e);
			}

			if (mBitmap != null) {
				// Gray scale is applied only while the pressed state is shown.
				if (mIsGrayScale && (mPressedState || (mIsSelected && mIsSelectedState))) {
					canvas.drawBitmap(mBitmap, 0, 0, mGrayScalePaint);
				}
				else {
					canvas.drawBitmap(mBitmap, 0, 0, null);
				}
			}
		}
	}

	private void doPressedDraw(Canvas canvas) {
		// Without an on image the pressed state falls back to the off image.
		if (!TextUtils.isEmpty(getPathOn())) {
			mBitmap = ImageDownloader.getBitmapInCache(getPathOn());
		}
		else {
			mBitmap = ImageDownloader.getBitmapInCache(getPathOff());
		}

		if (mBitmap != null) {
			mIsBeforePressed = TYPE_PRESSED;
		}
		else {
			mIsBeforePressed = TYPE_INIT_PRESS;
		}
	}

	private void doUnPressedDraw(Canvas canvas) {
		if (!TextUtils.isEmpty(getPathOff())) {
			mBitmap = ImageDownloader.getBitmapInCache(getPathOff());

			if (mBitmap != null) {
				mIsBeforePressed = TYPE_UNPRESSED;
			}
			else {
				mIsBeforePressed = TYPE_INIT_PRESS;
			}
		}
		else {
			// Without an off image nothing is drawn when unpressed, and the state is marked so the
			// cache is not queried again.
			mBitmap = null;
			mIsBeforePressed = TYPE_UNPRESSED;
		}
	}

	protected boolean getPressedState() {
		return mPressedState;
	}

	@Override
	public void setPressedState(boolean isPress) {
		mPressedState = isPress;
		invalidate();
	}

	@Override
	public void setButtonState(boolean isOn) {
		// The on state holds only for a selectable button (mIsSelected); every other combination
		// clears it.
		if (mIsSelected && isOn) {
			mIsSelectedState = true;
		}
		else {
			// Selected && !isOn
			// !Selected && isOn
			// !Selected && !isOn
			mIsSelectedState = false;
		}

		invalidate();
	}

	/**
	 * 이 액션을 미리 다운로드 받는다.
	 */
	public void onReady() {
		// Only buttons without a background colour pre-download; the normal, on and off paths all
		// use request code 101.
		if (TextUtils.isEmpty(mBackgroundColor)) {
			ImageDownloader.preDownload(getPath(), this, 101);
			ImageDownloader.preDownload(getPathOn(), this, 101);
			ImageDownloader.preDownload(getPathOff(), this, 101);
		}
	}

	/**
	 * 이 액션을 실행한다.
	 */
	public void onSelect() {
		// The draw state is reset so the next onDraw fetches again. A non-empty path marks a
		// normal button, downloaded with code 3; otherwise the on or off image matching the
		// current state is downloaded with code 103 and stored in mImagePath.
		if (TextUtils.isEmpty(mBackgroundColor)) {
			// 선택 되자마자 눌림 상태는 초기 상태로 되돌린다.
			mIsBeforePressed = TYPE_INIT_PRESS;

			if (getPath() != null && !TextUtils.isEmpty(getPath())) // 일반 버튼
			{
				ImageDownloader.download(getPath(), this, 3, true);
				mImagePath = getPath(); // 다운로드 이미지를 설정한다.
			}
			else // 선택 버튼
			{
				if (mIsSelected && mIsSelectedState) {
					ImageDownloader.download(getPathOn(), this, 103, true);
					mImagePath = getPathOn();
				}
				else {
					ImageDownloader.download(getPathOff(), this, 103, true);
					mImagePath = getPathOff();
				}
			}

			if (mButtonType == HOTSPOT_TYPE && TextUtils.isEmpty(getPathOn())) {
				mIsGrayScale = true;
			}

			progressAnimation();
		}

		// The button is made visible even when a background colour skipped the image setup.
		setVisibility(View.VISIBLE);
	}
	
	public boolean isActionSelected() {
		return mIsSelected;
	}

	/**
	 * 이 액션을 정리 한다.
	 */
	public void onDestroy() {
		// Hides the view, drops the bitmap reference and the background, and clears the pressed
		// flag; the bitmap is not recycled here.
		setVisibility(View.GONE);
		if (mBitmap != null) {
			mBitmap = null;
		}

		mPressedState = false;
		setBackgroundDrawable(null);
	}
}
