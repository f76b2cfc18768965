/*
 * Implements a horizontal scroll view that snaps to whole-width pages. Its content is one relative
 * container, built in init, which holds an image. A touch listener passes each event to a gesture
 * detector first. A fast enough fling steps mActiveFeature one page left or right. Any other lift
 * or cancel snaps to the page nearest the current scroll offset. Attributes are parsed by
 * addAttribute into position, size and flags, or passed on to the image, and onSelect applies the
 * stored position and size as RelativeLayout params before the lifecycle calls are forwarded to
 * the container.
 */
package com.telsazo.viewer.hotspot;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telsazo.utils.Size;
import com.telsazo.utils.Utils;
import com.telsazo.utils.debug.DialogTagErrorManager;
import com.telsazo.utils.debug.MSLog;
import com.telsazo.utils.makeaction.tag.TagUtils;
import com.telsazo.viewer.action_animation.ActionAnimation;
import com.telsazo.viewer.action_component.ActionImage;
import com.telsazo.viewer.base.ActionGroup;
import com.telsazo.viewer.base.ActionRelative;

import java.util.ArrayList;

public class ActionHorizontalPagingScrollView extends HorizontalScrollView implements ActionGroup {
	private static final String TAG = "ActionHorizontalPagingScrollView"; 
	/**
	 * Both children are created in init. The relative container is the scroll view's only direct
	 * child and holds the image, so later content must go inside the container.
	 */
	private ActionImage mActionImage = null;
	private ActionRelative mActionRelative = null;
	private GestureDetector mGestureDetector;
	/**
	 * Stays 0 in the shown code. It is used as the image's tag and as the index reported in color
	 * error dialogs.
	 */
	private int mIdx = 0;
	/**
	 * Only its size is read, as the upper bound for the fling handler's page index.
	 */
	private ArrayList mItems = null;
    /**
     * Current page index, shared by the release snapping and the fling handler. Page k sits at
     * scrollX = k times the measured width.
     */
    private int mActiveFeature = 0;
	private String mDir = null;
	private int mHeight = -1;
    private int mWidth = -1;
    private int mBeginIndex = 0;
    private boolean mTopLayer = false;
    private boolean mTouchAtTopLayer = false;
    private boolean mPaging = false;
    private boolean mBounding = false;
	/**
	 * Read by the three awakenScrollBars overrides to hide or allow the scroll bars.
	 */
	private boolean mShowIndicator = true;
    private boolean mDelaysContentTouches = false;
    private int mNumOfImage = 0;
    private boolean mShowPageControl = false;
    private int mPageControlSelectedColor = 0;
    private int mPageControlDeselectedColor = 0;
    private int mPageControlX = 0;
    private int mPageControlY = 0;
    private String mName = null;
    private String mPath = null;
 	/**
 	 * Stored as floats, but setX and setY cast the parsed value to int, so any fraction is
 	 * dropped. The values become the left and top margins in onSelect.
 	 */
 	private float mX = 0, mY = 0;
	
