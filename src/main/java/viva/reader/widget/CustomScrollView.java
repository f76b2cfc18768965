/*
 * A ScrollView with over-scroll effects turned off on API 9 and above that reports two kinds of
 * movement to an OnScrollChangedListener: finger drags of more than 10 pixels, and scroll offset
 * changes that are mainly vertical. onLayout stores in hei how far the single child overflows the
 * view. The touch handler reads hei to hold back drag reports while scrollable content sits at its
 * top.
 */
package viva.reader.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import viva.reader.util.Log;

@SuppressLint("NewApi")
public class CustomScrollView extends ScrollView {

	private float startY = 0;
	private boolean vertical = false;
	private boolean isScrollBottomOrTop = false;
	OnScrollChangedListener mOnScrollChangedListener;
	View childView = null;
	
	private CustomWebView cwv = null;
	
	private int hei = 0;
	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (Build.VERSION.SDK_INT >= 9) {
			setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}

	public interface OnScrollChangedListener {
		public void onTouchScrollChanged(int l, int t, int oldl, int oldt);
		public void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		this.mOnScrollChangedListener = listener;
	}
	
	public void setWebView(CustomWebView cwv){
		this.cwv = cwv;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		childView = getChildAt(0);
		if(childView != null){
			// hei is positive when the content is taller than the view and negative when the
			// content fits inside it.
			hei= childView.getHeight() - this.getHeight();
			if(cwv != null){
			}
		}
		Log.d("", "");
	}

	public boolean onTouchEvent(MotionEvent ev) {
		onTouchEventCoustomS(ev, ev.getY());
		return super.onTouchEvent(ev);
	}

	public void onTouchEventCoustomS(MotionEvent ev, float eventY) {
		float y = eventY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = y;
			break;
		case MotionEvent.ACTION_UP:
			vertical = false;
			startY = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Drags are reported only when the view is scrolled down from the top or its content
			// fits within the view.
			if(this.getScrollY() <= 0 ){ 
				if(hei < 0){
					isScrollBottomOrTop = false;
				}else{
					isScrollBottomOrTop = true;
				}
			}else{
				isScrollBottomOrTop = false;
			}
			if (mOnScrollChangedListener != null) {
				if(!isScrollBottomOrTop){
					float h = y - startY;
					// Example: a drag that starts at 100 and moves to 115 has a 15-pixel gap, so
					// it reports (0, 100, 0, 115) and rebases startY to 115. When startY is 0, as
					// left by ACTION_UP, the move only rebases startY.
					if (Math.abs(h) > 10) {
						if (startY != 0) {
							mOnScrollChangedListener.onTouchScrollChanged(0,(int) startY, 0, (int) y);
						}
						startY = y;
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int distanceX = l-oldl;
		int distanceY = t-oldt;
		// Example: moving t from 40 to 50 with l unchanged counts as vertical, so the change is
		// forwarded.
		vertical = Math.abs(distanceY) > Math.abs(distanceX);
        if(vertical && mOnScrollChangedListener != null) 
            mOnScrollChangedListener.onScrollChanged(l,t,oldl,oldt);
    }


}
