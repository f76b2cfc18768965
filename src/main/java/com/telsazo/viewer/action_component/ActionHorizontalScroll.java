/*
 * A Gallery that shows the image list from its "path" attribute as one page per item, each page an
 * ActionRelative with sub-slide views attached. addAttribute("path") must run before any sub-slide
 * is bucketed, because ViewTreeChangePos divides by the first image's width. Sub-slide views are
 * sorted into mChildHashMap by page index. onSelect then builds the adapter, whose getView creates
 * each page once, caches it in mPage and attaches that page's bucket. A fling at the first or last
 * page is passed to the PageViewer so the outer page turns instead.
 */
package com.telsazo.viewer.action_component;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.telsazo.spsviewer.PageViewer;
import com.telsazo.utils.ImageDownloader;
import com.telsazo.utils.ImageUtils;
import com.telsazo.utils.Size;
import com.telsazo.utils.debug.MSLog;
import com.telsazo.utils.makeaction.tag.Book;
import com.telsazo.utils.makeaction.tag.TagUtils;
import com.telsazo.viewer.base.ActionGroup;
import com.telsazo.viewer.base.ActionRelative;
import com.telsazo.viewer.listener.SlideGroup;

import java.util.ArrayList;
import java.util.HashMap;

public class ActionHorizontalScroll extends ActionGallery implements ActionGroup, SlideGroup{
    private static final String	    TAG	= "ActionHorizontalScroll";
    /**
     * Selected position recorded at ACTION_DOWN; onFling compares it with the current selection to
     * see whether the gesture has already moved the gallery.
     */
    private int	                    mBeforeIndex	= -1;
    private PageViewer	            mGallery;
    /**
     * Full image paths built from the "path" attribute; they become the adapter items in onSelect.
     */
    String[]	                    mImageList	= null;
    /**
     * Page index to the sub-slide views shown on that page; created lazily on the first bucketed
     * view.
     */
    HashMap<Integer, ArrayList<View>>	mChildHashMap	= null;
    private ActionRelative	            mChildLayout;
    /**
     * Cache of built pages by adapter position, so getView returns the same ActionRelative every
     * time and ignores convertView.
     */
    HashMap<Integer, ActionRelative>	mPage	= new HashMap<Integer, ActionRelative>();
    /**
     * Width of the first image, used as the page width when turning a view's leftMargin into a
     * page index.
     */
    Size	mFirstImageSize;

    public ActionHorizontalScroll(Context $context, int $index) {
        super($context);
        init();
        mAdapterIndex = $index;
    }

    public void setPageViewer(PageViewer $gallery) {
        mGallery = $gallery;
    }

    private void init() {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> $parent, View $view, int $position, long $id) {
                // Any item tap broadcasts the navigator toggle action with no extras.
                getContext().sendBroadcast(new Intent().setAction("ACTION_MAG_SHOW_HIDE_NAVIGATOR"));
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // Down and up always reach the Gallery, so taps still work; every other action, such as a
        // move, is swallowed while mScrollEnable is false.
        switch (evt.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mBeforeIndex = getSelectedItemPosition();
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                if(!mScrollEnable){
                    return true;
                }
        }
        return super.onTouchEvent(evt);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Acts only if the selection is unchanged since the down, and either the view is at most
        // 250 wide or the horizontal speed is at least 1000. Otherwise it returns true and nothing
        // moves; for example width 800 with velocityX -600 is consumed.
        if (mBeforeIndex == getSelectedItemPosition() && (getWidth() <= 250 || !(Math.abs(velocityX) < 1000))) {

            int mKEYCODE_DPAD = 0;

            // A finger moving right means going back one item, hence DPAD_LEFT.
            if (e2.getX() > e1.getX()) {
                mKEYCODE_DPAD = KeyEvent.KEYCODE_DPAD_LEFT;
                // On position 0, with slideBlock off or this view at least the Book size (&& binds
                // before ||), the key goes to the PageViewer to turn the outer page.
                if (mGallery != null && (!slideBlock || mWidth >= Book.width && mHeight >= Book.height) && getSelectedItemPosition() == 0) {                
                    mGallery.onKeyDown(mKEYCODE_DPAD, null);
                    return true;
                }
            } else {
                mKEYCODE_DPAD = KeyEvent.KEYCODE_DPAD_RIGHT;
                // Same hand-off at the last item: with 5 items, position 4 gives 4 + 1 >= 5.
                if (mGallery != null && (!slideBlock || mWidth >= Book.width && mHeight >= Book.height) && getSelectedItemPosition() + 1 >= getAdapter().getCount()) {
                    Log.e(TAG, "KDS3393 KEYCODE_DPAD_RIGHT getSelectedItemPosition() = " + getSelectedItemPosition());
                    mGallery.onKeyDown(mKEYCODE_DPAD, null);
                    return true;
                }
            }
            // Otherwise the gallery moves itself by one item through its own key handling.
            onKeyDown(mKEYCODE_DPAD, null);
            return false;
        }

        return true;
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Falls back to wrap_content RelativeLayout params so callers never receive null.
        ViewGroup.LayoutParams params = super.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        return params;
    }

