/*
 * Shows a strip of images inside a ScrollView and can pass fast horizontal flings to the page
 * viewer as page turns. addAttribute fills the settings fields from tag key/value pairs, and
 * setSize can override the size. onSelect then loads the image paths, fills the inner LinearLayout
 * with one ActionImage per file, sizes and places this view, and scrolls to the start or, when
 * reversed, to the end. Touches go through onTouchEvent, which feeds the gesture detector before
 * normal scrolling; in group-slide mode only touches passed in through forceTouch are handled.
 * onDestroy clears the children and the loaded paths, so the next onSelect rebuilds them.
 */
package com.telsazo.viewer.action_component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.telsazo.spsviewer.PageViewer;
import com.telsazo.utils.ImageDownloader;
import com.telsazo.utils.Size;
import com.telsazo.utils.Utils;
import com.telsazo.utils.debug.DialogTagErrorManager;
import com.telsazo.utils.debug.MSLog;
import com.telsazo.utils.makeaction.tag.Book;
import com.telsazo.utils.makeaction.tag.TagUtils;
import com.telsazo.viewer.action_animation.ActionAnimation;
import com.telsazo.viewer.base.ActionGroup;
import com.telsazo.viewer.base.ActionRelative;
import com.telsazo.viewer.listener.SlideGroup;

public class ActionScroll extends ScrollView implements ActionGroup, SlideGroup {
    private static final String TAG = "ActionScroll";
    private int mIndex = -9;

    /**
     * When true, direct touches are ignored, and only events passed through forceTouch reach
     * scrolling and the gesture detector.
     */
    private boolean mIsGroupSlide = false;
    private LinearLayout mLinearLayout = null;
    /**
     * Set by forceTouch and cleared by the very next onTouchEvent, so it lets exactly one event
     * through.
     */
    private boolean isForceTouch = false;
    private String[] mImageFiles;
    public GestureDetector mGestureDetector;
    private MotionEvent mFirstEvent = null;
    private PageViewer mGallery;
    /**
     * Minimum absolute horizontal fling speed, in pixels per second as GestureDetector reports it,
     * that counts as a page turn.
     */
    private int mSwipeThresholdVelocity = 1200;
    /**
     * Only the attribute value NO clears this. While it is set, a fling turns the page only when
     * the declared width and height are at least Book's page size.
     */
    private boolean slideBlock = true;

    private String mDir = null;
    /**
     * -1 means no size was declared; onSelect then uses the first image's size instead.
     */
    private int mHeight = -1;
    private int mWidth = -1;
    private int mBeginIndex = 0;
    private boolean mTopLayer = false;
    private boolean mTouchAtTopLayer = false;
    private boolean mPaging = false;
    private boolean mBounding = false;
    private boolean mShowIndicator = true;
    private boolean mDelaysContentTouches = false;
    private int mNumOfImage = 0;
    private boolean mShowPageControl = false;
    private int mPageControlSelectedColor = 0;
    private int mPageControlDeselectedColor = 0;
    private int mPageControlX = 0;
    private int mPageControlY = 0;
    private boolean mReverse = false;
    private String mName = null;
    private String mPath = null;
    private float mX = 0;
    private float mY = 0;
    /**
     * Total length of all images along the scroll axis. It is computed when the strip is built and
     * is the scroll target in reverse mode.
     */
    private int mReversePos = 0;

    public ActionScroll(Context context, int idx) {
        super(context);
        mIndex = idx;
        init(context);
    }

    public ActionScroll(Context context, int idx, boolean isGroupSlide) {
        super(context);
        mIsGroupSlide = isGroupSlide;
        mIndex = idx;
        init(context);
    }

    @Override
    public void setPageViewer(PageViewer gallery) {
        mGallery = gallery;
    }

