/*
 * Builds Android view animations from a tag-style description. Simple from/to values arrive
 * through addAttribute or the setAll_* setters, and keyframe tracks are built by calling
 * makeKeyframe and then makeFrame for each point of that track. getAnimation turns all of this
 * into one AnimationSet: one child per simple attribute, all sharing the delay, duration and
 * repeat settings applied by setEffect, plus one or more timed children per keyframe track. A lone
 * opacity track is handled differently: a java.util.Timer restarts per-segment AlphaAnimations on
 * the view once per cycle instead of adding them to the set.
 */
package com.telsazo.viewer.action_animation;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.telsazo.utils.Utils;
import com.telsazo.utils.makeaction.tag.Book;
import com.telsazo.utils.makeaction.tag.TagUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ActionAnimation extends Animation
{

	private static final String TAG = "ActionAnimation";

	/**
	 * A value of -1 means "not set"; getAnimation adds an alpha, scale or rotation child only when
	 * the first value of the pair is 0 or more.
	 */
	private int mAlpha1 = -1;
	private int mAlpha2 = -1;

	/**
	 * These start at -1, but translation is controlled by bUseTranslate, not by these sentinels.
	 */
	private float mX1 = -1;
	private float mX2 = -1;
	private float mY1 = -1;
	private float mY2 = -1;

	/**
	 * Both are in seconds; setEffect converts them to milliseconds.
	 */
	private float mDelay = 0;
	private float mDuration = 0;

	private String mEase = null;

	public int mRepeatCount = 0;
	private boolean mAutoReverse = false;

	private boolean mFlipRight = false;
	private boolean mFlipLeft = true;
	private boolean mCurlUp = false;
	private boolean mCurlDown = false;

	private int mW1 = -1;
	private int mW2 = -1;

	private int mh1 = -1;
	private int mh2 = -1;

	private float mSx1 = -1;
	private float mSx2 = -1;

	private float mSy1 = -1;
	private float mSy2 = -1;

	private float mSz1 = -1;
	private float mSz2 = -1;

	private float mR1 = -1;
	private float mR2 = -1;

	private float mRx = -1;
	private float mRy = -1;
	private float mRz = -1;

	/**
	 * Set only by the x1/x2/y1/y2 attributes; when true, getAnimation adds a TranslateAnimation
	 * child.
	 */
	private boolean bUseTranslate = false;
	
	/**
	 * makeFrame always appends to the last entry, so each track's frames must be added right after
	 * its makeKeyframe call.
	 */
	private  ArrayList<ActionKeyframe> mKeyFrameList = new ArrayList<ActionKeyframe>();
	
	int mOpacityRepeatCount = 0;
	
	/**
	 * Handler() binds to the looper of the thread that creates this object, so construction must
	 * happen on a thread with a Looper; timer tasks post view work through it.
	 */
	Handler mOpacityHandler = new Handler();

    /**
     * Names are matched case-insensitively, and unknown names are ignored. Values stay at their
     * previous or default value until their attribute arrives.
     */
    public void addAttribute(String name, String value) {
        if ( name.equalsIgnoreCase("alpha1") ) {
            mAlpha1 = (int) Utils.parseFloat(value);
        }
        else if ( name.equalsIgnoreCase("alpha2") ) {
            mAlpha2 = (int) Utils.parseFloat(value);
        }
        else if ( name.equalsIgnoreCase("x1") ) {
            // Coordinates are truncated to whole numbers even though the fields are floats, so
            // "12.7" is stored as 12.
            mX1 = (int) Utils.parseFloat(value);
            bUseTranslate = true;
        }
        else if ( name.equalsIgnoreCase("x2") ) {
            mX2 = (int) Utils.parseFloat(value);
            bUseTranslate = true;
        }
        else if ( name.equalsIgnoreCase("y1") ) {
            mY1 = (int) Utils.parseFloat(value);
            bUseTranslate = true;
        }
        else if ( name.equalsIgnoreCase("y2") ) {
            mY2 = (int) Utils.parseFloat(value);
            bUseTranslate = true;
        }
        else if ( name.equalsIgnoreCase("delay") ) {
            mDelay = Utils.parseFloat(value);
        }
        else if ( name.equalsIgnoreCase("duration") ) {
            mDuration = Utils.parseFloat(value);
        }
        else if ( name.equalsIgnoreCase("ease") ) {
            mEase = value;
        }
        else if ( name.equalsIgnoreCase("repeatCount") ) {
            mRepeatCount = Utils.parseInt(value, 0);
        }
        else if ( name.equalsIgnoreCase("autoreverse") ) {
            mAutoReverse = TagUtils.getBooleanTag(name, value);
        }
        else if ( name.equalsIgnoreCase("w1") ) {
            mW1 = Utils.parseInt(value, 0);
        }
        else if ( name.equalsIgnoreCase("w2") ) {
            mW2 = Utils.parseInt(value, 0);
        }
        else if ( name.equalsIgnoreCase("h1") ) {
            mh1 = Utils.parseInt(value, 0);
        }
        else if ( name.equalsIgnoreCase("h2") ) {
            mh2 = Utils.parseInt(value, 0);
        }
        else if ( name.equalsIgnoreCase("sx1") ) {
            mSx1 = Utils.parseFloat(value);
        }
        else if ( name.equalsIgnoreCase("sx2") ) {
            mSx2 = Utils.parseFloat(value);
        }
        else if ( name.equalsIgnoreCase("sy1") ) {
            mSy1 = Utils.parseFloat(value);
        }
        else if ( name.equalsIgnoreCase("sy2") ) {
            mSy2 = Utils.parseFloat(value);
        }
        else if ( name.equalsIgnoreCase("sz1") ) {
            mSz1 = Utils.parseFloat(value);
        }
        else if ( name.equalsIgnoreCase("sz2") ) {
            // Float.parseFloat throws NumberFormatException on malformed or null text.
            mSz2 = Float.parseFloat(value);
        }
        else if ( name.equalsIgnoreCase("r1") ) {
            mR1 = Utils.parseFloat(value);
        }
        else if ( name.equalsIgnoreCase("r2") ) {
            mR2 = Utils.parseFloat(value);
        }
        else if ( name.equalsIgnoreCase("rx") ) {
            mRx = Utils.parseFloat(value);
        }
        else if ( name.equalsIgnoreCase("ry") ) {
            mRy = Utils.parseFloat(value);
        }
        else if ( name.equalsIgnoreCase("rz") ) {
            mRz = Utils.parseFloat(value);
        }
        else if ( name.equalsIgnoreCase("flipRight") ) {
            mFlipRight = TagUtils.getBooleanTag(name, value);
        }
        else if ( name.equalsIgnoreCase("flipLeft") ) {
            mFlipLeft = TagUtils.getBooleanTag(name, value);
        }
        else if ( name.equalsIgnoreCase("curlUp") ) {
            mCurlUp = TagUtils.getBooleanTag(name, value);
        }
        else if ( name.equalsIgnoreCase("curlDown") ) {
            mCurlDown = TagUtils.getBooleanTag(name, value);
        }

    }

	public ActionAnimation(Context context)
	{

	}

	/**
	 * Writes the positions directly but leaves bUseTranslate unchanged. A TranslateAnimation is
	 * therefore added only if an x/y attribute has also come through addAttribute.
	 */
	public void setAll_1(int X1, int X2, int Y1, int Y2)
	{
		mX1 = X1;
		mX2 = X2;

		mY1 = Y1;
		mY2 = Y2;
	}

	public void setAll_2(int W1, int W2)
	{
		mW1 = W1;
		mW2 = W2;
	}

	public void setAll_3(int h1, int h2)
	{
		mh1 = h1;
		mh2 = h2;
	}

	public void setAll_4(int Sx1, int Sx2)
	{
		mSx1 = Sx1;
		mSx2 = Sx2;
	}

	public void setAll_5(int Sy1, int Sy2)
	{
		mSy1 = Sy1;
		mSy2 = Sy2;
	}

	public void setAll_6(int Sz1, int Sz2)
	{
		mSz1 = Sz1;
		mSz2 = Sz2;
	}

	public void setAll_7(int R1, int R2)
	{
		mR1 = R1;
		mR2 = R2;
	}

	public void setAll_8(int Rx, int Ry, int Rz)
	{
		mRx = Rx;
		mRy = Ry;
		mRz = Rz;
	}
	
	/**
	 * Starts a new track; the following makeFrame calls fill it. The name chooses the branch taken
	 * in getAnimation, such as "opacity" or "transform.rotation.z".
	 */
	public void makeKeyframe(String name, boolean removedOnCompletion, float autoreserver, int repeatCount)
	{
		ActionKeyframe newKeyFrame = new ActionKeyframe();
		newKeyFrame.mName = name;
		newKeyFrame.mRemovedOnCompletion = removedOnCompletion;
		newKeyFrame.mRepeatCount = repeatCount;
		
		mKeyFrameList.add(newKeyFrame);
	}
	
	public void makeFrame(float time, float value)
	{
		// Needs a prior makeKeyframe call. With an empty list, get(-1) throws
		// IndexOutOfBoundsException.
		ActionKeyframe Keyframe = mKeyFrameList.get(mKeyFrameList.size() - 1);
		if( Keyframe != null)
		{
			Frame SubFrame = new Frame();
			SubFrame.mTime = time;
			SubFrame.mValue = value;
			
			// For scale tracks, a frame whose value equals the previous one replaces it. Adding
			// (0s,1), (0.5s,1), (1s,1.2) therefore leaves (0.5s,1), (1s,1.2).
			if( Keyframe.mName.equalsIgnoreCase("transform.scale") ) //Exception Rule
			{
				if( Keyframe.mFrameList.size() > 0)
				{
					Frame BeforeFrame = Keyframe.mFrameList.get(Keyframe.mFrameList.size() - 1);
					if( BeforeFrame.mValue == SubFrame.mValue ) //Same Value ..then remove
					{
						Keyframe.mFrameList.remove(BeforeFrame);
					}
				}
			}

			Keyframe.mFrameList.add(SubFrame);
		}
		
	}
	
	
	public float getX1()
	{
		return mX1;
	}

	public float getX2()
	{
		return mX2;
	}

	public float getY1()
	{
		return mY1;
	}

	public float getY2()
	{
		return mY2;
	}

	public float getDelay()
	{
		return mDelay;
	}

	public float getActionDuration()
	{
		return mDuration;
	}

	public String getEase()
	{
		return mEase;
	}

	/**
	 * Takes whole seconds, so a delay of 2 becomes a 2000 ms start offset. The repeat mode is set
	 * only when the repeat count is positive.
	 */
	public void setEffect(Animation ani, long delay, long duration, int repeatCount, boolean autoReverse)
	{
		ani.setStartOffset(delay * 1000);
		ani.setDuration(duration * 1000);

		if ( repeatCount > 0 )
		{
			ani.setRepeatCount(repeatCount);

			if ( autoReverse == true )
				ani.setRepeatMode(Animation.REVERSE);
			else
				ani.setRepeatMode(Animation.RESTART);
		}
	}

	public void setEffect(Animation ani)
	{

		// The delay is scaled by 1000 when Book.main_version is above 4, otherwise by 100. A delay
		// of 0.5 therefore gives a 500 ms or a 50 ms offset.
		if( Book.main_version > 4 )
			ani.setStartOffset((long) (mDelay  * 1000));
		else
			ani.setStartOffset((long) (mDelay  * 100));
		
		ani.setDuration((long) (mDuration * 1000));

		// With no repeats, the platform's default repeat mode is left in place; autoreverse
		// matters only when repeatCount > 0.
		if ( mRepeatCount > 0 )
		{
			ani.setRepeatCount(mRepeatCount);

			if ( mAutoReverse == true )
				ani.setRepeatMode(Animation.REVERSE);
			else
				ani.setRepeatMode(Animation.RESTART);
		}
	}

	/**
	 * Combines the simple attribute children with the keyframe-track children. For a single-track
	 * opacity description, it also starts the opacity timer and sets the view's alpha as side
	 * effects. width and height are used as pivot sizes for the rotation tracks.
	 */
	public Animation getAnimation(final View view, int width, int height)
	{
		// false lets every child keep its own interpolator, which the per-segment linear and
		// RotateInterpolator choices depend on.
		final AnimationSet set = new AnimationSet(false);
		
		if ( mAlpha1 >= 0 )
		{
			// The alpha values are ints, so only whole values such as 0 and 1 reach the animation.
			AlphaAnimation aa = new AlphaAnimation(mAlpha1, mAlpha2);
			setEffect(aa);
			set.addAnimation(aa);
		}

		if ( mSx1 >= 0 )
		{
			// Only sx1/sx2 are used, for both axes, so scaling is uniform about the view centre.
			ScaleAnimation sx = new ScaleAnimation(mSx1, mSx2, mSx1, mSx2, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			setEffect(sx);
			set.addAnimation(sx);
		}

		if ( mR1 >= 0 )
		{
			RotateAnimation ra = new RotateAnimation(mR1, mR2, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			setEffect(ra);

			set.addAnimation(ra);
		}

		if ( bUseTranslate )
		{
			// Moves from an offset of (x1-x2, y1-y2) back to the laid-out position. For x1=10 and
			// x2=50, the view starts 40 px left and slides to 0.
			TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, mX1 - mX2, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, mY1 - mY2, Animation.ABSOLUTE, 0);

			setEffect(ta);

			set.addAnimation(ta);
		}
			

		// Receives the repeat count of a rotation.z track and decides below whether the whole set
		// is restarted after it ends.
		int PreviousFrameLen = 0;
		if ( mKeyFrameList != null )
		{
			
			for (final ActionKeyframe subFrame : mKeyFrameList)
			{
				if( subFrame.mName.equalsIgnoreCase("opacity"))
				{
					// When opacity is the only track, it runs through the timer path in
					// setOpacityAnimation and adds nothing to the set.
					if( mKeyFrameList.size() == 1)
						setOpacityAnimation(subFrame.mFrameList, view, subFrame.mRepeatCount);
					else
					{
						int len = subFrame.mFrameList.size();
						if( len > 0)
						{
							// With other tracks present, only a 3-frame opacity track has an
							// effect. The view jumps to the first value now and, using a posted
							// delay, to the last value at the last frame's time.
							if( len == 3)
							{
								view.setAlpha(subFrame.mFrameList.get(0).mValue);
								final float value = subFrame.mFrameList.get(len - 1).mValue;
								view.postDelayed(new Runnable() {
									@Override
									public void run() {
										view.setAlpha(value);
									}
								}, (long)(subFrame.mFrameList.get(len - 1).mTime*1000));
							}
					
						}
					}
				}
				else if( subFrame.mName.equalsIgnoreCase("transform.translation.x"))
				{

					int len = subFrame.mFrameList.size();
					// Each adjacent pair of frames becomes a linear slide by the difference of
					// their values. The set composes every child, and finished segments hold their
					// shift, so the deltas add up. For values 0, 100, 50 at 0, 1 and 2 s, the view
					// moves +100 during the first second and -50 during the next.
					for (int loop = 0; loop < len - 1; loop++)
					{
						Frame currFrame = subFrame.mFrameList.get(loop);
						Frame nextFrame = subFrame.mFrameList.get(loop+1);
						
						long Duration = (long) (nextFrame.mTime*1000 - currFrame.mTime*1000);
						long StartTime = (long) (currFrame.mTime*1000);
						TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, 0, 
								Animation.ABSOLUTE, nextFrame.mValue - currFrame.mValue, 
								Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
						ta.setInterpolator(new LinearInterpolator());
						ta.setRepeatCount(0);
						ta.setStartOffset(StartTime);
		                ta.setDuration(Duration);
						ta.setFillAfter(true);
						set.addAnimation(ta);
					}
	
				}

				else if( subFrame.mName.equalsIgnoreCase("transform.translation.y"))
				{
					int len = subFrame.mFrameList.size();
					// The last frame's time is the track's total length. An empty frame list makes
					// get(-1) throw.
					float TotalFrameLen = subFrame.mFrameList.get(len-1).mTime;
					for (int loop = 0; loop < len - 1; loop++)
					{
						Frame currFrame = subFrame.mFrameList.get(loop);
						Frame nextFrame = subFrame.mFrameList.get(loop+1);
					
						TranslateAnimation ta = new TranslateAnimation(Animation.ABSOLUTE, 0, 
								Animation.ABSOLUTE, 0,
								Animation.ABSOLUTE, currFrame.mValue, Animation.ABSOLUTE, nextFrame.mValue);
						
						// Each segment's duration runs to the end of the track, and the
						// interpolator finishes the motion in the first 1/(segments - index) of
						// it. With evenly spaced times 0, 1, 2, 3, segment 1 lasts 2000 ms but
						// completes in 1000 ms, then holds.
						ta.setInterpolator(new RotateInterpolator(len - 1, loop));
						ta.setRepeatCount(subFrame.mRepeatCount);
						ta.setStartOffset((long)(currFrame.mTime * 1000));
		                // The times are scaled to ms before the cast, so fractional seconds
		                // survive. A span of 2.5 s becomes 2500 ms, and a 0.6 s start offset 600.
		                ta.setDuration((long)((TotalFrameLen-currFrame.mTime) * 1000));
		                
						ta.setFillAfter(true);
						set.addAnimation(ta);
					}
				}
				else if( subFrame.mName.equalsIgnoreCase("transform.translation.z"))
				{
					
				}
				else if( subFrame.mName.equalsIgnoreCase("transform.rotation.x"))
				{
					int len = subFrame.mFrameList.size();
					float TotalFrameLen = subFrame.mFrameList.get(len-1).mTime;
					for (int loop = 0; loop < len - 1; loop++)
					{
						Frame currFrame = subFrame.mFrameList.get(loop);
						Frame nextFrame = subFrame.mFrameList.get(loop+1);
						
						// Frame values are in radians and converted to degrees. The pivot is half
						// the given width and height.
						Rotate3dAnimation ra = new Rotate3dAnimation((float)Math.toDegrees(currFrame.mValue), 
								   (float)Math.toDegrees(nextFrame.mValue), 
								   Utils.divide(width,2.0f), Utils.divide(height,2.0f), 0.0f, false);
						
						ra.setInterpolator(new RotateInterpolator(len - 1, loop));
						ra.setRepeatCount(subFrame.mRepeatCount);
						ra.setStartOffset((long)(currFrame.mTime * 1000));
		                ra.setDuration((long)((TotalFrameLen-currFrame.mTime) * 1000));
		                
						ra.setFillAfter(true);
						set.addAnimation(ra);
					}
					
				}
				else if( subFrame.mName.equalsIgnoreCase("transform.rotation.y"))
				{
					int len = subFrame.mFrameList.size();
					float TotalFrameLen = subFrame.mFrameList.get(len-1).mTime;
					for (int loop = 0; loop < len - 1; loop++)
					{
						Frame currFrame = subFrame.mFrameList.get(loop);
						Frame nextFrame = subFrame.mFrameList.get(loop+1);

						Rotate3dAnimation ra = new Rotate3dAnimation((float)Math.toDegrees(currFrame.mValue), 
								   (float)Math.toDegrees(nextFrame.mValue), 
								   Utils.divide(width,2.0f), Utils.divide(height,2.0f), 0.0f, false);
						
						ra.setInterpolator(new RotateInterpolator(len - 1, loop));
						ra.setRepeatCount(subFrame.mRepeatCount);
						ra.setStartOffset((long)(currFrame.mTime * 1000));
		                ra.setDuration((long)((TotalFrameLen-currFrame.mTime) * 1000));
		                
						ra.setFillAfter(true);
						set.addAnimation(ra);
					}
					
				}
				else if( subFrame.mName.equalsIgnoreCase("transform.rotation.z"))
				{
					int len = subFrame.mFrameList.size();
					float TotalFrameLen = subFrame.mFrameList.get(len-1).mTime;
					for (int loop = 0; loop < len - 1; loop++)
					{
						Frame currFrame = subFrame.mFrameList.get(loop);
						Frame nextFrame = subFrame.mFrameList.get(loop+1);
						long Duration = (long) (nextFrame.mTime*1000 - currFrame.mTime*1000);
						long StartTime = (long) (currFrame.mTime*1000);
						
						// Rotates by the angle difference between adjacent frames about the view
						// centre. Like translation.x, the finished segments keep their angle, so
						// the rotations accumulate.
						RotateAnimation ra = new RotateAnimation((float)0, (float)Math.toDegrees(nextFrame.mValue)-(float)Math.toDegrees(currFrame.mValue), 
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						
						ra.setInterpolator(new LinearInterpolator());
						ra.setRepeatCount(0);
						ra.setStartOffset(StartTime);
		                ra.setDuration(Duration);
		                
						ra.setFillAfter(true);
						// Resolves the relative pivot against the passed size rather than waiting
						// for the view to initialise it.
						ra.initialize(width, height, 0, 0);
						set.addAnimation(ra);
						
						// Recorded only when the track has at least two frames.
						PreviousFrameLen = subFrame.mRepeatCount;
					}
				}
				else if( subFrame.mName.equalsIgnoreCase("transform.scale"))
				{
					int len = subFrame.mFrameList.size();
					float TotalFrameLen = subFrame.mFrameList.get(len-1).mTime;
					// Stops at len-2, so the final pair of frames produces no child. With frames
					// (0s,1), (0.5s,1.2), (1s,1), only the 1→1.2 segment is built.
					for (int loop = 0; loop < len  -2; loop++)
					{
						Frame currFrame = subFrame.mFrameList.get(loop);
						Frame nextFrame = subFrame.mFrameList.get(loop+1);
						
						ScaleAnimation ra = new ScaleAnimation(currFrame.mValue, nextFrame.mValue, 
								   currFrame.mValue, nextFrame.mValue,
					 			   Animation.RELATIVE_TO_SELF, 0.5f,
					 			   Animation.RELATIVE_TO_SELF, 0.5f);
						ra.setFillAfter(true);
						ra.setRepeatCount(subFrame.mRepeatCount);
						ra.setRepeatMode(Animation.RESTART);
						ra.setStartOffset((long) (currFrame.mTime  * 1000));
		                // The duration runs to the track end minus 100 ms. In the example above,
		                // the duration is 1000-100 = 900 ms.
		                ra.setDuration((long) ((TotalFrameLen-currFrame.mTime) * 1000) - 100);
						
						set.addAnimation(ra);
						
					}

				}
				else
				{
					
				}
			}
		}
		
		// Keeps the final composed transformation on the view after the set ends.
		set.setFillAfter(true);
		
		
		// For a rotation.z repeat count of N, the listener restarts the whole set until N end
		// events have been counted, so it plays N times in total.
		if( PreviousFrameLen > 0)
		{
			final int maxRepeatCount = PreviousFrameLen;
			set.setAnimationListener(new AnimationListener() {
				int current = 0;
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					current++;
					Log.e(TAG, "KDS3393 maxRepeatCount = " + maxRepeatCount + " current = " + current);
					if( maxRepeatCount > current)
					{
						Log.e(TAG, "KDS3393 SetListener");
						// Reattaches the same listener so that its counter keeps running across
						// restarts.
						animation.setAnimationListener(this);
						view.startAnimation(animation);
					}
				}
			});
		}

		return set;
	}
	
	/**
	 * Compresses a segment's change into its own time slot, while the animation's duration spans
	 * to the end of the track.
	 */
	private class RotateInterpolator implements Interpolator
	{
		private int mMaxCount = 0;
		private int mCurrent = 0;
		
		private boolean mLog = false;

		public RotateInterpolator(int maxCount, int current)
		{
			mMaxCount = maxCount;
			mCurrent = current;
		}

		public RotateInterpolator(int maxCount, int current, boolean bLog)
		{
			this(maxCount, current);

			mLog = bLog;
		}
		
		public float getInterpolation(float input)
		{

			float del = 1.0f / (mMaxCount - mCurrent);
			// With mMaxCount segments and this segment's index mCurrent, the output climbs to 1 at
			// input 1/(mMaxCount-mCurrent) and holds at 1 after that. Example: 4 segments, segment
			// 1 gives del 1/3, and input 0.25 maps to (4-1)*0.25 = 0.75.
			if( input < del) // Before Case
			{
				return (mMaxCount-mCurrent)*input;
			}
			else
			{
				return 1;
			}
		}
	
		
	}
	
	/**
	 * 타이머 모드 애니메이션 --------------------------------------------------------------------------------------------------
	 * */
	
	public void stopOpacityTimer()
	{
		// Cancelling stops future cycles of the current opacity timer; nulling it lets the next
		// setOpacityAnimation create a fresh one.
		if( opacityTimer != null)
		{
			opacityTimer.cancel();
			opacityTimer = null;
		}
	}
	
	/**
	 * Starts one segment's AlphaAnimation on the view when its Timer fires.
	 */
	private class AnimationTimerTask extends TimerTask
	{
		View mView;
		Animation mAni;
		Frame mFrame;
		
		public AnimationTimerTask(Animation ani, View view, Frame frame)
		{
			mAni = ani;
			mView = view;
			mFrame = frame;
		}
		
		@Override
		public boolean cancel() 
		{
			// Cancelling this task also clears whatever animation is on the view.
			mView.clearAnimation();
			return super.cancel();
		}
		
		@Override
		public void run()
		{
			// TimerTask runs on the Timer's own thread, so the view call is posted to the
			// handler's looper.
			mOpacityHandler.post(new Runnable() {
				@Override
				public void run() {
					mView.startAnimation(mAni);
				}
			});
		}
	}

	/**
	 * Runs once per cycle period and schedules one timer per opacity segment, each at that
	 * segment's start time.
	 */
	private class MainAnimationTimerTask extends TimerTask
	{
		int RepeatCount = 0;
		View mView;
		ArrayList<AlphaAnimation> mAniArray;
		int MaxRepeatCount;
		ArrayList<Timer> mTimerlists = new ArrayList<Timer>();
		ArrayList<Frame> mFramelists;
		
		public MainAnimationTimerTask(ArrayList<AlphaAnimation> aniArray, ArrayList<Frame> framelist, View view,  int repeat)
		{
			mView = view;
			mAniArray = aniArray;
			MaxRepeatCount = repeat;
			mFramelists = framelist;
		}
		
		@Override
		public void run() {
			
			// RepeatCount is checked before it is incremented, so repeat = 2 allows three cycles;
			// the next tick then stops the outer timer.
			if( RepeatCount <= MaxRepeatCount) //cycle
			{
				// Drops the previous cycle's segment timers before scheduling the new ones.
				for (Timer it : mTimerlists) 
				{
					it.cancel();
				}
				mTimerlists.clear();
				
				// The per-segment timers are created 5 ms later in a runnable posted to the view.
				mView.postDelayed(new Runnable() {
					@Override
					public void run() {
						for (int loop = 0; loop < mAniArray.size(); loop++)
						{
							Timer AnitTimer = new Timer();
							AnimationTimerTask AniTask = new AnimationTimerTask(mAniArray.get(loop), mView, mFramelists.get(loop));
							AnitTimer.schedule(AniTask, (long)(mFramelists.get(loop).mTime*1000));
							mTimerlists.add(AnitTimer);
						}
						
						// The count advances only when the posted runnable runs, not when this
						// tick runs.
						RepeatCount++;
					}}, 5);
			}
			else
			{
				// Stops the cycle timer itself; this object's opacityTimer field keeps its
				// reference.
				opacityTimer.cancel();
			}

		}
		
	}
	private Timer opacityTimer;
	
	/**
	 * Needs at least two frames. With fewer, nextFrame stays null and the schedule call throws;
	 * the last frame's time must also be above 0, because Timer rejects a period of 0.
	 */
	private void setOpacityAnimation(ArrayList<Frame> framelist, View view, int repeat)
	{
		Frame nextFrame = null;
		int len = framelist.size();
		ArrayList<AlphaAnimation> AlphaAni = new ArrayList<AlphaAnimation>();
		for (int loop = 0; loop < len - 1; loop++)
		{
			Frame currFrame = framelist.get(loop);
			nextFrame = framelist.get(loop+1);
			
			// Segment length in ms. Frames at 0.2 s and 0.7 s give 500 ms.
			long Duration = (long) (nextFrame.mTime*1000 - currFrame.mTime*1000);
			AlphaAnimation aa = new AlphaAnimation(currFrame.mValue, nextFrame.mValue);
			aa.setFillEnabled(true);
			aa.setZAdjustment(Animation.ZORDER_TOP);
			aa.setDuration(Duration);
			aa.setFillAfter(true);
			AlphaAni.add(aa);
		}
		
		MainAnimationTimerTask MainTask = new MainAnimationTimerTask(AlphaAni, framelist, view, repeat);

		// Ensures that only one cycle timer per instance drives the opacity track.
		stopOpacityTimer();
		opacityTimer = new Timer();
		// The first cycle starts after 1 ms, and each later cycle starts one full track length
		// later.
		opacityTimer.schedule(MainTask, 1, (long)(nextFrame.mTime*1000));

	}

	/**
	 * One named track of timed values. Only mName, mRepeatCount and mFrameList are read by
	 * getAnimation.
	 */
	private class ActionKeyframe
	{
		public String mName = null;
		public boolean mRemovedOnCompletion = false;
		public boolean mAutoreserve = false;
		public int mRepeatCount = 0;
		
		public ArrayList<Frame> mFrameList = new ArrayList<Frame>();	
	}
	
	/**
	 * Time is in seconds. Values are in track units: alpha, pixels, radians or scale factor.
	 */
	private class Frame 
	{
		public float mTime = 0;
		public float mValue = 1;
	}
}
