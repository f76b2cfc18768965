/*
 * Shows one frame of a numbered image sequence and steps through the frames as the user drags past
 * a pixel threshold, vertically when dir is DIR_UD and horizontally otherwise. Frames are loaded
 * from getPath() used as a format string and kept in a five-slot window mImages, with the shown
 * frame at index mImgBufferPos. onSelect must run first: it sizes the view, loads the first frame
 * into the shown slot with ImageAsyncTask and fills the neighbouring slots with
 * ImageAsyncBufferingTask. Each step in onTouchEvent moves mCurrentFilePosition, then changeBitmap
 * slides the window, loads the frame two steps away into the freed end slot and recycles the
 * dropped bitmap.
 */
package com.telsazo.viewer.action_component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.telsazo.utils.Utils;
import com.telsazo.utils.debug.MSLog;
import com.telsazo.utils.makeaction.tag.TagUtils;
import com.telsazo.viewer.base.ActionWidget;

/**
 * 이미지 시퀀스를 드래그로 넘겨 보여 주는 액션 클래스.
 */
public class ActionBufferingTracking extends ActionWidget {
	static private final String TAG = "ActionTracking";

	/**
	 * First frame number; together with mNumOfImage it fixes the range beginIndex..lastImageNum()
	 * that every position is kept in.
	 */
	private int mBeginIndex = 0;
	private int mNumOfImage = 0;
	/**
	 * Drag distance in pixels that must be exceeded before one frame step is taken.
	 */
	private int mSpeed = 0;
	/**
	 * DIR_UD in any letter case selects vertical dragging; any other value, including null,
	 * selects horizontal.
	 */
	private String mDir = null;
	private int mWidth = 0;
	private int mHeight = 0;
	/**
	 * When true, stepping past either end wraps to the other end and the window holds frames from
	 * both ends; when false, stepping stops at the ends.
	 */
	private boolean mReverse = false;

	/**
	 * Slot count used by the loops; mImages is allocated once with five slots, and the buffering
	 * task may lower this value.
	 */
	private int BUFFER_IMAGE_SIZE = 5;
	/**
	 * Slot of mImages holding the frame on screen.
	 */
	private int mImgBufferPos = 0;
	private BitmapDrawable[] mImages = new BitmapDrawable[BUFFER_IMAGE_SIZE];
	/**
	 * Frame number on screen.
	 */
	private int mCurrentFilePosition = 0;
	/**
	 * Coordinate on the drag axis where the last frame step happened; drag distances are measured
	 * from it.
	 */
	private float mPrevTouch = 0;

	public ActionBufferingTracking(Context context) {
		super(context);
		init();
	}

	protected void init() {
	}

	/**
	 * 이 액션 특화된 어트리뷰트 어레이들.
	 */
	public void addAttribute(String name, String value) {
		// Base attributes are handled first; the keys below match case-insensitively, and numeric
		// values are parsed as floats and truncated toward zero, so "2.7" gives 2.
		super.addAttribute(name, value);

		if (name.equalsIgnoreCase("beginIndex"))
			mBeginIndex = (int) Utils.parseFloat(value);
		else if (name.equalsIgnoreCase("numOfImage"))
			mNumOfImage = (int) Utils.parseFloat(value);
		else if (name.equalsIgnoreCase("speed"))
			mSpeed = (int) Utils.parseFloat(value);
		else if (name.equalsIgnoreCase("dir"))
			mDir = value;
		else if (name.equalsIgnoreCase("width"))
			mWidth = (int) Utils.parseFloat(value);
		else if (name.equalsIgnoreCase("height"))
			mHeight = (int) Utils.parseFloat(value);
		else if (name.equalsIgnoreCase("reverse"))
			mReverse = TagUtils.getBooleanTag(name, value);
	}

