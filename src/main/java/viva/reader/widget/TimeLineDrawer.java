/*
 * Implements a drawer that peeks in from the right edge of the screen. One inflated child, holding
 * a drag button and the content panel, is laid out starting at the screen width minus the button
 * width. Opening therefore means scrolling this group horizontally by the content width, which
 * onMeasure stores as distance. Touch events feed a GestureDetector whose onScroll drags the
 * group. On ACTION_UP after a drag, slidingMenu snaps the drawer open or closed with the Scroller.
 * computeScroll then advances each animation frame and calls the optional closeAnimation callback.
 */
package viva.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Scroller;

import viva.jcwb.R;

/**
 * 侧边滑动栏
 */
public class TimeLineDrawer extends ViewGroup implements
		GestureDetector.OnGestureListener {


	public void setCloseAnimation(CloseAnimation closeAnimation) {
		this.closeAnimation = closeAnimation;
	}

	/**
	 * This callback is optional and null by default. While the Scroller is running, computeScroll
	 * calls it once per frame.
	 */
	private CloseAnimation closeAnimation;

	private int mScreenWidth;
	private Context context;

	private View mMainView;
	private Button mDragButton;
	private View content_view;
	private GestureDetector gestureDetector;
	private Scroller scroller;
	private int distance;
	private int duration = 500;
	private boolean isScrolling;

	public TimeLineDrawer(Context context) {
		super(context, null);
		initView(context);
	}

	public TimeLineDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TimeLineDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		scroller = new Scroller(context);
		mMainView = LayoutInflater.from(context).inflate(
				R.layout.drager_layout, null, false);
		mDragButton = (Button) mMainView
				.findViewById(R.id.drager_layout_timeline_button);
		content_view = mMainView
				.findViewById(R.id.drager_layout_time_seek);
		gestureDetector = new GestureDetector(context, this);

		mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
		addView(mMainView);
	}

	public void setDistance(int distance){
		this.distance = distance;
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View localView = getChildAt(0);
		// The position is based on the screen width, not on the l/r bounds the parent passes. With
		// a 1080 px screen, a 120 px button and a 400 px panel, the child spans 960 to 1480, so
		// only the button is on screen until the group is scrolled by up to 400.
		int left = mScreenWidth - mDragButton.getMeasuredWidth();
		int right = mDragButton.getMeasuredWidth() + content_view.getMeasuredWidth();
		localView.layout(left, t, left + right, b);
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View localView = getChildAt(0);
		localView.measure(widthMeasureSpec, heightMeasureSpec);
		 // Distance is taken from the panel's measured width on every measure pass. It serves as
		 // both the open scroll target and the drag bound.
		 setDistance( content_view.getMeasuredWidth());

	}

	@Override
	public void computeScroll() {
		// computeScrollOffset stays true while an animation is running, and postInvalidate causes
		// another draw that calls computeScroll again. This loop continues until the Scroller
		// finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
			if(closeAnimation !=null){
			closeAnimation.closeMenuAnimation();
			}
		}
	}

	
	public boolean isTimelineOpen = false;
	
	public void showTimeLine(){
		isTimelineOpen  = true;
		// The scroll ends exactly at the panel width, whatever the start. From scrollX 100 with a
		// 400 px panel, dx is 300 and the scroll ends at 400.
		scroller.startScroll(getScrollX(), 0, content_view.getWidth()
				- getScrollX(), 0, duration);
		invalidate();
	}
	
	public void closeTimeLine(){
		isTimelineOpen  = false;
		// This scroll is relative: it ends at getScrollX() - distance. That lands at 0 only when
		// the drawer starts fully open; from 100 with distance 400 it ends at -300.
		scroller.startScroll(getScrollX(), 0, -distance
				, 0, duration);
		invalidate();
	}
	
	public void close_1(){
		isTimelineOpen  = false;
		// This close is relative. It moves by distance minus this view's width from the current
		// scroll position.
		scroller.startScroll(getScrollX(), 0,distance-getWidth() 
				, 0, duration);
		invalidate();
	}
	
	public void close_2(){
		isTimelineOpen  = false;
		// This close is relative. It moves by this view's full width from the current scroll
		// position.
		scroller.startScroll(getScrollX(), 0,getWidth() 
				, 0, duration);
		invalidate();
	}

	public void setButtonTime(String time) {
		mDragButton.setText(time);
		invalidate();
	}
	
	void slidingMenu() {
		Log.d("", "----------------------------- <<<<<<"+getScrollX()+"   offset==="+(content_view.getWidth() + getScrollX()) + " content_width==" + content_view.getWidth());
		// Any position at or below -10 snaps back to 0 and is marked closed. Every position above
		// -10 reaches the next branch and snaps to distance, marked open. For example, from 50
		// with distance 400, dx is 350.
		if(getScrollX() <= -10){
			scroller.startScroll(getScrollX(), 0, -(getScrollX()), 0, duration);
			isTimelineOpen = false;
			Log.d("", "-----------------------------d aaaaaa" + getScrollX());
		}else if(getScrollX() >-60){
			scroller.startScroll(getScrollX(), 0, distance -getScrollX() , 0, duration);
			isTimelineOpen = true;
			 Log.d("",
			 "-----------------------------d bbbbb"+getScrollX());
			
		}

		invalidate();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		int scrollX = getScrollX();

		Log.d("",
				"scrollX ===222222" + scrollX + "  distance===" + distance
						+ " distanceX===" + distanceX + " isScrolling =="
						+ isScrolling);
		// GestureDetector gives distanceX as the previous x minus the current x, so it is positive
		// when the finger moves left and the drawer slides further open. The first two branches
		// drag freely while scrollX is at most distance. The cast truncates fractional moves, so
		// 2.7 px becomes 2.
		if (isTimelineOpen == false && distanceX > 0 && scrollX <= distance){
			Log.d("1", "-----------------------------1  scrollX===" + scrollX
					+ " distanceX == " + distanceX + "isTimelineOpen=="
					+ isTimelineOpen +" distance===" + distance);

			// isScrolling tells dispatchTouchEvent that a drag happened, so the next ACTION_UP
			// triggers a snap.
			isScrolling = true;
			scrollBy((int) distanceX, 0);
		} else if (scrollX <= distance && distanceX < 0) {
			isScrolling = true;
			scrollBy((int) distanceX, 0);
			Log.d("1", "-----------------------------4  scrollX===" + scrollX
					+ " distanceX == " + distanceX);
		} else if (getScrollX() == -content_view.getWidth() && isTimelineOpen  &&distanceX < 0) {
				Log.d("1", "-----------------------------2");
				isScrolling = false;
		} else if (getScrollX() >=  content_view.getWidth() && getScrollX() <=0 ) {
				Log.d("1", "-----------------------------3");
				isScrolling = true;
				scrollBy((int) distanceX, 0);
		}

		// The method always reports the scroll as consumed, whichever branch ran.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The snap runs before the UP event reaches the detector, and isScrolling is cleared so a
		// later tap does not snap again.
		if (ev.getAction() == MotionEvent.ACTION_UP && isScrolling ) {
			slidingMenu();
			isScrolling = false;
		}
		// Every event goes to the detector directly, so its scroll tracking does not depend on
		// onDown returning false.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

}
