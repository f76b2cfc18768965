/*
 * A page with no background file. When it is selected, it adds the view the toolbar builds for its
 * index, and onDestroy removes all children; its other lifecycle calls do nothing.
 */
package com.telsazo.viewer.base;

import android.content.Context;
import android.view.View;

import com.telsazo.theme.Toolbar;
import com.telsazo.utils.Size;
import com.telsazo.viewer.action_animation.ActionAnimation;

public class ActionPageADMain extends ActionPageMain implements ActionGroup {
    private static final String TAG = "ActionPageMain";

    private Toolbar mToolbar;
    public ActionPageADMain(Context context, Toolbar toolbar, int index) {
        // Passes a null background file, so the inherited background loading has nothing to load.
        super(context, null, index);

        this.mToolbar = toolbar;
    }


    @Override
    public void onReady() {
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    @Override
    public void onSelect() {
        // Each selection adds a fresh toolbar view for this page's index; the removeAllViews in
        // onDestroy clears it again.
        addView(mToolbar.onLoadCustomPage(mAdapterIndex));

    }

    @Override
    public void onDestroy() {
        removeAllViews();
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