	/**
	 * 화면을 그린다.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas); // 일반 액션과 동일하게 그린다.
	}

	@Override
	public void onReady() {
	}

	@Override
	public void onSelect() {
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
		Log.v(TAG, "getActionX() : " + this.getActionX());

		// 버퍼 이미지들을 초기화 시킨다.
		for (int i = 0; i < mImages.length; i++)
			mImages[i] = null;

		try {
			params.width = mWidth;
			params.height = mHeight;
		} catch (Exception e) {
			MSLog.e(TAG, e);
		}

		this.setLayoutParams(params);

		// Reverse mode is forced on here whatever the reverse attribute said, so the window is
		// centred: two frames behind in slots 0-1, the shown frame in slot 2, two ahead in slots
		// 3-4.
		mReverse = true;
		mCurrentFilePosition = mBeginIndex;
		// Restores the full window size, which an earlier buffering run may have lowered.
		BUFFER_IMAGE_SIZE = 5;
		if (!TextUtils.isEmpty(getPath())) {
			if (mReverse) {
				mImgBufferPos = 2;
			} else {
				mImgBufferPos = 0;
			}
			// The first task loads beginIndex into the shown slot and displays it; the second
			// fills the other slots.
			new ImageAsyncTask().execute(getPath(), mBeginIndex, true, mImgBufferPos);
			new ImageAsyncBufferingTask().execute(getPath());
		}
	}

	protected class ImageAsyncBufferingTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			int index;
			// In reverse mode the fill starts two frames before beginIndex, wrapped to the end:
			// with beginIndex 1 and 10 frames it starts at frame 9.
			if (mReverse) {
				index = lastImageNum() - 1;
			} else {
				index = mBeginIndex;
			}

			int end = index;
			for (int i = 0; i < BUFFER_IMAGE_SIZE; i++) {
				// 현재 표시 중인 버퍼 위치는 건너뛴다.
				if ((mReverse && i != 2) || (!mReverse && i != 0)) {
				} else {
					// Skipping the shown slot does not advance end, so the slot after it gets the
					// frame that follows the last one loaded.
					continue;
				}

				// Past the last frame, end wraps back by the count: in the example slots 0-1 get
				// frames 9 and 10, end reaches 11 at slot 3 and becomes 11 - 10 + 1 = 2, so slots
				// 3-4 get 2 and 3 around frame 1 in slot 2.
				if (end > lastImageNum()) {
					if (mReverse) {
						end = end - mNumOfImage + 1;
					} else {
						// Without wrapping the fill stops here and stores the shortened window
						// size.
						BUFFER_IMAGE_SIZE = i + 1;
						return null;
					}
				}
				// The path is a format string with one integer argument, the frame number; e.g.
				// end 3 loads frame 3, whatever beginIndex is.
				BitmapDrawable bitmap = new BitmapDrawable(String.format((String) params[0], end));
				Log.e(TAG, "DEV0001 mImgBufferPos index = " + end + " loop = " + i + " bitmap = " + bitmap.getBitmap());
				if (bitmap != null)
					publishProgress(i, bitmap);
				end++;
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Object... slot) {
			// The slot is written on the UI thread, so it cannot interleave with the shift in
			// changeBitmap.
			mImages[(Integer) slot[0]] = (BitmapDrawable) slot[1];
		}

		@Override
		protected void onPostExecute(Object bitmap) {
		}
	}

	/**
	 * Loads one frame on a background thread; its params are the path format, the frame number,
	 * whether to display the result, and the target slot.
	 */
	protected class ImageAsyncTask extends AsyncTask<Object, Object, BitmapDrawable> {
		private int mFilePosition = 0;
		private int mBufferPos = 0;
		private boolean isDrawable = false;

