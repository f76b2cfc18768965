/*
 * An image view that adds the state_iscllection drawable state while its collected flag is set,
 * letting a state-list image show the collected look.
 */
package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import viva.jcwb.R;

/**
 * 收藏状态控件
 */
public class CollectionTextView extends ImageView{
    public CollectionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    private boolean mIsCollect;
    public boolean isCollect() {
        return mIsCollect;
    }

    public void setCollect(boolean isCollect) {
        mIsCollect = isCollect;
        // Makes Android rebuild the drawable state through onCreateDrawableState, which applies
        // the new flag.
        refreshDrawableState();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mIsCollect) {
            // 这里设置了图片为收藏了
            mergeDrawableStates(drawableState, STATE_ISREAD);
        }
        return drawableState;
    }

    private static final int[] STATE_ISREAD = { R.attr.state_iscllection };


}
