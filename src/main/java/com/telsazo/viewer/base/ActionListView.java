/*
 * A vertical ListView that pages through ActionGroup items one at a time, where each adapter item
 * is itself the row view. During a drag, touch handling keeps the last two raw Y positions. On
 * release it snaps to the first visible item or the next one, or broadcasts a navigator toggle
 * when the touch was a tap. setSelection drives the items' lifecycle: the neighbours are reset
 * with onDestroy then onReady, the selected item gets onSelect, and every other item gets
 * onFinish. As an ActionGroup itself, the list forwards pause and resume to the selected item
 * only.
 */
package com.telsazo.viewer.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ListView;

import com.telsazo.utils.Size;
import com.telsazo.utils.makeaction.tag.Book;
import com.telsazo.viewer.action_animation.ActionAnimation;

import java.util.ArrayList;

public class ActionListView extends ListView implements ActionGroup {
    private static final String TAG = "ActionListView";
    /**
     * Second-to-last raw Y seen while dragging; set to -1 by ACTION_DOWN, and still -1 at release
     * means the gesture counts as a tap.
     */
    private float mPPrevY = 0;
    /**
     * Last raw Y seen while dragging; 0 only before the first ACTION_DOWN, which the move handler
     * treats as unset.
     */
    private float mPrevY = 0;
    /**
     * When true, the next setSelection runs its full body even if the position has not changed,
     * and the flag is then cleared.
     */
    private boolean mIsFirstCall = true;
    /**
     * Set before a selection made by code, so that re-selecting the same position skips the
     * navigator broadcast once.
     */
    private boolean mTouchByScroll = false;

    /**
     * The list's own record of the selection, returned by the getSelectedItemPosition override, so
     * setSelection compares against this rather than ListView's state.
     */
    private int mSelectedPosition = 0;

    public ActionListView(Context context) {
        super(context);

        init();
    }

    /**
     * Linear scan returning the adapter position of the first item whose index matches, or -1;
     * every item must be an ActionRelative or the cast throws ClassCastException.
     */
    public int hasIndexChild(int index) {
        ArrayAdapter<ActionGroup> adapter = getAdapter();
        for (int loop = 0; loop < adapter.getCount(); loop++) {
            ActionRelative child = (ActionRelative) adapter.getItem(loop);
            if (child.getIndex() == index) {
                return loop;
            }
        }
        return -1;
    }

    private void init() {
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        ViewGroup.LayoutParams params = new Gallery.LayoutParams(Book.width, Book.height);
        setLayoutParams(params);
        setPadding(0, 0, 0, 0);

        // Resource id 0 is never inflated because getView returns the item itself cast to View, so
        // items must be Views and convertView recycling is not used.
        setAdapter(new ArrayAdapter<ActionGroup>(getContext(), 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return (View) getItem(position);
            }
        });

        setHeaderDividersEnabled(false);
        setFooterDividersEnabled(false);
        setDivider(null);
        setDividerHeight(0);

