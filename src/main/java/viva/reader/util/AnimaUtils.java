/*
 * Static helpers that start view animations: a translation held at its end position, a fade from
 * invisible to half opacity held at the end, and a plain fade-in.
 */
package viva.reader.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;

public class AnimaUtils {
    /**
     * 设置平移动画
     *
     * @param view
     * @param fromXDelta X向起始偏移
     * @param toXDelta X向结束偏移
     * @param fromYDelta Y向起始偏移
     * @param toYDelta Y向结束偏移
     * @param duration 持续的时间
     *
     */
    public static void setTranslet(View view, int fromXDelta, int toXDelta,
            int fromYDelta, int toYDelta, long duration) {
        // The int deltas become absolute pixel offsets from the view's own position, e.g. 0 to 200
        // on X slides it 200px right.
        TranslateAnimation ta = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta );
        ta.setDuration(duration);
        ta.setFillAfter(true);//执行完动画后，停止再该位置
        view.setAnimation(ta);
        view.startAnimation(ta);
    }
    /**
     * 设置alpha动画
     *
     * @param view
     *
     */
    public static void setAnim(View view,long duration) {
        // Fades from fully transparent to 0.5; with fillAfter the view stays half-transparent
        // after the animation.
        AlphaAnimation aa=new AlphaAnimation(0.0f,0.5f);
        aa.setDuration(duration);
        aa.setFillAfter(true);
        view.setAnimation(aa);
        view.startAnimation(aa);
    }
    /**
     * 设置alpha动画
     *
     * @param view
     *
     */
    public static void setAlphaAnim(View view,long duration){
    	// There is no fillAfter here, so once the fade to 1 ends the view is drawn with its own
    	// alpha again.
    	AlphaAnimation alphaAnim=new AlphaAnimation(0f,1f);
    	alphaAnim.setDuration(duration);
    	view.startAnimation(alphaAnim);
    	alphaAnim.setFillBefore(true);
    }
}