		@Override
		protected BitmapDrawable doInBackground(Object... params) {

			mFilePosition = (Integer) params[1];
			isDrawable = (Boolean) params[2];
			mBufferPos = (Integer) params[3];
			BitmapDrawable bitmap = null;
			try {
				bitmap = new BitmapDrawable(String.format((String) params[0], mFilePosition));
				Log.e(TAG, "DEV0001 mImgBufferPos index = " + mFilePosition + " mBufferPos = " + mBufferPos + " bitmap = " + bitmap);
			} catch (Exception e) {
				MSLog.e(TAG, e);
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(BitmapDrawable bitmap) {
			if (mImages != null) {
				// The slot index was fixed when the task started and is written on the UI thread;
				// a failed load stores null in it.
				mImages[mBufferPos] = bitmap;
				if (isDrawable) {
					setImageDrawable(bitmap);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is consumed by returning true, so the view receives the whole drag.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPrevTouch = "DIR_UD".equalsIgnoreCase(mDir) ? event.getY() : event.getX();
			break;

		case MotionEvent.ACTION_MOVE:
			// mSpeed 이상 이동했을 때만 실행되도록 한다.
			if ("DIR_UD".equalsIgnoreCase(mDir)) {
				boolean isNext = true;
				// A step is taken only when the move from mPrevTouch exceeds mSpeed, and
				// mPrevTouch moves only after a step, so slow drags add up until they cross the
				// threshold.
				if (Math.abs(mPrevTouch - event.getY()) > mSpeed) {
					// Dragging upward (y decreasing) goes forward; dragging downward goes back.
					if (mPrevTouch > event.getY()) {
						isNext = true;
						mCurrentFilePosition++;
						if (mCurrentFilePosition > lastImageNum()) {
							// At an end, reverse mode wraps around; otherwise the position is
							// restored and break leaves the switch without redrawing or moving
							// mPrevTouch.
							if (mReverse) {
								mCurrentFilePosition = mBeginIndex;
							} else {
								mCurrentFilePosition--;
								break;
							}
						}
					} else {
						isNext = false;
						mCurrentFilePosition--;
						if (mCurrentFilePosition < mBeginIndex) {
							if (mReverse) {
								mCurrentFilePosition = lastImageNum();
							} else {
								mCurrentFilePosition++;
								break;
							}
						}
					}
					changeBitmap(isNext, mCurrentFilePosition);
					mPrevTouch = event.getY();
				}
			} else {
				boolean isNext = true;
				if (Math.abs(mPrevTouch - event.getX()) > mSpeed) {
					// In horizontal mode dragging right (x increasing) goes forward.
					if (mPrevTouch < event.getX()) {
						isNext = true;
						mCurrentFilePosition++;
						if (mCurrentFilePosition > lastImageNum()) {
							if (mReverse) {
								mCurrentFilePosition = mBeginIndex;
							} else {
								mCurrentFilePosition--;
								break;
							}
						}
					} else {
						isNext = false;
						mCurrentFilePosition--;
						if (mCurrentFilePosition < mBeginIndex) {
							if (mReverse) {
								mCurrentFilePosition = lastImageNum();
							} else {
								mCurrentFilePosition++;
								break;
							}
						}
					}
					changeBitmap(isNext, mCurrentFilePosition);
					mPrevTouch = event.getX();
				}
			}
			break;
		}
		return true;
	}

	/**
	 * Highest valid frame number, e.g. beginIndex 1 with 10 frames gives 10.
	 */
	private int lastImageNum() {
		return mNumOfImage + mBeginIndex - 1;
	}

	/**
	 * Called after position has already been stepped; in the shifting branches the shown slot
	 * index stays fixed and the neighbouring frame moves into it.
	 */
	private void changeBitmap(boolean isNext, int position) {
		BitmapDrawable delBitmap = null;
		if (isNext) {
			// Forward shift, always taken in reverse mode: slot 0 is dropped, every slot moves
			// down one, and the shown slot now holds what was its right neighbour.
			if (mReverse || (mImgBufferPos >= 2 && position + 2 <= lastImageNum())) {
				delBitmap = mImages[0];

				for (int i = 0; i < BUFFER_IMAGE_SIZE - 1; i++) {
					mImages[i] = mImages[i + 1];
				}

				setImageDrawable(mImages[mImgBufferPos]);

				// The frame two ahead goes into the freed last slot, wrapped by the count: with
				// frames 1..10 and position 9, 9 + 2 exceeds 10, so position becomes -1 and frame
				// 1 is loaded.
				if (position + 2 > lastImageNum())
					position -= mNumOfImage;

				Log.e(TAG, "DEV0001 mImgBufferPos = " + mImgBufferPos + " position = " + position + " drawable = " + mImages[mImgBufferPos]);
				new ImageAsyncTask().execute(getPath(), position + 2, false, BUFFER_IMAGE_SIZE - 1);
			} else {
				// Non-shifting branch: only the shown slot index moves; nothing is loaded or
				// recycled.
				mImgBufferPos++;

				Log.e(TAG, "DEV0001 mImgBufferPos = " + mImgBufferPos + " position = " + position + " drawable = " + mImages[mImgBufferPos]);
				setImageDrawable(mImages[mImgBufferPos]);
			}
		} else {
			if (mReverse || (mImgBufferPos >= 2 && position + 2 <= lastImageNum())) {
				// Backward shift: the last slot is dropped and every slot moves up one, freeing
				// slot 0.
				delBitmap = mImages[BUFFER_IMAGE_SIZE - 1];

				for (int i = BUFFER_IMAGE_SIZE - 1; i > 0; i--) {
					mImages[i] = mImages[i - 1];
				}

				for (int i = 0; i < BUFFER_IMAGE_SIZE; i++) {
					Log.e(TAG, "DEV0001 Buffer[" + i + "]:" + mImages[i]);
				}

				setImageDrawable(mImages[mImgBufferPos]);

				// The frame two behind goes into slot 0, wrapped by the count: with frames 1..10
				// and position 2, 2 - 2 = 0 is below 1, so frame 10 is loaded.
				position = position - 2;
				if (position < mBeginIndex) {
					position += mNumOfImage;
				}

				Log.e(TAG, "DEV0001 mImgBufferPos = " + mImgBufferPos + " position = " + position + " drawable = " + mImages[mImgBufferPos]);
				new ImageAsyncTask().execute(getPath(), position, false, 0);
			} else {
				mImgBufferPos--;

				Log.e(TAG, "DEV0001 mImgBufferPos = " + mImgBufferPos + " position = " + position + " drawable = " + mImages[mImgBufferPos]);
				setImageDrawable(mImages[mImgBufferPos]);
			}
		}

		// The dropped bitmap is recycled only after setImageDrawable has switched to the new
		// frame.
		if (delBitmap != null) {
			delBitmap.getBitmap().recycle();
		}
	}

	/**
	 * 이 액션을 일시 중지 한다.
	 */
	public void onPause() {

	}

	/**
	 * 이 액션을 재생 한다.
	 */
	public void onResume() {

	}

	/**
	 * 이 액션을 정리 한다.
	 */
	public void onDestroy() {
		// The drawable is cleared before the buffered bitmaps are recycled so the view does not
		// draw a recycled bitmap.
		setImageDrawable(null);
		if (mImages != null) {
			for (BitmapDrawable d : mImages) {
				if (d != null && d.getBitmap() != null) {
					d.getBitmap().recycle();
				}
			}
		}
	}

	@Override
	public void setVisibility(int visibility) {

		// A hide animation is attached only when the view is actually changing to a non-visible
		// state; fillAfter false keeps its end transformation from persisting after it finishes.
		if (visibility != View.VISIBLE && getVisibility() != visibility) {
			Animation anim = getHideAnimation();
			if (anim != null) {
				anim.setFillAfter(false);
				setAnimation(anim);
			}
		}

		super.setVisibility(visibility);
	}

	protected void progressAnimation() {

		// Attaches the action's configured animation to this view if one exists.
		Animation mAnim = getActionAnimation(this /* ImageView */, 0, 0);
		if (mAnim != null) {
			setAnimation(mAnim);
		}
	}
}
