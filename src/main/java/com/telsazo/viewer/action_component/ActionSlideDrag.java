/*
 * Shows a downloaded image inside a vertical panel whose bottom edge stays fixed while its top
 * edge is dragged or flung between a resting line (the "y" attribute) and a fully open position
 * (bottom minus the configured height). Touch events go to a GestureDetector whose scroll callback
 * moves the top directly, while fling and release start frame-by-frame animations run by a
 * Handler. The animations move mCurrentTopPos and apply it through moveHandle, which re-lays out
 * the view. mAnimating blocks new drags and flings until an animation ends, and the limits are
 * only valid after onSizeChanged has set them.
 */
package com.telsazo.viewer.action_component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telsazo.utils.ImageDownloader;
import com.telsazo.utils.LayoutUtils;
import com.telsazo.utils.Size;
import com.telsazo.utils.makeaction.tag.TagUtils;
import com.telsazo.viewer.action_animation.ActionAnimation;
import com.telsazo.viewer.base.ActionGroup;

public class ActionSlideDrag extends LinearLayout implements ActionGroup{
	
	/**
	 * Frame period in milliseconds (about 60 frames per second); each animation frame is scheduled
	 * this far after the previous one.
	 */
	private static final float ANIMATION_FRAME_DURATION = 16f;
	private static final int MSG_FLING_ANIMATE_UP= 2000;
	private static final int MSG_FLING_ANIMATE_DOWN = 2001;
	private static final int MSG_REVERSE_ANIMATE = 2005;
	/**
	 * Used both as the nominal length of the return animation and to scale fling velocity into a
	 * duration.
	 */
	private static final float ONE_REVERSE_DURATION = 400f;
	private static final String TAG = "ActionImage";
	private long mCurrentAnimationTime;
	private int mAdapterIndex;
	private View mParentView;
	
	private float mX;
	private float mY;
	private int mWidth;
	private int mHeight;
	private String mName;
	private String mPath;
	private RelativeLayout mImageLayout;
	/**
	 * Smallest allowed top coordinate, meaning the fully open position; 0 until onSizeChanged
	 * computes it.
	 */
	private int mMaxTopPos = 0;
	/**
	 * Panel height when its top rests at mY.
	 */
	private int mMinHeight = 0;
	private float mCurrentTopPos = 0;
	/**
	 * Per-event vertical drag delta in pixels, with positive values meaning downward.
	 */
	private int mDistance;
	
	private GestureDetector mGestureDetector = new GestureDetector(this.getContext(), new GestureDetector.OnGestureListener(){

		@Override
		public boolean onDown(MotionEvent e) {
			mDistance = 0;
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			Log.e(TAG, "KDS3393 onFling mCurrentTopPos = "+mCurrentTopPos+" mY = "+mY);
			if(!mAnimating) {
				if(mCurrentTopPos > mY) {
					return true;
				}
				// Dividing by and multiplying by the same constant leaves the speed itself, so a
				// fling of -2000 px/s gives a 2000 ms duration and a 400 px targetLength.
				mAnimationDuration = (int)(Math.abs(Math.abs(velocityY)/ONE_REVERSE_DURATION*ONE_REVERSE_DURATION));
				int targetLength = (int)(Math.abs(velocityY)/5);
				if(velocityY < 0) {
					Log.e(TAG, "KDS3393 mAnimationDuration = "+mAnimationDuration+" velocityY = "+velocityY);
					doFiling(true,targetLength);
				} else if(velocityY > 0) {
					doFiling(false,targetLength);
				}

			}
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			if(!mAnimating) {
				// Large per-event jumps are ignored so that a fast swipe is left to onFling
				// instead of moving the panel.
				if(Math.abs(distanceY) > Size.mSwipeMinVelocity) {
					return true;
				}
				float dist = mDistance;
				mDistance = (int) -distanceY;
				// Only the upper bound is clamped here; dragging below mY is allowed and is undone
				// on release by doReverse.
				mCurrentTopPos = mDistance+getTop();
				if(mCurrentTopPos < mMaxTopPos) {
					mCurrentTopPos = mMaxTopPos;
				}
				Log.e(TAG, "mCurrentTopPos = "+mCurrentTopPos+" mMaxTopPos = "+mMaxTopPos+" distanceY = "+distanceY+" mDistance = "+mDistance);
				if(mDistance < 0) {
					moveHandle(false);
				} else if(mDistance > 0) {
					moveHandle(true);
				} else if(dist == 0) {
					mDistance = 0;
				}
			}
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}
	});
	private boolean mAnimating = false;
	private float mTargetPos = 0;
	public ActionSlideDrag(Context context,int index) {
		super(context);
		mAdapterIndex = index;
		init();
	}
	private int mAnimationDuration = 0;
	private float mOffset = 0;
	private final Handler mHandler = new SlidingHandler();
	protected void init() {
		mImageLayout = new RelativeLayout(this.getContext());
		addView(mImageLayout);
		mImageLayout.setTag(mAdapterIndex);
	}
	
