/*
 * A RelativeLayout container that forwards lifecycle calls to each direct child implementing
 * ActionGroup, reading the child list afresh on every call. onReady loads the background image and
 * resizes the view to that image's size before readying the children. onDestroy drops the
 * drawable, so the next onSelect runs onReady again. The index is what
 * ActionListView.hasIndexChild searches for.
 */
package com.telsazo.viewer.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.telsazo.utils.ImageDownloader;
import com.telsazo.utils.Size;
import com.telsazo.utils.makeaction.tag.TagUtils;
import com.telsazo.viewer.action_animation.ActionAnimation;

import java.util.ArrayList;

public class ActionRelative extends RelativeLayout implements ActionGroup {
    private static final String TAG = "ActionRelative";


    public String mBackgroundFile = null;

    public int mAdapterIndex;
    /**
     * Child offset set by setChildPos and only returned by the getters here; nothing in this class
     * applies it.
     */
    protected float mLayoutXForChild = 0;
    protected float mLayoutYForChild = 0;
    private OnShowListener mOnShowListener = null;
    private ArrayList<EditText> mEditTexts = new ArrayList<EditText>();
    private boolean mIsInSlide = false;

    public ActionRelative(Context context) {
        super(context);
    }

    public ActionRelative(Context context, String file, int index, int i) {
        super(context);

        // The index becomes both the view tag and the adapter index; the file is loaded later in
        // onReady.
        mBackgroundFile = file;
        setTag(index);
        setIndex(index);
    }

    public float getLayoutXForChild() {
        return mLayoutXForChild;
    }

    public float getLayoutYForChild() {
        return mLayoutYForChild;
    }

    public void setChildPos(int x, int y) {
        mLayoutXForChild = (float) x;
        mLayoutYForChild = (float) y;
    }

    public void init() {

    }

    private void setBackground(String path) {
        mBackgroundFile = path;

        // Downloads only while no drawable is set.
        if (getBackground() == null)
            ImageDownloader.download(mBackgroundFile, this, 3, false);
    }

    public void setIndex(int index) {
        mAdapterIndex = index;
    }

    public int getIndex() {
        return mAdapterIndex;
    }

    public void setOnShowListener(OnShowListener OnShowListener) {
        mOnShowListener = OnShowListener;
    }

    public OnShowListener getOnShowListener() {
        return mOnShowListener;
    }

    @Override
    public void addAttribute(String key, String value) {
        // The key is matched case-insensitively; other attributes are ignored.
        if (key.equalsIgnoreCase("path")) {
            mBackgroundFile = TagUtils.getPathTag(key, value);
        }
    }

    public String getPath() {
        return mBackgroundFile;
    }

    @Override
    public void onReady() {
        if (mBackgroundFile != null) {
            // Runs only once per background load: after the first onReady the drawable is normally
            // set and this block is skipped.
            if (getBackground() == null) {
                setBackground(mBackgroundFile);

                // size the view to the background image
                ViewGroup.LayoutParams params = getLayoutParams();
                // If getImageSize returns null the current width and height stay, but
                // setLayoutParams still runs, so the view must already have LayoutParams or this
                // throws.
                Size size = ImageDownloader.getImageSize(mBackgroundFile);
                if (size != null) {
                    params.width = size.Width;
                    params.height = size.Height;
                }
                setLayoutParams(params);
            }
        }

        // Children are readied after the resize, so they run against the page's new size.
        for (int loop = 0; loop < getChildCount(); loop++) {
            if (getChildAt(loop) instanceof ActionGroup) {
                ActionGroup child = (ActionGroup) getChildAt(loop);
                child.onReady();
            }
        }
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    public void setInSlide(boolean isInSlide) {
        this.mIsInSlide = isInSlide;
    }

    @Override
    public void onSelect() {
        // A missing background means the page is not ready or was destroyed, so it is readied
        // first.
        if (getBackground() == null) {
            onReady();
        }
        // Iterates a copy taken before any onSelect runs, so a child that adds or removes views
        // during onSelect does not change which children are called.
        ArrayList<ActionGroup> actionList = new ArrayList<ActionGroup>();
        for (int loop = 0; loop < getChildCount(); loop++) {
            if (getChildAt(loop) instanceof ActionGroup) {
                actionList.add((ActionGroup) getChildAt(loop));
            }
        }
        for (ActionGroup action : actionList) {
            action.onSelect();
        }
        actionList.clear();
    }

    @Override
    public void onDestroy() {
        // Clearing the drawable makes the next onSelect detect a null background and call onReady
        // again.
        setBackgroundDrawable(null);
        for (int loop = 0; loop < getChildCount(); loop++) {

            if (getChildAt(loop) instanceof ActionGroup) {
                ActionGroup action = (ActionGroup) getChildAt(loop);
                action.onDestroy();
            }
        }
    }

    @Override
    public void onPause() {
        for (int loop = 0; loop < getChildCount(); loop++) {

            if (getChildAt(loop) instanceof ActionGroup) {
                ActionGroup action = (ActionGroup) getChildAt(loop);
                action.onPause();
            }
        }
    }

    @Override
    public void onResume() {
        for (int loop = 0; loop < getChildCount(); loop++) {

            if (getChildAt(loop) instanceof ActionGroup) {
                ActionGroup action = (ActionGroup) getChildAt(loop);
                action.onResume();
            }
        }
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void setActionAnimation(ActionAnimation animation) {

    }

    @Override
    public void setSize(Size size) {

    }

    @Override
    public void setHideAnimation(ActionAnimation animation) {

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
    public int getValue(int category) {
        return 0;
    }
}