	// Fling thresholds for page swipes.
	private static final int SWIPE_MIN_DISTANCE = 5;
	/**
	 * Minimum absolute horizontal velocity, in pixels per second as GestureDetector reports it.
	 * Both limits must be strictly exceeded.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 300;
	
	public ActionHorizontalPagingScrollView(Context context, int idx) {
		super(context);
		init();
	}
	
	private void init() {
		setVerticalFadingEdgeEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
		setFadingEdgeLength(0);
		// The value 2 equals View.OVER_SCROLL_NEVER, so no edge glow or stretch appears past the
		// ends.
		setOverScrollMode(2);
		
		mActionRelative = new ActionRelative(getContext());
		mActionImage = new ActionImage(getContext());
		mActionImage.setTag((Integer)mIdx);
		mActionRelative.addView(mActionImage);
		// HorizontalScrollView accepts only one direct child, which is why setFeatureItems adds
		// its wrapper to mActionRelative instead of to this view.
		this.addView(mActionRelative);
		mGestureDetector = new GestureDetector(new MyGestureDetector());
		
		setOnTouchListener(new OnTouchListener() {				
			public boolean onTouch(View v, MotionEvent event) {
				// Manages the behavior when the View is currently flung
				if (mGestureDetector.onTouchEvent(event)) {
					return true;

				}// Check if the user removed his finger from
					// the ScrollView
				// If so, determine, depending on his scroll position,
				// to which feature he'd like to jump
				else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					int scrollX = getScrollX();
					int featureWidth = v.getMeasuredWidth();
					// Rounds to the nearest page. With a width of 1080 and scrollX of 1700, (1700
					// + 540) / 1080 = 2, so the view scrolls to 2160. With scrollX of 1500, the
					// result is 1, so it scrolls to 1080. An offset of exactly half a page rounds
					// up.
					mActiveFeature = ((scrollX + (featureWidth / 2)) / featureWidth);
					int scrollTo = mActiveFeature * featureWidth;
					smoothScrollTo(scrollTo, 0);
					// Returning true keeps the lift from reaching the scroll view's own
					// onTouchEvent, so its built-in fling never starts and the snap scroll is the
					// only motion.
					return true;
				} else {
					// Down and move events are not consumed, so the scroll view still drags
					// normally under the finger.
					return false;
				}
			}
		});
	}
	
	/**
	 * Stores the items and adds an empty horizontal wrapper inside the container. It also
	 * reinstalls a touch listener with the same logic as init's, since a view keeps only one
	 * OnTouchListener.
	 */
	public void setFeatureItems(ArrayList items) {
        // The wrapper is added inside mActionRelative, the scroll view's single child from init.
        LinearLayout internalWrapper = new LinearLayout(getContext());
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        internalWrapper.setLayoutParams(params);
        internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
        mActionRelative.addView(internalWrapper);

        mItems = items;
        setOnTouchListener(new OnTouchListener() {                
            public boolean onTouch(View v, MotionEvent event) {
                // Manages the behavior when the View is currently flung
                if (mGestureDetector.onTouchEvent(event)) {
                    return true;

                }// Check if the user removed his finger from
                    // the ScrollView
                // If so, determine, depending on his scroll position,
                // to which feature he'd like to jump
                else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    int scrollX = getScrollX();
                    int featureWidth = v.getMeasuredWidth();
                    // Same nearest-page rounding as in init. See the worked example there.
                    mActiveFeature = ((scrollX + (featureWidth / 2)) / featureWidth);
                    int scrollTo = mActiveFeature * featureWidth;
                    smoothScrollTo(scrollTo, 0);
                    return true;
                } else {
                    return false;
                }
            }
        });

