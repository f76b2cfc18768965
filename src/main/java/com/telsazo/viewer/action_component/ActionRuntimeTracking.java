/*
 * Scrubs through a numbered image sequence by dragging. The path is a format pattern filled with
 * mBeginIndex + mViewPosition. onSelect loads frame mBeginIndex in a background task. During a
 * move, the finger must travel more than mSpeed pixels along the tracked axis (Y for "DIR_UD", X
 * otherwise) before the position steps by one, the new frame is decoded and shown, and the
 * replaced bitmap is recycled. onDestroy releases both drawables.
 */
package com.telsazo.viewer.action_component;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.telsazo.utils.Utils;
import com.telsazo.utils.makeaction.tag.TagUtils;
import com.telsazo.viewer.base.ActionWidget;

public class ActionRuntimeTracking extends ActionWidget{
	private static final String TAG = "ActionTracking";
	
	private int mBeginIndex	= 0;
	private int mNumOfImage = 0;
	/**
	 * Drag distance in pixels needed for one frame step; at 0, any movement at all steps.
	 */
	private int mSpeed		= 0;
	private String mDir		= null;
	private int mWidth		= 0;
	private int mHeight		= 0;
	private boolean mReverse	= false;
	private BitmapDrawable mBitmap;
	private BitmapDrawable mBeforeBitmap;
	/**
	 * Zero-based offset from mBeginIndex of the frame on screen.
	 */
	private int mViewPosition	= 0;
	
	/**
	 * Coordinate of the last step, not of the last event, so distance accumulates across small
	 * moves until a step happens.
	 */
	private float mPrevTouch	= 0;
	
	public ActionRuntimeTracking(Context context) {
		super(context);
		init();
	}
	
	protected void init()	{
	}
	
	public void addAttribute(String tag, String value) {
		super.addAttribute(tag, value);
		if(tag.equalsIgnoreCase("beginIndex")){
			mBeginIndex	= (int)Utils.parseFloat(value);
		}
		else if(tag.equalsIgnoreCase("numOfImage")){
			mNumOfImage = (int)Utils.parseFloat(value);
		}
		else if(tag.equalsIgnoreCase("speed")) {
			mSpeed = (int)Utils.parseFloat(value);
		}
		else if(tag.equalsIgnoreCase("dir")) {
			mDir = value;
		}
		else if(tag.equalsIgnoreCase("width")) {
			mWidth = (int)Utils.parseFloat(value);
		}
		else if(tag.equalsIgnoreCase("height")) {
			mHeight = (int)Utils.parseFloat(value);
		}
		else if(tag.equalsIgnoreCase("reverse")) {
			mReverse = TagUtils.getBooleanTag(tag, value);
		}
	}
	