	public void setLayout() {
		LayoutUtils.setLinearLayoutParams(mImageLayout, mWidth, mHeight, 0, 0,
				-1);
	}
	
	/**
	 * While an animation runs, events still reach the detector, but its scroll and fling callbacks
	 * do nothing until mAnimating clears.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		boolean result = false;
		if(mAnimating) {
			result = mGestureDetector.onTouchEvent(ev);
			return result;
		}
		
		final int action = ev.getAction();
		switch (action) {

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Raw screen coordinates keep gesture distances independent of the view's own top,
			// which keeps changing as it is re-laid out.
			ev.setLocation(ev.getRawX(), ev.getRawY());
			result = mGestureDetector.onTouchEvent(ev);
			// The detector runs first, so a fling that has just started an animation suppresses
			// the snap back below.
			if(!mAnimating) {
				Log.e(TAG, "KDS3393 mY = "+mY+" mCurrentTopPos = "+mCurrentTopPos);
				if(mY < mCurrentTopPos) {
					doReverse();
				}
				result = true;
			}
			break;
		default:
			ev.setLocation(ev.getRawX(), ev.getRawY());
			result = mGestureDetector.onTouchEvent(ev);
			break;
		}
		
		return result;
	}
	/**
	 * Clamps the fling distance to the room left in that direction, then either snaps straight to
	 * the end or schedules the first animation frame with a per-frame step.
	 */
	private void doFiling(boolean up, int length) {
		// Calculate how much distance and contents have to be scrolled
		int targetLength = length;
		int currentHeight = getHeight();
		int message = 0;
		if(up) {
			message = MSG_FLING_ANIMATE_UP;
			int movingLength = mHeight - currentHeight;
			if(targetLength > movingLength) {
				targetLength = movingLength;
			}
			mTargetPos = mCurrentTopPos-targetLength;
			if(mTargetPos < mMaxTopPos) {
				mTargetPos = mMaxTopPos;
			}
			Log.e(TAG, "KDS3393 mTargetLength = "+targetLength+" mMaxMovingLength = "+movingLength+" mTargetPos = "+mTargetPos);
			// Short or fully clamped flings, including one made while already fully open, jump
			// directly to the limit without animating.
			if(targetLength < 10) {
				mCurrentTopPos = mMaxTopPos;
				moveHandle(false);
				return;
			}
		} else {
			message = MSG_FLING_ANIMATE_DOWN;
			int movingLength = currentHeight-mMinHeight;
			if(targetLength > movingLength) {
				targetLength = movingLength;
			}
			mTargetPos = mCurrentTopPos+targetLength;
			if(mTargetPos > mY) {
				mTargetPos = mY;
			}
			if(targetLength < 10) {
				mCurrentTopPos = mY;
				moveHandle(true);
				return;
			}
		}
		mAnimating = true;

		final long now = SystemClock.uptimeMillis();
		mCurrentAnimationTime = (long) (now + ANIMATION_FRAME_DURATION);
		int MaxLength = mHeight-mMinHeight;
			// The duration is scaled by the share of the full travel being covered. For example,
			// with mHeight 800, mMinHeight 200, targetLength 300 and duration 2000, duration2 is
			// 1000 ms, which is 62.5 frames, so mOffset is 4.8 px per frame.
			float duration2 = mAnimationDuration / ((float)MaxLength / targetLength);
			if(duration2 > 0) {
				mOffset = targetLength / (duration2 / ANIMATION_FRAME_DURATION);
			} else {
				mOffset = targetLength;
			}
		Log.e(TAG, "KDS3393 doFiling "+up+" mOffset = "+mOffset+" duration = "+duration2+" mCurrentTopPos = "+mCurrentTopPos);
			mHandler.removeMessages(message);
			mHandler.sendMessageAtTime(mHandler.obtainMessage(message), mCurrentAnimationTime);
	}
	
	/**
	 * Returns a panel dragged below its resting line back up to mY; movingLength is positive
	 * because the panel is then shorter than mMinHeight.
	 */
	private void doReverse() {
		mAnimating = true;
		final long now = SystemClock.uptimeMillis();
		mCurrentAnimationTime = (long) (now + ANIMATION_FRAME_DURATION);
		int currentHeight = getHeight();
		int movingLength = mMinHeight - currentHeight;
		float duration = ONE_REVERSE_DURATION / ((float)mMinHeight/movingLength);
		mTargetPos = mY;
		mOffset = movingLength / (duration / ANIMATION_FRAME_DURATION);
		Log.e(TAG, "KDS3393 doReverse mOffset = "+mOffset+" mMinTopLength = "+mMinHeight+" currentHeight = "+currentHeight+" movingLength = "+movingLength+" duration = "+duration+" mCurrentTopPos = "+mCurrentTopPos);
		mHandler.removeMessages(MSG_REVERSE_ANIMATE);
		mHandler.sendMessageAtTime(mHandler.obtainMessage(MSG_REVERSE_ANIMATE), mCurrentAnimationTime);
	}
	