    @Override
    public void addAttribute(String attr, String value) {
        // The attribute name is matched case-insensitively; mImageList[0] must exist, so an empty
        // list throws here.
        if (attr.equalsIgnoreCase("path")) {
            setPath(TagUtils.getPathTag(attr, value));
            mImageList = TagUtils.getFullPathArrays(mPath, mBeginIndex, mNumOfImage );
            mFirstImageSize = ImageUtils.getSizeOfBitmap(mImageList[0]);
        } else {
            super.addAttribute(attr, value);
        }
    }

    @Override
    public void setSubSlide(View $view) {
        // Sub-slides go straight into page buckets.
        setChildHashMap($view);
    }

    /**
     * Created on demand; onSelect empties it into the buckets and drops it, so a later call
     * creates a new one.
     */
    public ActionRelative getChildLayout() {
        if (mChildLayout == null) {
            mChildLayout = new ActionRelative(getContext());
        }
        return mChildLayout;
    }

    private void setChildHashMap(View $view) {
        if (mChildHashMap == null) {
            mChildHashMap = new HashMap<Integer, ArrayList<View>>();
        }

        // The bucket key comes from ViewTreeChangePos, which also rewrites margins; adding the
        // same view twice stores it twice.
        int IndexPos = ViewTreeChangePos($view);
        if (mChildHashMap.get(IndexPos) == null) {
            mChildHashMap.put(IndexPos, new ArrayList<View>());
        }
        mChildHashMap.get(IndexPos).add($view);
    }

    @Override
    public boolean forceTouch(MotionEvent $me, float $x, float $y) {
        return false;
    }

    public String getDir() {
        return mDir;
    }

