/*
 * Shows a book as horizontally swipeable pages by keeping a window of three page views: the
 * current one plus its previous and next neighbours, which stay hidden until a drag uncovers one.
 * Touch drags, flings and D-pad keys move the current page by an offset, then either complete a
 * flip or spring back; both are animated frame by frame through a Handler and finished in
 * fixedView. setSelection instead rebuilds the window for arbitrary jumps and plays a view
 * animation. Page views come from makeView, which caches them per position. The shared mAnimating
 * flag locks out touches, keys and new selections while a transition runs, and finished
 * transitions end in ActionActivity, which readies neighbours, selects the current page and
 * records history for back navigation.
 */
package com.telsazo.spsviewer;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telsazo.theme.Toolbar;
import com.telsazo.utils.ImageDownloader;
import com.telsazo.utils.LayoutUtils;
import com.telsazo.utils.Size;
import com.telsazo.utils.debug.MSLog;
import com.telsazo.utils.makeaction.PageMaker;
import com.telsazo.utils.makeaction.tag.Book;
import com.telsazo.utils.makeaction.tag.Page;
import com.telsazo.utils.makeaction.tag.PageGroup;
import com.telsazo.viewer.action_component.ActionImage;
import com.telsazo.viewer.base.ActionButtonGroup;
import com.telsazo.viewer.base.ActionGroup;
import com.telsazo.viewer.base.ActionPageADMain;
import com.telsazo.viewer.base.ActionPageMain;
import com.telsazo.viewer.bookmarks.ActionBookmark;
import com.telsazo.viewer.bookmarks.Bookmark;
import com.telsazo.viewer.bookmarks.BookmarkInnerDB;
import com.telsazo.viewer.bookmarks.BookmarkXML;
import com.telsazo.viewer.listener.OnActionScrapListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class PageViewer extends RelativeLayout {

	/**
	 * Handler message codes for the two frame loops, a completed flip and a spring back to rest;
	 * doAnimation uses the code to pick its stopping rule.
	 */
	private static final int MSG_FLING_ANIMATE = 2000;
    private static final int MSG_REVERSE_ANIMATE = 2001;
	/**
	 * Frame interval in milliseconds; integer division makes it 16, not 16.67.
	 */
	private static final int ANIMATION_FRAME_DURATION = 1000 / 60;

    /**
     * doFiling and doReverse size the first per-frame step so a full width would take about this
     * long, and the jump slides in setSelection run for this time.
     */
    private static final int ONE_PAGE_DURATION = 700;

    private static final int PAGE_FADE_IN_DURATION = 700;
    private static final String TAG = "PageViewer";

    /**
     * Full travel distance of a flip in pixels, refreshed from getWidth on each measure pass.
     */
    private int MaxWidth;

    private Book mBook = null;

    /**
     * Cache of built page views keyed by book position; entries outlive removal from this layout,
     * so revisiting a page reuses its view, and reloadPage drops an entry to force a rebuild.
     */
    private HashMap<Integer, View> mPageMap = new HashMap<Integer, View>(); 
    /**
     * Bookmark overlay views already placed on page views, keyed by position; a non-null entry is
     * what isBookmark reports.
     */
    private HashMap<Integer, ActionBookmark> mBookmarkeMap = new HashMap<Integer, ActionBookmark>(); 
    /**
     * Per-position flag saved by makeView; fixedView copies the current page's value into
     * mIsRequest, which makes computeScroll keep requesting layout while idle.
     */
    private HashMap<Integer, Boolean> mRequestLayouts = new HashMap<Integer, Boolean>();

    private PageMaker mMakePage;

    private long mCurrentAnimationTime;
    private final Handler mHandler = new SlidingHandler();

    /**
     * Horizontal offset of the current page from rest in pixels; negative means dragged left
     * toward the next page, positive means dragged right toward the previous one.
     */
    private int mDistanceX;
    /**
     * The attached window: previous and next stay GONE except while a drag or flip uncovers one,
     * and either may be null at the ends of the book.
     */
    private View currentView = null;
    private View nextView = null;
    private View prevView = null;
    private View upView = null;
    private View downView = null;

    private int mScrollType = 1;
    /**
     * Distance a released drag must exceed to complete a flip; onDown sets it to half the current
     * page's width.
     */
    private int movePageThreshold = 0;
    /**
     * -999 marks that no page has been shown yet; setSelection turns it into a distance below
     * -500, which selects the plain fade-in for the first page.
     */
    private int mCurrentPos = -999;

    /**
     * Page count measured from mStartPage, compared against getPos values rather than raw
     * positions.
     */
    private int mMaxPageCount = 0;
    private int mStartPage = 1;

    /**
     * The left set slides a page in from one own width to the right for forward jumps, and the
     * right set slides it in from one width to the left for backward jumps.
     */
    private AnimationSet mPageLeftJumpAnimation = new AnimationSet(true);
    private AnimationSet mPageRightJumpAnimation = new AnimationSet(true);
    private Animation mPageAlphaAnimation;

    private GestureDetector mGestureDetector;
    /**
     * mAnimating locks touch, keys, setSelection and doHistoryBack during a transition; mIsDown
     * marks that this view saw the current gesture's touch-down; mIsLeft is true while the running
     * loop moves the page toward negative offsets.
     */
    private boolean mIsRequest = false, mIsOnResume= false, mIsDown = false, mAnimating = false, mIsLeft = false;
    /**
     * Pixels moved in the current frame; it starts from the value doFiling or doReverse computes
     * and grows by mGrivity every frame, so the motion accelerates.
     */
    private float mOffect = 0;

    /**
     * Offset where a spring back stops: half the gap between display width and book width.
     */
    private int mLeftFixedPos = 0;
	private Toolbar mToolbar;
    private int mGrivity = 2;
    /**
     * Chosen by setBookmark; it is null for the outer-database type or before setBookmark runs,
     * and the bookmark add, remove and list methods need it set.
     */
    private Bookmark mBookmarkManager;
    
    OnActionScrapListener mOnActionScrapListener = null;
    OnPageSelectedListener mOnPageSelectedListener = null;

    
    
    /**
     * Debug dump of a view tree, active only when MSLog.SHOW_TEST_LOG is set; each line shows
     * visibility, view, background and size, plus action coordinates for ActionGroup views or
     * left/top margins otherwise, and child groups recurse with three more spaces of indent.
     */
    public void ViewTreeLog(View view, String str)
    {
    	if (MSLog.SHOW_TEST_LOG == false)
    	{
    		return ;
    	}
    	String interval = str;
    	
    	if (view instanceof ActionGroup)
    	{
    		Log.e("", interval + "TREE:G:" + view.getVisibility() + ":" + view + ":" + view.getBackground() + ":" + view.getWidth() + ":" + view.getHeight()
    				 + "#" + ((ActionGroup)view).getActionX() + ":" + ((ActionGroup)view).getActionY()
    				 );
    	}
    	else
    	{
    		String margin = "";
    		if (view.getLayoutParams() instanceof LinearLayout.LayoutParams)
    		{
    			margin = "#"+((LinearLayout.LayoutParams)view.getLayoutParams()).leftMargin + ":"+((LinearLayout.LayoutParams)view.getLayoutParams()).topMargin;
    		}
    		else if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams)
    		{
    			margin = "#"+((RelativeLayout.LayoutParams)view.getLayoutParams()).leftMargin + ":"+((RelativeLayout.LayoutParams)view.getLayoutParams()).topMargin;
    		}
    		Log.e("", interval + "TREE:G:" + view.getVisibility() + ":" + view + ":" + view.getBackground() + ":" + view.getWidth() + ":" + view.getHeight() + "#" + margin);
    	}

        if(view instanceof ViewGroup)
        {
        	interval = interval + "   ";
        	for(int i=0;i<((ViewGroup) view).getChildCount();i++)
        	{
        		if(((ViewGroup) view).getChildAt(i) instanceof ViewGroup)
        		{
        			ViewTreeLog(((ViewGroup) view).getChildAt(i), interval);
        		}
        		else
        		{
        			View v = ((ViewGroup) view).getChildAt(i);
        			
                	if (v instanceof ActionGroup)
                	{
                		Log.e("", interval + "TREE:V:" + v.getVisibility() + ":" + v + ":" + v.getBackground() + ":" + v.getWidth() + ":" + v.getHeight()
                				+ "#" + ((ActionGroup)v).getActionX() + ":" + ((ActionGroup)v).getActionY());
                		if (v instanceof ActionButtonGroup)
                		{
                			Log.e("", interval + "TREE:off:" + ((ActionButtonGroup)v).getPathOff() + " on:" + ((ActionButtonGroup)v).getPathOn());
                		}
                		else if (v instanceof ActionImage)
                		{
                			Log.e("", interval + "TREE:path:" + ((ActionImage)v).getPath());
                		}
                	}
                	else
                	{
                		String margin = "";
                		if (v.getLayoutParams() instanceof LinearLayout.LayoutParams)
                		{
                			margin = "#"+((LinearLayout.LayoutParams)v.getLayoutParams()).leftMargin + ":"+((LinearLayout.LayoutParams)v.getLayoutParams()).topMargin;
                		}
                		else if (v.getLayoutParams() instanceof RelativeLayout.LayoutParams)
                		{
                			margin = "#"+((RelativeLayout.LayoutParams)v.getLayoutParams()).leftMargin + ":"+((RelativeLayout.LayoutParams)v.getLayoutParams()).topMargin;
                		}
            			Log.e("", interval + "TREE:V:" + v.getVisibility() + ":" + v + ":" + v.getBackground() + ":" + v.getWidth() + ":" + v.getHeight() + "#" + margin);
                	}
        		}
        	}
        }
    }
    
	/**
	 * Size.DisplayWidth and Book.width must be set before construction, because mLeftFixedPos is
	 * computed here only once.
	 */
	public PageViewer(Context context, Toolbar toolbar) {
		super(context);
		mToolbar = toolbar;
        setGravity(Gravity.CENTER);
        mLeftFixedPos = (Size.DisplayWidth - Book.width) / 2;

        // The fade starts at 10% opacity and this single instance is added to both jump sets
        // below, so three animations share it.
        mPageAlphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        mPageAlphaAnimation.setDuration(PAGE_FADE_IN_DURATION);

        mPageLeftJumpAnimation.addAnimation(mPageAlphaAnimation);
        mPageRightJumpAnimation.addAnimation(mPageAlphaAnimation);
        
        Animation animation; 
        
        // RELATIVE_TO_SELF 1 means start one page width to the right and end in place.
        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(ONE_PAGE_DURATION);
        mPageLeftJumpAnimation.addAnimation(animation);
        
        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(ONE_PAGE_DURATION);
        mPageRightJumpAnimation.addAnimation(animation);

        // onTouchEvent feeds this listener only after a touch-down seen by this view, and never
        // while animating.
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener()	{
        	protected boolean mIsHorizontal = true;

        	@Override
			public boolean onDown(MotionEvent event) {
				// Every gesture starts from rest, and the flip threshold is recomputed from the
				// current page width.
				mDistanceX = 0;
				movePageThreshold = PageViewer.this.currentView.getWidth() / 2;
				return true;
			}

			@Override
			public boolean onFling(MotionEvent arg0, MotionEvent arg1,
					float velocityX, float velocityY) {
				// Flings slower than 500 pixels per second are ignored here, so the release is
				// decided by onTouchEvent's threshold rule.
				if (Math.abs(velocityX) < 500) return true;

				// A leftward fling advances only inside the limit, which is mLastPage as a getPos
				// count when set and mMaxPageCount otherwise; a rightward fling needs a page after
				// mFirstPage, or after mStartPage when no block is set; anything else springs
				// back.
				if ((velocityX < 0) && 
					(((mLastPage < 0) && (getPos(mCurrentPos) < mMaxPageCount)) || 
					(getPos(mCurrentPos) < mLastPage))) {
					// 왼쪽방향으로 밀기
					doFiling(true);
				}
				else
				if ((velocityX > 0) && 
					(((mFirstPage < 0) && (mCurrentPos > mStartPage)) || 
					((mFirstPage >= 0) && (mCurrentPos > mFirstPage )))){
					// 오른쪽방향으로 밀기
					doFiling(false);
				}
				else
				{
					doReverse();				
				}
				
				return true;
			}

			@Override
			public void onLongPress(MotionEvent arg0) {
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
					// distanceX is the previous point minus the new one, so subtracting it
					// accumulates the finger's total displacement; a 30-pixel drag to the left
					// gives -30.
					float beforeDistance = mDistanceX;
					
					mDistanceX -= (int) distanceX;
					
					// Uses the same limits as onFling to decide whether the neighbour being
					// uncovered exists.
					if (mDistanceX < 0 && (((mLastPage < 0) && (getPos(mCurrentPos) < mMaxPageCount)) || 
										   (getPos(mCurrentPos) < mLastPage)))
					{
						// move next page
						setChildVisibility(prevView, View.GONE);
						setChildVisibility(nextView, View.VISIBLE);
	
						// The next page starts one width to the right of the current page's left
						// edge; with width 800 and offset -30 it spans 770 to 1570.
						nextView.layout(nextView.getWidth() + mDistanceX, nextView.getTop(), nextView.getWidth() + mDistanceX + nextView.getWidth(), nextView.getBottom());

						((ActionGroup)currentView).onPause();
						// The current page is paused and a broadcast asks receivers to close the
						// map while the content slides.
						getContext().sendBroadcast(new Intent("ACTION_MAG_CLOSE_MAP"));
					} 
					else if (mDistanceX > 0 && (((mFirstPage < 0) && (mCurrentPos > mStartPage)) || 
						     			        ((mFirstPage >= 0) && (mCurrentPos > mFirstPage)))){
						// move prev page
						setChildVisibility(nextView, View.GONE);
						setChildVisibility(prevView, View.VISIBLE);
	
						// The previous page is placed so its right edge meets the current page's
						// left edge at mDistanceX.
						prevView.layout(mDistanceX - prevView.getWidth(), prevView.getTop(), mDistanceX, prevView.getBottom());

						((ActionGroup)currentView).onPause();
						getContext().sendBroadcast(new Intent("ACTION_MAG_CLOSE_MAP"));
					} 
					else {
						// At an edge with no page that way, a drag that began from rest is
						// discarded, so the current page does not move.
						if ((beforeDistance == 0))
							mDistanceX = 0;
						return true;
					}
					
					currentView.layout(mDistanceX, currentView.getTop(), mDistanceX + currentView.getWidth(), currentView.getBottom());
				return true;
			}

			@Override
			public void onShowPress(MotionEvent arg0) {
			}

			@Override
			public boolean onSingleTapUp(MotionEvent arg0) {
				// A tap broadcasts a request to toggle the navigator.
				getContext().sendBroadcast(new Intent().setAction("ACTION_MAG_SHOW_HIDE_NAVIGATOR"));
				return true;
			}		  	
        });
	}

	@Override
	public void computeScroll() {
		super.computeScroll();

		// While idle and untouched on a page flagged in mRequestLayouts, every scroll computation
		// requests another layout pass.
		if (mAnimating == false && mIsDown == false && mIsRequest == true) {
			requestLayout();
		}
	}

    @Override 
   	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
       	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
       	MaxWidth = getWidth();
   	}

	public void onPause() {
		// Only the current page is paused; neighbours are left as they are.
		if(currentView != null) ((ActionGroup)currentView).onPause();
	}
	
	public void onResume() {
		// This flag makes setSelection reselect the existing page instead of rebuilding it. On the
		// first resume mCurrentPos is still -999, which movePage clamps to 0, so the first page is
		// built and faded in.
		mIsOnResume = true;
		MSLog.e("PageViewer", "DEV7_mContinuePage 3 = " + getSelectedItemPosition());
		movePage(getSelectedItemPosition());
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean ret = false;
			
			// During a transition each touch is consumed and dropped, so a new drag cannot fight
			// the frame loop.
			if(mAnimating == true) {
				return true;
			}

			final int action = event.getAction();
			switch(action) {
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_DOWN:
					// The down then falls through to the gesture detector below, because the
					// gesture is now marked as owned.
					mIsDown = true;
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// A release without a seen down, such as one whose down arrived during an
					// animation, is consumed and ignored.
					if (mIsDown == false) return true;
					// The detector sees the release first so a fast fling can start a flip; only
					// if none started does the drag length decide, completing the flip beyond
					// movePageThreshold and springing back otherwise.
					ret = mGestureDetector.onTouchEvent(event);
				    mIsDown = false;
					if (mAnimating == false) {
						if ((mDistanceX < 0) && (Math.abs(mDistanceX) > movePageThreshold)) {
							doFiling(true);
						} else if ((mDistanceX > 0) && (Math.abs(mDistanceX) > movePageThreshold)) {
							doFiling(false);
						} else {
							doReverse();
						}
						ret = true;
					}
					return ret;
			}
			
			if (mIsDown == false)	{
				return true;
			}
			
			ret = mGestureDetector.onTouchEvent(event);
		
		return ret;
	}
	
	private void setChildVisibility(View v, int visibility){
		// Neighbours may be null at the book's ends.
		if(v == null){
		    return;
		}
		v.setVisibility(visibility);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys start full-width flips from rest: left goes back and right goes forward, bounded by
		// mStartPage and mMaxPageCount but not by the block limits. Every key is consumed.
		if (mAnimating) return true;
		
		mDistanceX = 0;
		
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && mCurrentPos > mStartPage)
			doFiling(false);
		else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && getPos(mCurrentPos) < mMaxPageCount)
			doFiling(true);
		
		return true;
	}
	
	/**
	 * The first step is sized so the remaining distance takes ONE_PAGE_DURATION scaled by its
	 * share of MaxWidth, which works out to 16 × MaxWidth / 700 pixels per frame whatever the
	 * drag: with MaxWidth 800 and offset -200, remainWidth is 600, remain is 525 ms and mOffect is
	 * about 18.3.
	 */
	private void doFiling(boolean isLeft) {
		mAnimating = true;
		long time = SystemClock.uptimeMillis();
		mCurrentAnimationTime = time + ANIMATION_FRAME_DURATION;
		float remainWidth = MaxWidth - Math.abs(mDistanceX);
		float remain = ONE_PAGE_DURATION / (MaxWidth /remainWidth);
		mOffect =  remainWidth / (remain / ANIMATION_FRAME_DURATION);
		MSLog.e(TAG, "DEV7 doFiling mOffect = " + mOffect + " duration = " + remain + " remainder = " + remainWidth + " mDistanceX = " + mDistanceX);
		// Clearing pending fling frames keeps a single frame chain; mIsLeft is read only when the
		// first frame arrives, so setting it after posting still takes effect.
		mHandler.removeMessages(MSG_FLING_ANIMATE);
		mHandler.sendMessageAtTime(mHandler.obtainMessage(MSG_FLING_ANIMATE), mCurrentAnimationTime);
		
		getContext().sendBroadcast(new Intent("ACTION_MAG_CLOSE_MAP")); 
		mIsLeft = isLeft;
	}
	
	/**
	 * Uses the same step formula on the dragged distance; a page dragged right returns by moving
	 * left, and a page dragged left returns by moving right.
	 */
	private void doReverse() {
		if (mDistanceX == 0)	return;
		
		mAnimating = true;
		long time = SystemClock.uptimeMillis();
		mCurrentAnimationTime = time + ANIMATION_FRAME_DURATION;
		float remainWidth = Math.abs(mDistanceX);
		float remain = ONE_PAGE_DURATION / (MaxWidth /remainWidth);
		mOffect =  remainWidth / (remain / ANIMATION_FRAME_DURATION);
		Log.e(TAG, "DEV7 doReverse mOffect = " + mOffect + " duration = " + remain + " remainder = " + remainWidth + " mDistanceX = " + mDistanceX);
		mHandler.removeMessages(MSG_REVERSE_ANIMATE);
		mHandler.sendMessageAtTime(mHandler.obtainMessage(MSG_REVERSE_ANIMATE), mCurrentAnimationTime);
		
		if (mDistanceX > 0)
			mIsLeft = true;
		else if (mDistanceX < 0)
			mIsLeft = false;
	}
	
	/**
	 * Applies mDistanceX to the current page, places the uncovered neighbour flush against it and
	 * hides the opposite neighbour; at offset zero only the current page moves.
	 */
	private void moveHandle() {
		currentView.layout(mDistanceX, currentView.getTop(), mDistanceX + currentView.getWidth(), currentView.getBottom());

        if ((mDistanceX < 0)) {
    		setChildVisibility(prevView, View.GONE);
    		if (nextView != null) {
				setChildVisibility(nextView, View.VISIBLE);

    			nextView.layout(nextView.getWidth() + mDistanceX, nextView.getTop(), nextView.getWidth() + mDistanceX + nextView.getWidth(), nextView.getBottom());
    		}
        } else if ((mDistanceX > 0) ) {
			setChildVisibility(nextView, View.GONE);
    		if (prevView != null) {
				setChildVisibility(prevView, View.VISIBLE);

    			prevView.layout(mDistanceX - prevView.getWidth(), prevView.getTop(), mDistanceX, prevView.getBottom());
    		}
        } 
	}
	
	/**
	 * After a forward flip the old previous view is detached, the others shift back a slot, and a
	 * new next view is built off-screen at MaxWidth if one exists; a backward flip mirrors this at
	 * -MaxWidth. A spring back keeps the window. Both cases then hide the neighbours, unlock,
	 * notify listeners, activate the pages and reset the offset.
	 */
	private void fixedView(int msg_type, boolean isLeft){
			if (msg_type == MSG_FLING_ANIMATE) {
				if (isLeft) {
					mCurrentPos++;
					
					removeView(prevView); 
					prevView = currentView;
					currentView = nextView;
					
					nextView = null;
					
					if( getPos(mCurrentPos+1) <= mMaxPageCount ) {
						nextView = makeView(mCurrentPos+1);
					
						nextView.layout(MaxWidth, nextView.getTop(), MaxWidth + nextView.getWidth(), nextView.getBottom());

						addView(nextView);
					}
				} else {
					mCurrentPos--;
					
					removeView(nextView); 
					nextView = currentView;
					currentView = prevView;
					
					prevView = null;
					if(mCurrentPos > mStartPage) {
						prevView = makeView(mCurrentPos-1);
					
						prevView.layout(-MaxWidth, prevView.getTop(), 0, prevView.getBottom());
						addView(prevView);
					}
				}
	
			}
			
			setChildVisibility(prevView, View.GONE);
			setChildVisibility(nextView, View.GONE);

			currentView.bringToFront();
			// Unboxes the flag makeView stored for this position.
			mIsRequest = mRequestLayouts.get(mCurrentPos);
		
		mAnimating = false;
		
	    if (mOnPageSelectedListener != null) {
	    	mOnPageSelectedListener.onPageSelected(currentView, mCurrentPos);
	    }
	    
		if (mOnActionScrapListener != null) {
			mOnActionScrapListener.onActionScrapButtonCheck(mCurrentPos);
		}
		
		ActionActivity();
		
		mDistanceX = 0;
		
		ViewTreeLog(currentView, "");
	}

	/**
	 * Each frame grows the step by mGrivity, moves the offset, and stops once the target is
	 * reached or passed, clamping to it. A left flip from -200 with step 18.3 moves by 20.3 to
	 * about -220.3, then by 22.3, 24.3 and so on. Frames that arrive after mAnimating is cleared
	 * do nothing.
	 */
	private void doAnimation(int msg_type){
		if(mAnimating == true) {
			if(mIsLeft) {
				mOffect += mGrivity;
				mDistanceX -= mOffect;

				if (msg_type == MSG_FLING_ANIMATE && MaxWidth <= Math.abs(mDistanceX)) {
					mDistanceX = -MaxWidth;
					moveHandle();
					fixedView(msg_type, mIsLeft);
			    	return;
				} else if (msg_type == MSG_REVERSE_ANIMATE && mLeftFixedPos >= mDistanceX) {
					mDistanceX = mLeftFixedPos;
					moveHandle();
					fixedView(msg_type, mIsLeft);
					return;
				}
			}
			else {
				mOffect += mGrivity;
				mDistanceX += mOffect;

				if (msg_type == MSG_FLING_ANIMATE && MaxWidth <= mDistanceX) {
					mDistanceX = MaxWidth;
					moveHandle();
					fixedView(msg_type, mIsLeft);
			    	return;
				} else if (msg_type == MSG_REVERSE_ANIMATE && mLeftFixedPos <= mDistanceX) {
					mDistanceX = mLeftFixedPos;
					moveHandle();
					fixedView(msg_type, mIsLeft);
					return;
				}
			}

			moveHandle();
			// The next frame is timed from the previous target time rather than from now, so late
			// frames are followed by catch-up frames and the whole schedule does not shift.
			mCurrentAnimationTime += ANIMATION_FRAME_DURATION;
			mHandler.sendMessageAtTime(mHandler.obtainMessage(msg_type), mCurrentAnimationTime);
		}
	}

	/**
	 * Converts a position to a count from mStartPage, where the start page is 1; with mStartPage
	 * 3, position 5 gives 3.
	 */
	private int getPos(int pos) {
		return pos - (mStartPage -1);
	}
	
    /**
     * Routes both frame codes to doAnimation and ignores other codes.
     */
    private class SlidingHandler extends Handler {

    	@Override
    	public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_FLING_ANIMATE:
                case MSG_REVERSE_ANIMATE:
                	doAnimation(msg.what);
                    break;
              }
    	}
    }

    public void setOnActionScrapListener(OnActionScrapListener listener) {
    	mOnActionScrapListener = listener;
    }
    
    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
    	mOnPageSelectedListener = listener;
    }

    public void setStartPageNum(int startpage) {
    	mStartPage = startpage;
    }
    
	/**
	 * Widens mMaxPageCount to cover the page; with mStartPage 3, position 10 makes the count at
	 * least 8.
	 */
	public void addPage(int position, View view)
	{
		mPageMap.put(position, view);
		
		int maxPage = position - (mStartPage -1);
		
		if (mMaxPageCount < maxPage)		mMaxPageCount = maxPage;
	}
	
	/**
	 * Builds the PageMaker that makeView uses for regular pages; setSelection returns at once
	 * until a book is set.
	 */
	public void setBook(Book book)
	{
		mBook = book;
		mMakePage = new PageMaker(getContext(), this, mBook, mToolbar);
		mMaxPageCount = mBook.getPageGroups().size();
	}
	
	/**
	 * Replaces the cache wholesale, and the page count becomes the map's size.
	 */
	public void setPageList(HashMap<Integer, View> pageList)
	{
		mPageMap = pageList;
		mMaxPageCount = mPageMap.size();
	}
	
	public View getCurrentView()
	{
		return currentView;
	}
	
	public int getSelectedItemPosition()
	{
		return mCurrentPos;
	}

	/**
	 * Sets the position without building views or notifying listeners; the next setSelection
	 * measures its jump from this value.
	 */
	public void setSelectedItemPosition(int pos)
	{
		mCurrentPos = pos;
	}
	
	/**
	 * Swipe limits set by setBlock, where -1 means unlimited. mLastPage bounds forward swipes as a
	 * getPos count and mFirstPage bounds backward swipes as a raw position; neither affects keys
	 * or setSelection.
	 */
	private int mFirstPage = -1;
	private int mLastPage = -1;
	
	public void setBlock(int firstPage, int lastPage)
	{
		mFirstPage = firstPage;
		mLastPage = lastPage;
	}
	
	public void onFinish()
	{
	}
	
	public interface OnPageSelectedListener	{
		void onPageSelected(View page, int position);
	}
	
	public void movePage(int page)
	{
		MSLog.e("PageViewer", "DEV7_mContinuePage 4 = " + page);
		// Clamps to valid page group indices when a book is set.
		if (page < 0) {
			page = 0;
		}

		if (mBook != null && page >= mBook.getPageGroups().size()) {
			page = mBook.getPageGroups().size()-1;
		}
		setSelection(page);
	}
	
	/**
	 * The last entry is the page on screen, so it is dropped; the one before it is read and also
	 * dropped, because showing it appends it again. [3, 7, 9] becomes [3], and movePage(7) leaves
	 * [3, 7] once the page is activated.
	 */
	public void doHistoryBack()
	{
		if (mHistoryBackArray.size() > 1 && mAnimating == false)
		{
			mHistoryBackArray.remove(mHistoryBackArray.size()-1);
			int page = mHistoryBackArray.get(mHistoryBackArray.size()-1);
			mHistoryBackArray.remove(mHistoryBackArray.size()-1);
			movePage(page);
		}
	}
	
	/**
	 * Positions in order of activation, appended by ActionActivity.
	 */
	private ArrayList<Integer> mHistoryBackArray = new ArrayList<Integer>();
	/**
	 * Views replaced by setSelection; they stay attached until the jump animation ends, or until
	 * the immediate teardown when no animation plays.
	 */
	private ArrayList<View> mRemoveViewList = new ArrayList<View>();
	
	/**
	 * Shows any position. A reload always rebuilds, a resume reselects the existing page, a
	 * one-page move runs the same flip as a swipe, and a two-page move keeps the view that becomes
	 * the new neighbour; otherwise the window is rebuilt from makeView.
	 */
	public void setSelection(int position)
	{
		int distance;
		if (mBook == null)
		{
			mIsOnResume = false;
			return ;
		}
		
		if (mAnimating)
		{
			mIsOnResume = false;
			return ;
		}
		
		// Old minus new position, so moving from 4 to 6 gives -2 (forward).
		distance = mCurrentPos - position;
		
		if (isReloadPage)
		{
			// Falls through to a full rebuild even at distance zero; reloadPage has removed the
			// cached view, so makeView builds a new one.
			isReloadPage = false;
		}
		else if (mIsOnResume)
		{
			if (currentView != null)
			{
				((ActionGroup)currentView).onSelect();
				mIsOnResume = false;
				return ;
			}
			mIsOnResume = false;
		}
		else if (Math.abs(distance) == 0)
		{
			return ;
		}
		else if (Math.abs(distance) == 1)
		{
			if (distance < 0 && getPos(mCurrentPos) < mMaxPageCount)
			{
				mDistanceX = 0;
				doFiling(true);
				return ;
			}
			else if (mCurrentPos > mStartPage)
			{
				mDistanceX = 0;
				doFiling(false);
				return ;
			}
		}
		else if (Math.abs(distance) == 2)
		{
			// Two pages forward, the old next page becomes the new page's previous one, so only
			// the old previous page is destroyed and queued; two pages back mirrors this.
			if (distance < 0 && getPos(mCurrentPos) < mMaxPageCount)
			{
				if (prevView != null)			((ActionGroup)prevView).onDestroy();
				mRemoveViewList.add(prevView);
				prevView = nextView;
				nextView = null;
			}
			else if (mCurrentPos > mStartPage)
			{
				if (nextView != null)			((ActionGroup)nextView).onDestroy();
				mRemoveViewList.add(nextView);
				nextView = prevView;
				prevView = null;
			}
		}
		else
		{
			if (prevView != null)		mRemoveViewList.add(prevView);
			if (nextView != null)		mRemoveViewList.add(nextView);
			prevView = null;
			nextView = null;
		}
		
		// The old current page is queued in every rebuild; from here mAnimating blocks input until
		// the animation listener or the no-animation branch clears it.
		if (currentView != null)		mRemoveViewList.add(currentView);		
		currentView = null;
		
		mAnimating = true;
		mCurrentPos = position;
		if (MSLog.SHOW_TEST_LOG)
		{
			for (int i = 0;i < this.getChildCount(); i++)		Log.e(TAG, "DEV7 i = " + i + " view = " + this.getChildAt(i));
			Iterator<Integer> it = mPageMap.keySet().iterator();
			while (it.hasNext())
			{
				int page = it.next();
				Log.e(TAG, "DEV7 view = " + mPageMap.get(page) + " page = " + page);
			}
		}
		
		
		View view = null;
		
		// Only missing neighbours are built, so a view kept by the two-page case is reused.
		if (prevView == null && mCurrentPos > mStartPage)
		{
			view = makeView(position-1);
			
			if (view != null) {
				addView(view);
				
				prevView = view;
			} 
		}
		
		if (nextView == null && getPos(mCurrentPos) < mMaxPageCount)
		{
			view = makeView(position+1);
			
			if (view != null) {
				addView(view);
				
				nextView = view;
			}
		}

		view = makeView(position);
		if (view != null) {
			addView(view);
			currentView = view;
		}

		// 수동 움직임시 미리 준비
		if (Math.abs(distance) >= 2)		((ActionGroup)currentView).onReady();

		
		setChildVisibility(prevView, View.GONE);
		setChildVisibility(nextView, View.GONE);
		setChildVisibility(currentView, View.VISIBLE);
		currentView.bringToFront();

		// Only a jump of more than 500 pages forward, such as the first display from -999, gets
		// the plain fade.
		if (distance < -500)
		{
	        mPageAlphaAnimation.setAnimationListener(mSelectionAniListener);
			currentView.startAnimation(mPageAlphaAnimation);
		}
		else if (distance > 0)
		{
	        // The shared fade belongs to the jump set too, so its own listener is cleared and the
	        // set's listener does the cleanup.
	        mPageAlphaAnimation.setAnimationListener(null);
	        mPageRightJumpAnimation.setAnimationListener(mSelectionAniListener);
			currentView.startAnimation(mPageRightJumpAnimation);			
		}
		else if (distance >= 0)
		{
			// Reached only at distance zero, meaning a reload of the page on screen; nothing
			// animates, so queued views are torn down here when the new page view was built, and
			// input is unlocked at once.
			Iterator<View> it =  mRemoveViewList.iterator();
			while (it.hasNext())
			{
				View removeView = it.next();
				Log.e(TAG, "DEV7 Remove = " + removeView);
				if (view != null)		
				{
					((ActionGroup)removeView).onDestroy();
					removeView(removeView);
				}
			}
			ActionActivity();
			mRemoveViewList.clear();
			mAnimating = false;
		}
		else
		{
         	// Forward jumps of 1 to 500 pages slide in from the right.
         	mPageAlphaAnimation.setAnimationListener(null);
			mPageLeftJumpAnimation.setAnimationListener(mSelectionAniListener);
			currentView.startAnimation(mPageLeftJumpAnimation);			
		}

	    // Listeners hear of a jump when it starts, before its animation ends; one-page flips
	    // notify from fixedView instead.
	    if (mOnPageSelectedListener != null) {
	    	mOnPageSelectedListener.onPageSelected(currentView, mCurrentPos);
	    }
	    
		if (mOnActionScrapListener != null) {
			mOnActionScrapListener.onActionScrapButtonCheck(mCurrentPos);
		}
	}
	
    /**
     * When a jump or first-display animation ends, this destroys and detaches the replaced views,
     * activates the new window and unlocks input.
     */
    private Animation.AnimationListener mSelectionAniListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			Iterator<View> it =  mRemoveViewList.iterator();
			while (it.hasNext())
			{
				View view = it.next();
				Log.e(TAG, "DEV7 Remove = " + view);
				if (view != null)		
				{
					((ActionGroup)view).onDestroy();
					removeView(view);
				}
			}
			mRemoveViewList.clear();
			ActionActivity();
			mAnimating = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

	};
	
	/**
	 * Posted to the current page's queue, so it runs after the current pass and reads the fields
	 * as they are then. Neighbours get onDestroy then onReady, the current page is selected, the
	 * toolbar follows, and the position enters the history. Needs a non-null currentView when
	 * called.
	 */
	private void ActionActivity()
	{
	    currentView.post(new Runnable() {
            public void run() {
            	if (prevView != null)
            	{
            		((ActionGroup)prevView).onDestroy();
    				((ActionGroup)prevView).onReady();
            	}
            	
            	if (nextView != null)
            	{
            		((ActionGroup)nextView).onDestroy();
    				((ActionGroup)nextView).onReady();
            	}
            	
            	if (currentView != null)
            	{
    				((ActionGroup)currentView).onSelect();
            	}
			
    			mToolbar.onSelect(mCurrentPos);
    			
    			mHistoryBackArray.add(mCurrentPos);
    			ImageDownloader.doRecycle(mCurrentPos);
            }
        });
	}
	
	/**
	 * The outer-database type clears the store, and any other unknown value keeps the previous
	 * store.
	 */
	public void setBookmark(int type, String bookId)
	{
		if (type == Bookmark.TYPE_XML) {
			mBookmarkManager = new BookmarkXML(getContext());
		} else if (type == Bookmark.TYPE_OUTER_DB) {
			mBookmarkManager = null;
		} else if (type == Bookmark.TYPE_INNER_DB) {
			mBookmarkManager = new BookmarkInnerDB(getContext(), bookId);
		}
	}
	
	public Bookmark getBookmark()
	{
		return mBookmarkManager;
	}
	
	/**
	 * Collects the store's position keys and returns them in ascending order.
	 */
	public ArrayList<Long> getBookmarkPages()
	{
		ArrayList<Long> list = new ArrayList<Long>();
		
		Iterator<Long> it = mBookmarkManager.getBookmark().keySet().iterator();
		
		while (it.hasNext())
		{
			long page = it.next();

			list.add(page);
		}
		
		Collections.sort(list);
		
		return list;
	}

	public boolean isBookmark()
	{
		if (mBookmarkeMap.get(getSelectedItemPosition()) == null) {
			return false;
		}
		else
		{
			return true;
		}
	}

	public void showBookmark()
	{
		ActionBookmark view = mBookmarkeMap.get(getSelectedItemPosition());
		if (view != null)
		{
			// Raises the overlay above its sibling views so it is visible.
			view.bringToFront();
		}
	}
	
	public void addBookmarkPage(String bookmarkImagePath)
	{
		// A missing chapter is stored as "NULL".
		String chapter = mBook.getPageGroup(getSelectedItemPosition()).mChapter;
		if (chapter == null)
		{
			chapter = "NULL";
		}
		long page = getSelectedItemPosition();
		
		mBookmarkManager.setBookmark(page, chapter, bookmarkImagePath);
		
		// An overlay is added through the toolbar only if the page has none, so repeated calls do
		// not stack overlays; the page view must already be cached.
		ActionBookmark bookmarkImg = mBookmarkeMap.get(getSelectedItemPosition());
		if (bookmarkImg == null)
		{
			RelativeLayout pageView = (RelativeLayout)mPageMap.get(getSelectedItemPosition());
			bookmarkImg = mToolbar.makeBookmark(pageView);
			mBookmarkeMap.put(getSelectedItemPosition(), bookmarkImg);
		}
	}
	
	public void removeBookmarkPage()
	{
		// Needs the page view cached and a store set.
		RelativeLayout pageView = (RelativeLayout)mPageMap.get(getSelectedItemPosition());
		pageView.removeView(mBookmarkeMap.get(getSelectedItemPosition()));
		mBookmarkeMap.remove(getSelectedItemPosition());
		
		mBookmarkManager.removeBookmark(getSelectedItemPosition());
	}
	
	/**
	 * Set by reloadPage so the following setSelection rebuilds the page even though its position
	 * does not change.
	 */
	private boolean isReloadPage =false;
	
	/**
	 * In a group with several pages, only the Page whose idx equals mCurrentPos + 1 has its action
	 * groups reset; a group with one page resets that page, and an empty group resets nothing. The
	 * page is then redisplayed.
	 */
	public void reloadPage()
	{
		mPageMap.remove(mCurrentPos);
		isReloadPage = true;
		PageGroup group = mBook.getPageGroups().get(mCurrentPos);
		
		if (group.getPageCount() > 1)
		{
			ArrayList<Page> pages = group.getPages();
			
			Iterator<Page> it = pages.iterator();
			
			while (it.hasNext())
			{
				Page page = it.next();
				
				if (page.idx == (mCurrentPos+1))
				{
					for (int i = 0; i < page.getCount(); i++ )
					{
						page.getGroup(i).InitGroup();
					}
				}
			}
		}
		else if (group.getPageCount() == 1)
		{
			ArrayList<Page> pages = group.getPages();
			for (int i = 0; i < pages.get(0).getCount(); i++ )
			{
				pages.get(0).getGroup(i).InitGroup();
			}
		}
		setSelection(mCurrentPos);
	}
	
	/**
	 * Custom groups become ActionPageADMain views of Book.width by Book.height holding what the
	 * toolbar supplies, and are always flagged for repeated layout. Other groups are built by
	 * PageMaker and flagged only when getNaverRequestLayout is false and getRequestLayout is true.
	 * Returns null when the group at this position is null.
	 */
	private View makeView(int position) {
		View view = mPageMap.get(position);
		
		if (view == null)
		{
			PageGroup pageGroup = mBook.getPageGroups().get(position);
			
			if (pageGroup != null)
			{			
				if (pageGroup.mIsCustomPage) {
					view = new ActionPageADMain(this.getContext(), mToolbar, position);

	                Gallery.LayoutParams glp = new Gallery.LayoutParams(Book.width, Book.height);
	                view.setLayoutParams(glp);

	                View v = mToolbar.onLoadCustomPage(position);
	                if (v != null) {
						((ActionPageADMain)view).addView(v);
						LayoutUtils.setRelativeLayoutParams(v, Book.width, Book.height, -1);
					}

	                mRequestLayouts.put(position, true);
				} else {
				
					view = mMakePage.makePage(pageGroup, position);						
					
					((ActionPageMain)view).onMakeFinish();
					mRequestLayouts.put(position, mMakePage.getNaverRequestLayout()==false && mMakePage.getRequestLayout()==true);
				}
				
				mPageMap.put(position, view);
				
				if(mBookmarkManager != null && mBookmarkeMap.get(position) == null) {
					// Bookmark keys are Long, so the position is widened before lookup; an Integer
					// key would not match.
					if (mBookmarkManager.getBookmark().get((long)position) != null)
					{
						mBookmarkeMap.put(position, mToolbar.makeBookmark((RelativeLayout)view));						
					}
				}
			} 
		}
		
		return view;
		
	}
	
}