	/**
	 * Moves one step per frame until the target is passed, then clamps to the target and ends the
	 * animation.
	 */
	private void doAnimation(int msg) {
		if(mAnimating) {
			boolean redraw = false;
			if(msg == MSG_REVERSE_ANIMATE) {
				mCurrentTopPos-=mOffset;
				if(mCurrentTopPos < mTargetPos) {
					mCurrentTopPos = mTargetPos;
					moveHandle(false);
					mAnimating = false;
					return;
				}
			} else if(msg == MSG_FLING_ANIMATE_UP) {
				mCurrentTopPos-=mOffset;
				Log.e(TAG, "KDS3393 mCurrentTopPos = "+mCurrentTopPos+" mTargetPos = "+mTargetPos);
				if(mCurrentTopPos < mTargetPos) {
					mCurrentTopPos = mTargetPos;
					moveHandle(false);
					mAnimating = false;
					return;
				}
			}else if(msg == MSG_FLING_ANIMATE_DOWN){
				mCurrentTopPos+=mOffset;
				redraw = true;
				if(mCurrentTopPos > mTargetPos) {
					mCurrentTopPos = mTargetPos;
					moveHandle(true);
					mAnimating = false;
					return;
				}
			}
			// Integer division makes the step grow by a whole number each frame, for example
			// 600/100 = 6 px, so the motion accelerates.
			mOffset += (float)((mHeight - mMinHeight)/100);
			moveHandle(redraw);
			// Frames are timed from the previous scheduled time, not from the current time, so
			// handler delays do not add up.
			mCurrentAnimationTime = (long) (mCurrentAnimationTime+ANIMATION_FRAME_DURATION);
			mHandler.sendMessageAtTime(mHandler.obtainMessage(msg), mCurrentAnimationTime);
		}
	}

	/**
	 * Only the top changes; left, right and bottom stay as laid out, so the panel grows or shrinks
	 * from its top edge.
	 */
	private void moveHandle(boolean redraw) {
		int left = getLeft();
		int top = (int)mCurrentTopPos;
		int right = getRight();
		int bottom = getBottom();
		layout(left, top, right, bottom);
		if(redraw && mParentView != null)
			mParentView.invalidate();
	}
	@Override
	public void addAttribute(String qName, String value) {
		// x,y,name,path,height,width

		if (qName.equalsIgnoreCase("x")) {
			mX = TagUtils.getIntTag(qName, value, 0);
		} else if (qName.equalsIgnoreCase("y")) {
			mY = TagUtils.getIntTag(qName, value, 0);
		} else if (qName.equalsIgnoreCase("name")) {
			mName = TagUtils.getStringTag(qName, value);
		} else if (qName.equalsIgnoreCase("path")) {
			mPath = TagUtils.getPathTag(qName, value);
		} else if (qName.equalsIgnoreCase("height")) {
			mHeight = TagUtils.getIntTag(qName, value, 0);
		} else if (qName.equalsIgnoreCase("width")) {
			mWidth = TagUtils.getIntTag(qName, value, 0);
		}
	}

	public String getPath() {
		return TagUtils.getFullPath(mPath);
	}

	@Override
	public void onReady() {
	}

	@Override
	public void onSelect() {

		final String path = TagUtils.getFullPath(mPath);
		if (path != null && !TextUtils.isEmpty(path)) {
			ImageDownloader.download(path, mImageLayout, 3, true);
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onDestroy() {
		mImageLayout.setBackgroundDrawable(null);
	}

	@Override
	public void setSize(Size size) {
		mWidth = size.Width;
		mHeight = size.Height;
	}

	@Override
	public float getActionX() {
		return mX;
	}

	@Override
	public float getActionY() {
		return mY;
	}

	@Override
	public int getActionWidth() {
		return mWidth;
	}

	@Override
	public int getActionHeight() {
		return mHeight;
	}

	@Override
	public int getValue(int key) {

		int value = 0;
		return value;
	}

	@Override
	public void setActionAnimation(ActionAnimation actionAnimation) {
	}

	@Override
	public void setHideAnimation(ActionAnimation hideAnimation) {
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if(mMaxTopPos <= 0) {
			mMaxTopPos = getBottom()-mHeight;
			mMinHeight = (int)Math.abs(getBottom()-mY);
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * Forwards the three animation messages to doAnimation on the thread that created this view.
	 */
	private class SlidingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FLING_ANIMATE_UP:
			case MSG_FLING_ANIMATE_DOWN:
			case MSG_REVERSE_ANIMATE:
				doAnimation(msg.what);
				break;
			default:
				break;
			}
		}
	}
}