    /**
     * Turns a leftMargin measured across the whole strip into a page index plus a margin within
     * that page. For example, first width 1024 and leftMargin 2100 give index 2 and a new margin
     * of 52. Only a positive index shifts the margin.
     */
    private int ViewTreeChangePos(View $v) {
        int IndexPos = 0;
        if ($v instanceof ActionRelative) {
            int childCount = ((ViewGroup)$v).getChildCount();
            for (int loop = 0; loop < childCount; loop++) {
                if (((ViewGroup)$v).getChildAt(loop) instanceof ViewGroup) {
                    // In an ActionRelative each child overwrites IndexPos, so the last child
                    // decides the group's page, while every leaf child has its own margin shifted.
                    IndexPos = ViewTreeChangePos(((ViewGroup)$v).getChildAt(loop));
                } else {
                    RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)((ViewGroup)$v).getChildAt(loop).getLayoutParams();
                    IndexPos =  layoutParam.leftMargin / mFirstImageSize.Width ;
                    if (IndexPos > 0) {
                        layoutParam.leftMargin -= (IndexPos * mFirstImageSize.Width);
                        ((ViewGroup)$v).getChildAt(loop).setLayoutParams(layoutParam);
                    }
                }
            }
            return IndexPos;
        } else if ($v instanceof ViewGroup && !($v instanceof ActionNewScroll)) {
            // other groups keep their position at 0
        } else {
            // Leaves and ActionNewScroll are placed by their own RelativeLayout margin.
            RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)$v.getLayoutParams();
            IndexPos = layoutParam.leftMargin / mFirstImageSize.Width;
            if (IndexPos > 0) {
                layoutParam.leftMargin -= (IndexPos * mFirstImageSize.Width);
                $v.setLayoutParams(layoutParam);
            }
        }
        return IndexPos;

    }

    /**
     * Runs only when a page is first built, because getView caches pages, so each bucket is
     * attached once.
     */
    private void addSlideChild(ActionRelative $group, int $position) {
        if (mChildHashMap != null && mChildHashMap.size() > 0) {
            ArrayList<View> mChildArray = mChildHashMap.get($position);
            if (mChildArray != null) {
                for (View child : mChildArray) {
                    $group.addView(child);
                }                
            }
        }

    }

    /**
     * Debug dump of a page tree, active only when SHOW_TEST_LOG is set. The top view is read with
     * Gallery params and nested views with RelativeLayout params, and each nesting level adds
     * three spaces of indent.
     */
    private void ViewTreeLog(View $v, String $gap, boolean $isFirst) {
        if (MSLog.SHOW_TEST_LOG) {
            if ($v instanceof ActionRelative) {
                int childCount = ((ViewGroup)$v).getChildCount();
                if($isFirst){
                    Gallery.LayoutParams firstparam = (Gallery.LayoutParams)$v.getLayoutParams();
                    Log.e(TAG, $gap + "KDS3393 pos = " + " count = " + childCount + " width = " + firstparam.width + ":" + firstparam.height + " v = " + $v.getVisibility() + " view = " + $v.getClass().getSimpleName() + " draw = "+$v.getBackground());
                }else{
                    RelativeLayout.LayoutParams groupparam = (RelativeLayout.LayoutParams)$v.getLayoutParams();
                    Log.e(TAG, $gap + "KDS3393 pos = " + " count = " + childCount + " Margin = " + groupparam.leftMargin + ":" + groupparam.topMargin + " width = " + groupparam.width + ":" + groupparam.height + " v = " + $v.getVisibility() + " view = " + $v.getClass().getSimpleName() + " draw = "+$v.getBackground());
                }
                
                for (int loop = 0; loop < childCount; loop++) {
                    if (((ViewGroup)$v).getChildAt(loop) instanceof ViewGroup) {
                        ViewTreeLog(((ViewGroup)$v).getChildAt(loop), $gap + "   ", false);
                    } else {
                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)((ViewGroup)$v).getChildAt(loop).getLayoutParams();
                        Log.e(TAG, $gap + "   KDS3393 pos = " + " params.leftMargin = " + param.leftMargin + ":" + param.topMargin + " width = " + param.width + ":" + param.height + " v = " + ((ViewGroup)$v).getChildAt(loop).getVisibility() + " view = " + ((ViewGroup)$v).getChildAt(loop).getClass().getSimpleName() + " draw = "+((ViewGroup)$v).getChildAt(loop).getBackground());
                    }
                }
                return;
            }
            if(!($v instanceof ViewGroup)){
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)$v.getLayoutParams();
                Log.e(TAG, $gap + "KDS3393 pos = "+ " Margin = " + param.leftMargin + ":" + param.topMargin + " width = " + param.width + ":" + param.height + " v = " + $v.getVisibility() + " view = " + $v.getClass().getSimpleName() + " draw = "+$v.getBackground());
            }
        }
    }

    public void onSelect() {
        try {
            // Pending children must be bucketed before pages are built, or addSlideChild would not
            // find them.
            if (mChildLayout != null && mChildLayout.getChildCount() > 0) {
                for (int loop = 0; loop < mChildLayout.getChildCount(); loop++) {
                    setChildHashMap(mChildLayout.getChildAt(loop));
                }

                mChildLayout.removeAllViews();
                mChildLayout = null;
            }

            if (mChildHashMap != null) {
                // Every bucketed view is cast to ActionGroup and selected too.
                for (int index : mChildHashMap.keySet()) {
                    ArrayList<View> mChildArray = mChildHashMap.get(index);
                    if (mChildArray != null) {
                        for (View child : mChildArray) {
                            ((ActionGroup)child).onSelect();
                        }
                    }
                }
            }

            // The adapter is created and filled only when it is missing or empty, so repeated
            // onSelect calls do not add the images again.
            if (getAdapter() == null || (getAdapter() != null && ((ArrayAdapter<String>)super.getAdapter()).getCount() <= 0)) {
                if (getAdapter() == null) {
                    // The resource id 0 is never used, because getView is overridden.
                    ArrayAdapter<String> arr = new ArrayAdapter<String>(getContext(), 0) {
                        @Override
                        public View getView(final int position, View convertView, ViewGroup parent) {

                            View item = null;
                            if(mPage.get(position) != null ){
                                item = mPage.get(position);
                            }else{
                                // Each page is sized to its own image, not to the first image.
                                Size mBitmapSize = ImageUtils.getSizeOfBitmap(getItem(position));
                                ActionRelative item2 = new ActionRelative(getContext());

                                Gallery.LayoutParams param = new Gallery.LayoutParams(mBitmapSize.Width, mBitmapSize.Height);
                                param.width = mBitmapSize.Width;
                                param.height = mBitmapSize.Height;
                                item2.setLayoutParams(param);
                                item2.setTag(mAdapterIndex);

                                ImageDownloader.download(getItem(position), item2, 3, false);
                                addSlideChild(item2, position);

                                mPage.put(position, item2);
                                item = item2;                                
                            }
                            
                            return item;
                        }
                    };
                    setAdapter(arr);
                }

                // The items are appended after setAdapter, one per entry of mImageList.
                for (String bitmap : mImageList) {
                    ((ArrayAdapter<String>)super.getAdapter()).add(bitmap);
                }
            }
            // Every onSelect resets the view to the first page.
            this.setSelection(0);

            setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> $parent, View $view, int $position, long $id) {
                    ViewTreeLog($view, "", true);
                    // Keeps the overlay in step with the selected page.
                    if(mOverlay != null){
                        mOverlay.setSelected($position);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> $parent) {}
            });
        } catch (Exception e) {
            // Any exception is logged and the remaining steps of onSelect are skipped.
            MSLog.e(TAG, e);
        }
    }

    public void onRecyle() {

    }

    /**
     * Tears down each cached page and clears the adapter items; mPage is emptied even when there
     * is no adapter.
     */
    public void onDestroy() {
        if (getAdapter() != null) {
            for (int num : mPage.keySet()) {
                if (mPage.get(num) != null) {
                    ((ActionGroup)mPage.get(num)).onDestroy();
                    mPage.get(num).removeAllViews();
                }
            }
            ((ArrayAdapter<String>)super.getAdapter()).clear();
        }
        mPage.clear();

    }
}