        setHapticFeedbackEnabled(false);
    }

    @Override
    public void addAttribute(String key, String value) {

    }

    /**
     * All three awakenScrollBars overloads return false, so scroll bars are never faded in.
     */
    @Override
    protected boolean awakenScrollBars() {
        return false;
    }

    @Override
    protected boolean awakenScrollBars(int startDelay) {
        return false;
    }

    @Override
    protected boolean awakenScrollBars(int startDelay, boolean invalidate) {
        return false;
    }

    Rect mGlobalRect = new Rect();

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean b;
        // The first visible position is read before super processes the event, and release decides
        // the snap target from it.
        int pos = getFirstVisiblePosition();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPPrevY = mPrevY = -1;
                break;
            case MotionEvent.ACTION_UP: {

                // no movement since the touch went down: treat it as a tap
                if (mPPrevY == -1) {
                    // Broadcast first, then hand the UP to ListView so it ends its own touch
                    // state.
                    getContext().sendBroadcast(new Intent().setAction("ACTION_MAG_SHOW_HIDE_NAVIGATOR"));
                    b = super.onTouchEvent(ev);
                    return b;
                }

                // snap to the current item when dragged downward, otherwise to the next one
                if (mPPrevY < ev.getRawY()) {
                    // At the top item the UP still reaches super; otherwise the event is consumed
                    // without super, so ListView's own fling handling does not run.
                    if (pos == 0) {
                        mTouchByScroll = true;
                        mIsFirstCall = true;

                        setSelection(pos);
                        b = super.onTouchEvent(ev);
                        return b;
                    } else {
                        mTouchByScroll = true;
                        mIsFirstCall = true;

                        setSelection(pos);

                        // Reset both samples so the next gesture starts without stale positions.
                        mPrevY = -1;
                        mPPrevY = -1;
                    }


                    b = true;
                    return b;
                } else {

                    // At the last position there is no next item, so the last one is reselected
                    // and the UP goes on to super.
                    if (pos == getCount() - 1) {
                        mTouchByScroll = true;
                        mIsFirstCall = true;

                        setSelection(getCount() - 1);

                        b = super.onTouchEvent(ev);
                        return b;
                    } else {
                        mTouchByScroll = true;
                        mIsFirstCall = true;

                        setSelection(pos + 1);
                        mPrevY = -1;
                        mPPrevY = -1;

                    }
                    b = true;
                    return b;
                }
            }
            case MotionEvent.ACTION_MOVE: {
                // Seeds both samples on the first move if no ACTION_DOWN has reset them; otherwise
                // the samples shift only when Y changes, so repeated events at one Y keep the
                // older sample.
                if (mPrevY == 0) {
                    mPPrevY = mPrevY = ev.getRawY();
                } else if (mPrevY != ev.getRawY()) {
                    mPPrevY = mPrevY;
                    mPrevY = ev.getRawY();
                }
                break;
            }
        }
        b = super.onTouchEvent(ev);
        return b;
    }

    @Override
    public int getSelectedItemPosition() {
        return mSelectedPosition;
    }

    @Override
    public void setSelection(int position) {

        // Runs on a real change or when forced by mIsFirstCall, so a snap back to the current item
        // after a drag still re-runs the lifecycle.
        if (mIsFirstCall || position != getSelectedItemPosition()) {
            mIsFirstCall = false;
            mSelectedPosition = position;
            super.setSelection(position);

            ArrayAdapter<ActionGroup> adapter = getAdapter();

            // Covers a distance of one only: the item above is reset with onDestroy then onReady,
            // and position 0 has no item above.
            for (int loop = 1; loop <= 1; loop++) {
                int prev = position - loop;
                if (prev >= 0) {
                    ActionGroup ar = adapter.getItem(prev);
                    ar.onDestroy();
                    ar.onReady();
                }
            }

            for (int loop = 1; loop <= 1; loop++) {
                int next = position + loop;
                if (next < adapter.getCount()) {
                    ActionGroup ar = adapter.getItem(next);
                    ar.onDestroy();
                    ar.onReady();
                }
            }
            ActionGroup item = adapter.getItem(position);

            // Only the selected item is told it is shown.
            adapter.getItem(position).onSelect();

            // Invalidates and relayouts after 100 ms, posted to a Handler bound to the calling
            // thread's Looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                    requestLayout();
                }
            }, 100);

            // finish every item except the selected one and its neighbours
            ArrayList<Integer> undestroyList = new ArrayList<>();
            undestroyList.add(position);
            undestroyList.add(position - 1);
            undestroyList.add(position + 1);
            // Example: at position 3, items 2, 3 and 4 are kept and all others get onFinish; at
            // position 0 the -1 entry matches no index.
            for (int loop = 0; loop < adapter.getCount(); loop++) {
                ActionGroup ar = adapter.getItem(loop);
                if (!undestroyList.contains(loop)) {
                    ar.onFinish();
                }
            }
        } else {
            // Same position with no force: a selection made by the user toggles the navigator,
            // while one made by a scroll only clears the flag.
            if (!mTouchByScroll) {
                getContext().sendBroadcast(new Intent().setAction("ACTION_MAG_SHOW_HIDE_NAVIGATOR"));
            }
            mTouchByScroll = false;
        }
    }

    @Override
    public ArrayAdapter<ActionGroup> getAdapter() {
        // The cast holds because init installs an ArrayAdapter of ActionGroup.
        return (ArrayAdapter<ActionGroup>) super.getAdapter();
    }

    public void addActionRelative(ActionRelative relative) {
        ArrayAdapter<ActionGroup> adapter = getAdapter();
        // Appending fires no lifecycle call; the item is prepared only when a selection reaches
        // it.
        adapter.add(relative);
    }

    @Override
    public void onReady() {
        Log.e(TAG, "KDS3393 ListView onReady scaleX " + this);
    }

    @Override
    public void onSelect() {
        // Forces a full selection of the first item even if it is already selected, without
        // broadcasting.
        mTouchByScroll = true;
        mIsFirstCall = true;
        setSelection(0);
    }

    @Override
    public void onDestroy() {
        // Finishes every item after the first and destroys item 0; needs at least one item, since
        // getItem(0) on an empty ArrayAdapter throws.
        ArrayAdapter<ActionGroup> adapter = getAdapter();
        for (int loop = 1; loop < adapter.getCount(); loop++) {
            adapter.getItem(loop).onFinish();
        }
        adapter.getItem(0).onDestroy();
    }

    @Override
    public void onPause() {
        (getAdapter().getItem(mSelectedPosition)).onPause();
    }

    @Override
    public void onResume() {
        (getAdapter().getItem(mSelectedPosition)).onResume();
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
    public void onFinish() {
        // Unlike onDestroy, this finishes every item, including the first.
        ArrayAdapter<ActionGroup> adapter = getAdapter();
        for (int loop = 0; loop < adapter.getCount(); loop++) {
            adapter.getItem(loop).onFinish();
        }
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