        // The detector is rebuilt after the listener is installed; the one from init serves until then.
        mGestureDetector = new GestureDetector(new MyGestureDetector());
    }
	
	/**
	 * Keys are matched case-insensitively, and any key not listed is passed to the image. A color
	 * that fails to parse opens an error dialog and leaves the previous color in place.
	 */
	public void addAttribute(String attr, String value) {
		if (attr.equalsIgnoreCase("x")) {
            setX(value);
        } else if (attr.equalsIgnoreCase("y")) {
            setY(value);
        } else if (attr.equalsIgnoreCase("width")) {
            mWidth = (int)Utils.parseFloat(value);
        } else if (attr.equalsIgnoreCase("height")) {
            mHeight = (int)Utils.parseFloat(value);
        } else if (attr.equalsIgnoreCase("path")) {
			if (mActionImage!=null) {
                // The path is used as a String.format pattern with 1. For example, "img_%d.png"
                // becomes "img_1.png". A value with no format specifier passes through unchanged.
                mActionImage.addAttribute("path", String.format(value, 1));                
			}
		} else if (attr.equalsIgnoreCase("dir")) {
			mDir = value;
		} else if (attr.equalsIgnoreCase("beginIndex")) {
		    mBeginIndex = Utils.parseInt(value, 0);
        } else if (attr.equalsIgnoreCase("topLayer")) {
            mTopLayer = TagUtils.getBooleanTag(attr, value);
        } else if (attr.equalsIgnoreCase("touchAtTopLayer")) {
            mTouchAtTopLayer = TagUtils.getBooleanTag(attr, value);
        } else if (attr.equalsIgnoreCase("paging")) {
            mPaging = TagUtils.getBooleanTag(attr, value);
        } else if (attr.equalsIgnoreCase("bounding")) {
            mBounding = TagUtils.getBooleanTag(attr, value);
        } else if (attr.equalsIgnoreCase("showIndicator")) {
            mShowIndicator = TagUtils.getBooleanTag(attr, value);
        } else if (attr.equalsIgnoreCase("delaysContentTouches")){
            mDelaysContentTouches = TagUtils.getBooleanTag(attr, value);
        } else if (attr.equalsIgnoreCase("numOfImage")){
            mNumOfImage = Utils.parseInt(value, 0);
        } else if (attr.equalsIgnoreCase("showPageControl")) {
            mShowPageControl = TagUtils.getBooleanTag(attr, value);
        } else if (attr.equalsIgnoreCase("pageControlSelectedColor")) {
            try {
                // Color.parseColor throws on an unrecognised color string, and the catch below
                // turns that into the dialog.
                mPageControlSelectedColor = Color.parseColor(TagUtils.getColorTag(attr, value));
            } catch (Exception e) {
                DialogTagErrorManager.ErrorDialog(getContext(), DialogTagErrorManager.INVALID_COLOR, mIdx, attr, value);
            }
        } else if (attr.equalsIgnoreCase("pageControlDeselectedColor")) {
            try {
                mPageControlDeselectedColor = Color.parseColor(TagUtils.getColorTag(attr, value));
            } catch (Exception e) {
                DialogTagErrorManager.ErrorDialog(getContext(), DialogTagErrorManager.INVALID_COLOR, mIdx, attr, value);
            }
		} else if (attr.equalsIgnoreCase("pageControlX")) {
		    mPageControlX = Utils.parseInt(value, 0);
        } else if (attr.equalsIgnoreCase("pageControlY")) {
            mPageControlY = Utils.parseInt(value, 0);
        } else {
			if (mActionImage!=null) {
                mActionImage.addAttribute(attr, value);
			}
		}
	}

    @Override
    public float getActionX() {
        return this.mX;
    }

    @Override
    public float getActionY() {
        return this.mY;
    }

	/**
	 * Delegates to the image. The mName stored by setName is not consulted.
	 */
	public String getName() {
		return mActionImage.getName();
	}

    @Override
    public int getActionWidth() {
        return mWidth;
    }

    @Override
    public int getActionHeight() {
        return mHeight;
    }
    
    /**
     * When no params are attached yet, it returns a new wrap_content RelativeLayout.LayoutParams
     * on each call, without attaching it, so callers never receive null.
     */
    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
    	ViewGroup.LayoutParams lp = super.getLayoutParams();
        if (lp == null) {
            lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return lp;
    }

	public void setX(String value) {
		// A null or empty value resets the coordinate to 0 instead of being parsed.
		if (TextUtils.isEmpty(value)) {
			this.mX = 0;
		} else {
			this.mX = (int) Utils.parseFloat(value);
		}
		Log.v(TAG, "jdoe, ActionHorizontalScrollOneImage mX : " + this.mX);
	}

	public void setY(String value) {
		if (TextUtils.isEmpty(value)) {
			this.mY = 0;
		} else {
			this.mY = (int) Utils.parseFloat(value);
		}
		Log.v(TAG, "jdoe, ActionHorizontalScrollOneImage mY : " + this.mY);
	}
	
	public void setName(String mName) {
		this.mName = mName;
		Log.v(TAG, "jdoe, ActionHorizontalScrollOneImage mName : " + this.mName);
	}
	
	public void setPath(String mPath) {
		this.mPath = mPath;
		Log.v(TAG, "jdoe, ActionHorizontalScrollOneImage mPath : " + this.mPath);
	}

	/**
	 * Builds the layout from the stored position and size. mWidth and mHeight default to -1, which
	 * equals MATCH_PARENT, so an unset size fills the parent. Any exception is logged and not
	 * rethrown.
	 */
	public void onSelect() {
		try {
			Log.v(TAG, "onSelect");
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			
			params.leftMargin = (int)mX;
		    params.topMargin = (int)mY;
		    params.width = mWidth;
		    params.height = mHeight;

			setLayoutParams(params);

			// The container's onSelect runs only after the new layout params are set.
			if (mActionRelative!=null) mActionRelative.onSelect();
		} catch(Exception ex) {
      	  MSLog.e(TAG, ex);
        }
	}

	public void onReady() {
	}

	public void onFinish() {
		if (mActionRelative!=null) mActionRelative.onFinish();
	}

	public void onDestroy() {
		if (mActionRelative!=null) mActionRelative.onDestroy();
	}

	public void onPause() {
		if (mActionRelative!=null) mActionRelative.onPause();
	}

	public void onResume() {
		if (mActionRelative!=null) mActionRelative.onResume();
	}

	public void setActionAnimation(ActionAnimation actionAnimation) {
        if (mActionRelative!=null) mActionRelative.setActionAnimation(actionAnimation);
	}

	public void setHideAnimation(ActionAnimation actionAnimation) {
		if (mActionRelative!=null) mActionRelative.setHideAnimation(actionAnimation);
	}

	/**
	 * Returns 0 for every key.
	 */
	public int getValue(int key) {
		return 0;
	}

	/**
	 * Overwrites any width and height from addAttribute. The new size takes effect at the next
	 * onSelect.
	 */
	public void setSize(Size size) {
		this.mWidth = size.Width;
        this.mHeight = size.Height;
	}
	
	/**
	 * Each overload returns false without showing the bars when showIndicator is off, and
	 * otherwise defers to the platform.
	 */
	protected boolean awakenScrollBars() {
		if(!mShowIndicator) {
			return false;
		} else {
			return super.awakenScrollBars();
		}
	}

	protected boolean awakenScrollBars(int startDelay) {
		if(!mShowIndicator) {
			return false;
		} else {
			return super.awakenScrollBars(startDelay);
		}
	}

	protected boolean awakenScrollBars(int startDelay, boolean invalidate) {
		if(!mShowIndicator) {
			return false;
		} else {
			return super.awakenScrollBars(startDelay, invalidate);
		}
	}
	
	/**
	 * An inner, non-static listener that reads and writes the outer view's mItems and
	 * mActiveFeature.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
		float velocityY) {
			try {
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					int featureWidth = getMeasuredWidth();
					// Clamped to the last index. With 4 items and mActiveFeature at 3, it stays at
					// 3.
					mActiveFeature = (mActiveFeature < (mItems.size() - 1)) ? mActiveFeature + 1 : mItems.size() -1;
					smoothScrollTo(mActiveFeature * featureWidth, 0);
					return true;
				}// left to right swipe
				else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					int featureWidth = getMeasuredWidth();
					// Clamped at 0, so a backward fling on the first page scrolls back to offset
					// 0.
					mActiveFeature = (mActiveFeature > 0) ? mActiveFeature - 1 : 0;
					smoothScrollTo(mActiveFeature * featureWidth, 0);
					return true;
				}
			} catch (Exception e) {
				MSLog.e(TAG, e);
			}
			// A fling that misses either threshold, or throws, returns false. The touch listener
			// then treats the lift as a release and snaps to the nearest page.
			return false;
		}
	
	}
}
