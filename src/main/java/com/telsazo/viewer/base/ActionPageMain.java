/*
 * A RelativeLayout page that forwards lifecycle calls to a cached list of its ActionGroup children
 * plus an optional timer. onMakeFinish builds that list once and must run before onReady,
 * onSelect, onDestroy, onPause, onResume or onFinish, since each iterates actionList, which is
 * null until then. The background image is loaded lazily on ready or select and dropped on
 * destroy, so the next selection reloads it.
 */
package com.telsazo.viewer.base;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.telsazo.utils.ImageDownloader;
import com.telsazo.utils.Size;
import com.telsazo.utils.makeaction.tag.TagUtils;
import com.telsazo.viewer.action_animation.ActionAnimation;
import com.telsazo.viewer.action_control.ActionTimer;
import com.telsazo.viewer.action_hotspot.HotspotChild;
import com.telsazo.viewer.action_popup.PopupChild;

import java.util.ArrayList;

public class ActionPageMain extends RelativeLayout implements ActionGroup {
    private static final String TAG = "ActionPageMain";
    /**
     * Null until onMakeFinish; a snapshot, so children added after it was built receive no
     * lifecycle calls.
     */
    ArrayList<ActionGroup> actionList = null;
    private ActionGroup mTimer = null;

    private OnShowListener mOnShowListener = null;

    public String mBackgroundFile = null;
    public int mAdapterIndex;

    public ActionPageMain(Context context) {
        super(context);
    }

    /**
     * The index becomes both the view tag and the adapter index; the file is only loaded later in
     * onReady.
     */
    public ActionPageMain(Context context, String file, int index) {
        super(context);

        mBackgroundFile = file;
        setTag(index);
        setIndex(index);
    }

    public void init() {

    }

    public void setActionTimer(ActionTimer timer) {
        mTimer = timer;
    }

    /**
     * Starts a download only while no background drawable is set, so repeated calls with one
     * already in place do nothing.
     */
    protected void setBackground(String path) {
        mBackgroundFile = path;

        if (getBackground() == null)
            ImageDownloader.download(mBackgroundFile, this, 3, false);
    }

    public void setIndex(int index) {
        mAdapterIndex = index;
    }

    public int getIndex() {
        return mAdapterIndex;
    }

    public void setOnShowListener(OnShowListener onShowListener) {
        mOnShowListener = onShowListener;
    }

    public OnShowListener getOnShowListener() {
        return mOnShowListener;
    }

    @Override
    public void addAttribute(String key, String value) {
        // The key is matched case-insensitively; every other key is ignored.
        if (key.equalsIgnoreCase("path")) {
            mBackgroundFile = TagUtils.getPathTag(key, value);
        }
    }

    public String getPath() {
        return mBackgroundFile;
    }

    public void onMakeFinish() {
        // Built only once; later calls keep the first list even if children changed.
        if(actionList == null) {
            actionList = new ArrayList<>();
            for (int loop = 0; loop < getChildCount(); loop++) {
                // Hotspot and popup children are excluded and get no forwarded calls from this
                // page.
                if (getChildAt(loop) instanceof ActionGroup && !(getChildAt(loop) instanceof HotspotChild) && !(getChildAt(loop) instanceof PopupChild))
                    actionList.add((ActionGroup)getChildAt(loop));
            }
            // The timer is added last, so it receives each call after the children.
            if(mTimer != null)
                actionList.add(mTimer);
        }
    }

    @Override
    public void onReady() {
        if (mBackgroundFile != null) {
            // Loads only when no drawable is present, so calling onReady again does not start
            // another download.
            if (getBackground() == null) {
                setBackground(mBackgroundFile);
            }
        }

        for(ActionGroup action : actionList) {
            if(action != null) {
                action.onReady();
            }
        }
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    @Override
    public void onSelect() {
        // No background means the page was never readied or was destroyed, so onReady runs first;
        // with no background file this happens on every selection.
        if(getBackground() == null)
            onReady();

        for(ActionGroup action : actionList) {
            if(action != null) {
                action.onSelect();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dropping the drawable makes the next onSelect see a null background and run onReady
        // again.
        setBackgroundDrawable(null);

        for(ActionGroup action : actionList) {
            if(action != null) {
                action.onDestroy();
            }
        }
    }

    @Override
    public void onPause() {
        for(ActionGroup action : actionList) {
            if(action != null) {
                action.onPause();
            }
        }
    }

    @Override
    public void onResume() {
        for(ActionGroup action : actionList) {
            if(action != null) {
                action.onResume();
            }
        }
    }

    @Override
    public void onFinish() {
        for(ActionGroup action : actionList) {
            if(action != null) {
                action.onFinish();
            }
        }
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