	public boolean onTouchEvent(final MotionEvent event) {
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:{
				// vertical tracking compares against Y, horizontal against X
				if("DIR_UD".equalsIgnoreCase(mDir)) {
					mPrevTouch = event.getY();
				}
				else {
					mPrevTouch = event.getX();
				}
				break;
			}
			case MotionEvent.ACTION_MOVE:{
				
				// Like ACTION_DOWN, a missing dir falls back to horizontal tracking.
				if("DIR_UD".equalsIgnoreCase(mDir)) {
					if(Math.abs(mPrevTouch - event.getY()) > mSpeed) {
						// Dragging up advances and dragging down goes back. Below 0 the position
						// ends at 0 whether or not reverse is set.
						if(mPrevTouch > event.getY()) {
							mViewPosition++;
							// The bound is compared with mNumOfImage, since mViewPosition is
							// zero based and excludes mBeginIndex; with reverse the
							// index wraps to 0, otherwise it stays put.
							if(mViewPosition >= mNumOfImage) {
								if(mReverse) {
									mViewPosition = 0;
								}
								else {
									mViewPosition--;
								}
							}
						}
						else {
							mViewPosition--;
							if(mViewPosition < 0) {
								if(mReverse) {
									mViewPosition = 0;
								}
								else {
									mViewPosition++;
								}
							}
						}
						
						mBeforeBitmap = mBitmap;
						
						// The frame number is begin plus offset: with beginIndex 1 and offset 2,
						// the placeholder becomes 3, and the file is decoded on the UI thread.
						mBitmap = new BitmapDrawable(String.format(getPath(), mBeginIndex + mViewPosition));
						setImageDrawable(mBitmap);
						
						// The old bitmap is recycled only after the new drawable is set, so the
						// view is never left drawing a recycled bitmap.
						if(mBeforeBitmap != null && mBeforeBitmap.getBitmap() != null) {
							mBeforeBitmap.getBitmap().recycle();
							mBeforeBitmap = null;
						}
						
						mPrevTouch = event.getY();
					}
				}
				else {
					if(Math.abs(mPrevTouch - event.getX()) > mSpeed) {
						// Horizontal mode: dragging right advances. For example, with mSpeed 20,
						// down at x=100 and a move to x=125 steps once and sets mPrevTouch to 125.
						if(mPrevTouch < event.getX()) {
							mViewPosition++;
							if(mViewPosition >= mNumOfImage) {
								if(mReverse) {
									mViewPosition = 0;
								}
								else {
									mViewPosition--;
								}
							}
						}
						else {
							mViewPosition--;
							if(mViewPosition < 0) {
								if(mReverse) {
									mViewPosition = 0;
								}
								else {
									mViewPosition++;
								}
							}
						}
						
						mBeforeBitmap = mBitmap;
						
						mBitmap = new BitmapDrawable(String.format(getPath(), mBeginIndex + mViewPosition));
						setImageDrawable(mBitmap);
						
						if(mBeforeBitmap != null && mBeforeBitmap.getBitmap() != null) {
							mBeforeBitmap.getBitmap().recycle();
							mBeforeBitmap = null;
						}
						
						mPrevTouch = event.getX();
					}
					
				}
				break;
			}
			case MotionEvent.ACTION_UP:{
				
				break;
			}
		}
		return true;
	}
	
	public int getBeginImageNum() {
		return mBeginIndex;
	}
	
	public int getLastImageNum() {
		// Inclusive last frame number: beginIndex 1 with 10 images gives 10.
		return mNumOfImage + mBeginIndex - 1;
	}
	
	@Override
	public void onReady() {
	}
	
	@Override
	public void onSelect() {
		// Position 0 loads the first frame, number mBeginIndex.
		new ImageAsyncTask().execute(getPath(), 0);
	}
	
	@Override
	public void onDestroy() {
		setImageDrawable(null);
		
		if(mBitmap != null) {
			if(mBitmap.getBitmap() != null)
				mBitmap.getBitmap().recycle();
			mBitmap = null;
		}
		
		if(mBeforeBitmap != null) {
			if(mBeforeBitmap.getBitmap() != null)
				mBeforeBitmap.getBitmap().recycle();
			mBeforeBitmap = null;
		}
	}
	
	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}
	
	public void setVisibility(int visibility) {
		// The hide animation is attached only when the view really changes to a hidden state.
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
		Animation ani = getActionAnimation(this, 0, 0);
		if(ani != null)
			this.setAnimation(ani);
	}
	
	protected class ImageAsyncTask extends AsyncTask<Object, Object, BitmapDrawable>{
		private int mPosition = 0;
		
		@Override
		protected BitmapDrawable doInBackground(Object... value) {
			// The second argument is the offset added to mBeginIndex; the first is the format
			// pattern.
			mPosition = (Integer) value[1];
			
			return new BitmapDrawable(String.format((String)value[0], mBeginIndex + mPosition));
		}
		
		@Override
		protected void onPostExecute(BitmapDrawable result) {
			if ( result != null ) {
				// The first frame is shown without being stored in mBitmap, which is first set by
				// a drag step.
				ActionRuntimeTracking.this.setImageDrawable(result);
			}
		}
	}
}
