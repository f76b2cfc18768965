/*
 * Swaps among a numbered series of images while the user drags across the widget. onSelect sizes
 * mImages with nulls and starts one background load per index; each load fills its own slot, and
 * slot 0 is also shown as it arrives. onTouchEvent moves one image each time the drag passes
 * mSpeed pixels along the axis set by dir. onDestroy recycles the loaded bitmaps and nulls the
 * list, which late loads then skip.
 */
package com.telsazo.viewer.action_component;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;

import com.telsazo.utils.Utils;
import com.telsazo.utils.debug.MSLog;
import com.telsazo.utils.makeaction.tag.TagUtils;
import com.telsazo.viewer.base.ActionWidget;

import java.util.ArrayList;

public class ActionTracking extends ActionWidget {

    private static final String TAG = "ActionTracking";

    /**
     * params[0] is a format pattern and params[1] a position; the file number is mBeginIndex plus
     * the position, so a "%d" pattern with begin 5 and position 2 loads number 7.
     */
    protected class ImageAsyncTask extends AsyncTask<Object, Object, BitmapDrawable> {
        private int mPosition = 0;

        @Override
        protected BitmapDrawable doInBackground(Object... params) {
            mPosition = (Integer) params[1];

            BitmapDrawable bitmap = null;

            try {
                // A failed load is logged and leaves null in that slot.
                bitmap = new BitmapDrawable(String.format((String) params[0], mBeginIndex + mPosition));
            } catch (Exception e) {
                MSLog.e(TAG, e);
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(BitmapDrawable bitmap) {
            // mImages is null after onDestroy, so results that arrive later are dropped.
            if (mImages != null) {
                mImages.set(mPosition, bitmap);
                if (mPosition == 0) {
                    setImageDrawable(bitmap);
                }
            }
        }
    }

    public ActionTracking(Context context) {
        super(context);
        init();
    }
    @Override
    protected void init() {
    }

    private int         mBeginIndex     = 0;
    private int         mNumOfImage     = 0;
    /**
     * Drag distance in pixels that has to be passed before the image changes.
     */
    private int         mSpeed          = 0;
    private String      mDir            = null;
    private int         mWidth          = 0;
    private int         mHeight         = 0;
    private boolean     mReverse        = false;

    /**
     * ActionTracking을 위한 이미지 목록
     */
    private ArrayList<BitmapDrawable> mImages = null;

    /**
     * ActionTracking을 위한 현재 상태 저장
     */
    private int mViewPosition = 0;
    /**
     * Coordinate of the touch-down or of the last image change, used to measure the next step.
     */
    private float mPrevTouch = 0;

    @Override
    public void addAttribute(String name, String value) {
        super.addAttribute(name, value);

		// Each numeric value is read through Utils.parseFloat and truncated to an int.
		if (name.equalsIgnoreCase("beginIndex")) {
			mBeginIndex = (int) Utils.parseFloat(value);
        } else if(name.equalsIgnoreCase("numOfImage")) {
			mNumOfImage = (int) Utils.parseFloat(value);
        } else if(name.equalsIgnoreCase("speed")) {
			mSpeed = (int) Utils.parseFloat(value);
        } else if(name.equalsIgnoreCase("dir")) {
            mDir = value;
        } else if(name.equalsIgnoreCase("width")) {
			mWidth = (int) Utils.parseFloat(value);
        } else if(name.equalsIgnoreCase("height")) {
			mHeight = (int) Utils.parseFloat(value);
        } else if (name.equalsIgnoreCase("reverse")) {
			mReverse = TagUtils.getBooleanTag(name, value);
        }
    }

    /**
     * 드래그 거리가 mSpeed를 넘을 때마다 다음/이전 이미지로 바꾼다.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Always returns true so that move events keep arriving after ACTION_DOWN.
        switch (event.getAction()) {

        case MotionEvent.ACTION_DOWN:
            // A null mDir is safe here, since the call is made on the literal, as on ACTION_MOVE.
            if("DIR_UD".equalsIgnoreCase(mDir))
            {
                mPrevTouch = event.getY();
            }
            else
            {
                mPrevTouch = event.getX();
            }
            break;
            
        case MotionEvent.ACTION_MOVE:
            if("DIR_UD".equalsIgnoreCase(mDir))
            {
                // The distance has to exceed mSpeed strictly: with speed 20, a move from y 100 to
                // y 75 steps forward once and sets the reference to 75.
                if(Math.abs(mPrevTouch-event.getY()) > mSpeed){
                    // In vertical mode, moving up (smaller y) goes forward.
                    if(mPrevTouch > event.getY()){
                        mViewPosition++;
                        // Past the last image, reverse wraps to 0; otherwise the position stays on
                        // the last image.
                        if(mViewPosition >= mImages.size()){
                            if(mReverse){
                                mViewPosition=0;
                            } else {
                                mViewPosition--;
                            }
                        }
                    } else {
                        mViewPosition--;
                        // Below 0, both branches end at position 0.
                        if(mViewPosition < 0){
                            if(mReverse){
                                mViewPosition=0;
                            } else {
                                mViewPosition++;
                            }
                        }
                    }

                    setImageDrawable(mImages.get(mViewPosition));
                    // The reference moves only after a step, so slow drags add up until they pass
                    // the threshold.
                    mPrevTouch = event.getY();
                }
            }
            else
            {
                if(Math.abs(mPrevTouch-event.getX()) > mSpeed){
                    // In horizontal mode, moving right (larger x) goes forward.
                    if(mPrevTouch < event.getX()){
                        mViewPosition++;
                        if(mViewPosition >= mImages.size()){
                            if(mReverse){
                                mViewPosition=0;
                            } else {
                                mViewPosition--;
                            }
                        }
                    } else {
                        mViewPosition--;
                        if(mViewPosition < 0){
                            if(mReverse){
                                mViewPosition=0;
                            } else {
                                mViewPosition++;
                            }
                        }
                    }

                    setImageDrawable(mImages.get(mViewPosition));
                    mPrevTouch = event.getX();
                }
            }
            break;

        case MotionEvent.ACTION_UP:
            
            break;
        }
            
        return true;
    }

    public int getBeginImageNum() {
        return mBeginIndex;
    }

    public int getLastImageNum() {
        // With begin 5 and 10 images, the last number is 14.
        return mNumOfImage + mBeginIndex -1;
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onSelect() {

        // The nulls let each task set its own index whatever order the loads finish in.
        mImages = new ArrayList<BitmapDrawable>();

        for(int loop = 0; loop < mNumOfImage; loop++){
            mImages.add(null);
        }

        // With an empty path nothing is loaded and every slot stays null.
        if (!TextUtils.isEmpty(getPath())) {
            for(int loop = 0; loop < mNumOfImage; loop++){
                new ImageAsyncTask().execute( getPath(), loop);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Clears the shown drawable before its bitmap may be recycled below.
        setImageDrawable(null);

        if (mImages != null) {
            for (BitmapDrawable bd : mImages) {
                if (bd != null && bd.getBitmap() != null) {
                    bd.getBitmap().recycle();
                }
            }
            mImages.clear();
            mImages = null;
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
    
    @Override
	public void setVisibility(int visibility) {
		// The hide animation is applied only when going to a non-visible state from a different
		// one, with fillAfter off.
		if (visibility != View.VISIBLE
				&& getVisibility() != visibility) {
			Animation ani = getHideAnimation();
			if (ani != null) {
				ani.setFillAfter(false);
				setAnimation(ani);
			}
		}
		super.setVisibility(visibility);
	}

    @Override
    protected void progressAnimation() {
		// The animation is applied only if getActionAnimation returns one.
		Animation ani = getActionAnimation(this, 0, 0);
		if (ani != null) {
			setAnimation(ani);
		}
	}

}
