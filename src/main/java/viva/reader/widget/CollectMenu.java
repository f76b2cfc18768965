/*
 * A text view that keeps a collected flag, shows it as the selected state and as the state_collect
 * drawable state so state-list drawables can switch images, and outside article mode swaps its
 * label between the collect and collected strings.
 */
package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import viva.jcwb.R;

public class CollectMenu extends TextView {
    private boolean mIsCollected;
    private boolean mIsArticle;

    public CollectMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /*
     * 判断是否已经收藏
     */
    public boolean isCollected() {
        return mIsCollected;
    }
    
    /*
     * 设置view的收藏状态
     * isCollected：是否已收藏
     * isArticle：是否是文章详情，如果是文章，不用设置文字
     */
    public void setCollected(boolean isCollected, boolean isArticle) {
        // Returns early when the state is unchanged, so a call that only changes isArticle has no
        // effect.
        if (mIsCollected != isCollected) {
            mIsArticle = isArticle;
            mIsCollected = isCollected;
            setSelected(mIsCollected);
            setEnabled(true);
            if(!isArticle) {
                if(isCollected) {
                    setText(R.string.collect_already);
                } else {
                    setText(R.string.collect);
                }
            }
            refreshDrawableState();
        }
    }

    // 可点击属性的变化
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if(!mIsArticle) {
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so mergeDrawableStates has room for state_collect when the flag
        // is set.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mIsCollected) {
            // 这里设置了图片为收藏了
            mergeDrawableStates(drawableState, STATE_COLLECTED);
        }
        return drawableState;
    }

    private static final int[] STATE_COLLECTED = { R.attr.state_collect };
}