    private void init(Context context) {
        setOverScrollMode(OVER_SCROLL_NEVER);
        mLinearLayout = new LinearLayout(getContext());
        this.addView(mLinearLayout);
        mGestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                boolean b = false;
                Log.e("ActionScroll", "DEV1234 velocityX = " + velocityX);
                // Below the threshold the fling is left to normal scrolling. The value returned
                // here is not read, because onTouchEvent ignores the detector's result.
                if (Math.abs(velocityX) < mSwipeThresholdVelocity) {
                    b = true;
                } else {
                    // A fast horizontal fling turns the page of the viewer
                    if (mGallery != null && (!slideBlock || mWidth >= Book.width && mHeight >= Book.height)) {
                        // A rightward swipe (end x past start x) sends DPAD_LEFT, and a leftward
                        // one sends DPAD_RIGHT; e.g. velocityX -1500 with e2.x < e1.x gives
                        // DPAD_RIGHT. The key goes to the viewer and to this view's own key
                        // handling.
                        int kc = e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
                        mGallery.onKeyDown(kc, new KeyEvent(KeyEvent.ACTION_DOWN, kc));
                        onKeyDown(kc, new KeyEvent(KeyEvent.ACTION_DOWN, kc));

                    }
                }
                return b;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }
        });
    }

    @Override
    public void setSubSlide(View subLayout) {
    }

    @Override
    public ActionRelative getChildLayout() {
        return null;
    }

    @Override
    public boolean forceTouch(MotionEvent me, float x, float y) {
        isForceTouch = true;
        float newX = x;
        float newY = y;
        // When reversed, mirrors the coordinate along the scroll axis to match a strip that starts
        // at its far end. On a vertical strip with a display height of 1920, y 400 becomes 1520;
        // horizontal strips mirror x against the display width.
        if ((mDir == null) || mDir.equalsIgnoreCase("DIR_UD")) {
            if (mReverse) {
                newY = Size.DisplayHeight - newY;
            }
        } else {
            if (mReverse) {
                newX = Size.DisplayWidth - newX;
            }
        }
        // setLocation moves the event in place, so the caller's MotionEvent keeps the mirrored
        // location afterwards.
        me.setLocation(newX, newY);
        return onTouchEvent(me);
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        boolean b = false;
        // In group-slide mode a direct event returns false without scrolling. The flag is cleared
        // before dispatch, so only the forced event gets through.
        if (!mIsGroupSlide || isForceTouch) {
            isForceTouch = false;
            // The detector sees each event before ScrollView does, so flings are measured on the
            // same stream that drives scrolling.
            mGestureDetector.onTouchEvent(me);
            b = super.onTouchEvent(me);
        }
        return b;
    }

    /**
     * Larger of the horizontal and vertical distances from mFirstEvent. getGabX and getGabY need
     * mFirstEvent to be non-null.
     */
    public float getMarginMax(MotionEvent ev) {
        return Math.max(getGabX(ev), getGabY(ev));
    }

    public float getGabX(MotionEvent ev) {
        return Math.abs(ev.getX() - mFirstEvent.getX());
    }

    public float getGabY(MotionEvent ev) {
        return Math.abs(ev.getY() - mFirstEvent.getY());
    }

    @Override
    public void addAttribute(String key, String value) {
        // Keys are matched without regard to case. Unknown keys are ignored, and a later call with
        // the same key overwrites the earlier value.
        if (key.equalsIgnoreCase("slideBlock")) {
            if (value.equalsIgnoreCase("NO"))
                slideBlock = false;

        } else if (key.equalsIgnoreCase("x")) {
            // x and y are parsed as floats and truncated toward zero before being stored, so 12.7
            // becomes 12.0.
            mX = (int) Utils.parseFloat(value);
        } else if (key.equalsIgnoreCase("y")) {
            mY = (int) Utils.parseFloat(value);
        } else if (key.equalsIgnoreCase("name")) {
            setName(value);
        } else if (key.equalsIgnoreCase("path")) {
            setPath(TagUtils.getPathTag(key, value));
        } else if (key.equalsIgnoreCase("dir")) {
            mDir = value;
        } else if (key.equalsIgnoreCase("height")) {
            mHeight = (int) Utils.parseFloat(value);
        } else if (key.equalsIgnoreCase("width")) {
            mWidth = (int) Utils.parseFloat(value);
        } else if (key.equalsIgnoreCase("beginIndex")) {
            mBeginIndex = Utils.parseInt(value, 0);
        } else if (key.equalsIgnoreCase("topLayer")) {
            mTopLayer = TagUtils.getBooleanTag(key, value);
        } else if (key.equalsIgnoreCase("touchAtTopLayer")) {
            mTouchAtTopLayer = TagUtils.getBooleanTag(key, value);
        } else if (key.equalsIgnoreCase("paging")) {
            mPaging = TagUtils.getBooleanTag(key, value);
        } else if (key.equalsIgnoreCase("bounding")) {
            mBounding = TagUtils.getBooleanTag(key, value);
        } else if (key.equalsIgnoreCase("showIndicator")) {
            mShowIndicator = TagUtils.getBooleanTag(key, value);
        } else if (key.equalsIgnoreCase("delaysContentTouches")) {
            mDelaysContentTouches = TagUtils.getBooleanTag(key, value);
        } else if (key.equalsIgnoreCase("numOfImage")) {
            mNumOfImage = Utils.parseInt(value, 0);
        } else if (key.equalsIgnoreCase("showPageControl")) {
            mShowPageControl = TagUtils.getBooleanTag(key, value);
        } else if (key.equalsIgnoreCase("pageControlSelectedColor")) {
            try {
                mPageControlSelectedColor = Color.parseColor(TagUtils.getColorTag(key, value));
            } catch (Exception e) {
                // An unparsable color shows an error dialog naming this action's index, key and
                // value. The previous color, 0 by default, is kept.
                DialogTagErrorManager.ErrorDialog(getContext(), DialogTagErrorManager.INVALID_COLOR, mIndex, key, value);
            }
        } else if (key.equalsIgnoreCase("pageControlDeselectedColor")) {
            try {
                mPageControlDeselectedColor = Color.parseColor(TagUtils.getColorTag(key, value));
            } catch (Exception e) {
                DialogTagErrorManager.ErrorDialog(getContext(), DialogTagErrorManager.INVALID_COLOR, mIndex, key, value);
            }
        } else if (key.equalsIgnoreCase("pageControlX")) {
            mPageControlX = Utils.parseInt(value, 0);
        } else if (key.equalsIgnoreCase("pageControlY")) {
            mPageControlY = Utils.parseInt(value, 0);
        } else if (key.equalsIgnoreCase("reverse")) {
            mReverse = TagUtils.getBooleanTag(key, value);
        }
    }

    public String getName() {
        return mName;
    }

    @Override
    public String getDir() {
        return mDir;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // When no params are set yet, falls back to WRAP_CONTENT RelativeLayout params so onSelect
        // can cast and fill them. The fallback is only kept once setLayoutParams is called.
        ViewGroup.LayoutParams params = super.getLayoutParams();
        if (params == null)
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        return params;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPath(String path) {
        mPath = path;
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onSelect() {
        int delimiter = 0;
        // Building happens only while mImageFiles is null, that is, on the first selection or
        // after onDestroy. A null path list leaves the view empty and skips the scroll.
        if (mImageFiles == null) {
            mImageFiles = TagUtils.getFullPathArrays(mPath, mBeginIndex, mNumOfImage);
            if (mImageFiles == null) {
                return;
            }
            // A null dir or DIR_UD gives a vertical strip, and any other value lays the images out
            // horizontally. The same test picks the axis for delimiter, the reverse scroll and
            // forceTouch.
            if ((mDir == null) || (mDir.equalsIgnoreCase("DIR_UD")))
                mLinearLayout.setOrientation(LinearLayout.VERTICAL);
            else
                mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

            boolean isCreate = false;
            // Existing children are cleared only when their count differs from the number of
            // files.
            if (mLinearLayout.getChildCount() != mImageFiles.length)
                isCreate = true;

            if (isCreate)
                mLinearLayout.removeAllViews();

            // Every image slot is sized from the first file, so images of other sizes are laid out
            // in slots of that size.
            Size thumbSize = ImageDownloader.getImageSize(mImageFiles[0]);
            for (int i = 0; i < mImageFiles.length; i++) {
                ActionImage iv = new ActionImage(getContext());
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                param.width = thumbSize.Width;
                param.height = thumbSize.Height;
                iv.setLayoutParams(param);
                iv.setTag(mIndex);
                ImageDownloader.download(mImageFiles[i], iv, 3, true);
                mLinearLayout.addView(iv);

                // Example: three files whose first is 400×300 give a delimiter of 900 on a
                // vertical strip and 1200 on a horizontal one.
                if ((mDir == null) || (mDir.equalsIgnoreCase("DIR_UD")))
                    delimiter += thumbSize.Height;
                else
                    delimiter += thumbSize.Width;
            }
            mReversePos = delimiter;

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
            // A declared width or height is used as given. A negative value, such as the -1
            // default, falls back to one image's size, so the viewport shows a single image.
            params.width = getActionWidth();
            if (params.width < 0)
                params.width = thumbSize.Width;
            params.height = getActionHeight();
            if (params.height < 0)
                params.height = thumbSize.Height;
            // x becomes the left margin and y the top margin within the parent RelativeLayout.
            params.setMargins((int) mX, (int) mY, 0, 0);
            setLayoutParams(params);

            // The inner strip fills this view, and its children add length along the scroll axis.
            FrameLayout.LayoutParams lparam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mLinearLayout.setLayoutParams(lparam);
        }

        // delimiter is only summed on the call that builds the images; later selections reuse
        // the extent kept from that call.
        int delayPos = mReversePos;
        // The scroll is delayed by 100 ms so it runs after the new children are measured.
        // ScrollView clamps scrollTo to its child's size, so the summed length lands on the far
        // end.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each selection resets the position: to the end when reversed, otherwise to the
                // top-left.
                if (mReverse) {
                    if ((mDir == null) || (mDir.equalsIgnoreCase("DIR_UD"))) {
                        scrollTo(0, delayPos);
                    } else {
                        scrollTo(delayPos, 0);
                    }
                } else {
                    scrollTo(0, 0);
                }
            }
        }, 100);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Drawing errors are logged through MSLog instead of being thrown out of the draw pass.
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            MSLog.e(TAG, e);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (Exception e) {
            MSLog.e(TAG, e);
        }
    }

    @Override
    public void onDestroy() {
        // Clearing mImageFiles makes the next onSelect reload the paths and rebuild the children.
        mLinearLayout.removeAllViewsInLayout();
        mImageFiles = null;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    protected boolean awakenScrollBars() {
        // With showIndicator off the scrollbars are never woken, so they stay hidden. All three
        // overloads apply the same test.
        return !mShowIndicator ? false : super.awakenScrollBars();
    }

    @Override
    protected boolean awakenScrollBars(int startDelay) {
        return !mShowIndicator ? false : super.awakenScrollBars(startDelay);
    }

    @Override
    protected boolean awakenScrollBars(int startDelay, boolean invalidate) {
        return !mShowIndicator ? false : super.awakenScrollBars(startDelay, invalidate);
    }

    @Override
    public void setActionAnimation(ActionAnimation actionAnimation) {

    }

    @Override
    public void setHideAnimation(ActionAnimation actionAnimation) {

    }

    @Override
    public void onFinish() {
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
    public int getValue(int from) {
        return 0;
    }

    @Override
    public void setSize(Size size) {
        // Replaces the width and height given by attributes. The new values reach onSelect's
        // layout params only if the strip has not been built yet, and they also feed the fling
        // size test.
        mWidth = size.Width;
        mHeight = size.Height;
    }
}
