/*
 * An ImageView that shows the bookmark clip drawable and fits the ActionGroup contract mostly with
 * no-op methods. Only onSelect changes anything, by raising the view; all geometry and value
 * getters report 0, and getIntrinsicSize gives subclasses the drawable's natural size.
 */
package com.telsazo.viewer.bookmarks;

import android.content.Context;
import android.widget.ImageView;

import com.telsazo.utils.ResourceManager;
import com.telsazo.utils.Size;
import com.telsazo.viewer.action_animation.ActionAnimation;
import com.telsazo.viewer.base.ActionGroup;

public class ActionBookmark extends ImageView implements ActionGroup{
    private static final String TAG = "ActionBookmark";

    public ActionBookmark(Context context) {
        super(context);
        // The background set here is what getIntrinsicSize later reads, so it must be in place
        // before that call.
        setBackgroundResource(ResourceManager.getInstance(context).bookmark_clip_Draw);
    }

    @Override
    public void addAttribute(String name, String value) {
    }

    @Override
    public void setActionAnimation(ActionAnimation animation) {
    }

    @Override
    public void setHideAnimation(ActionAnimation animation) {
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onSelect() {
        // Moves this view to the top of its parent's drawing order, so a selected bookmark draws
        // over its siblings.
        this.bringToFront();
    }

    /**
     * Position, size and value getters all return 0, so callers see this view as zero-sized at the
     * origin.
     */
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
    public int getValue(int key) {
        return 0;
    }

    /**
     * getBackground is read twice, once per dimension, and relies on the drawable set in the
     * constructor.
     */
    protected Size getIntrinsicSize() {
        return new Size(getBackground().getIntrinsicWidth(), getBackground().getIntrinsicHeight());
    }

    @Override
    public void setSize(Size size) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
