/*
 * Shows one image in a horizontally scrolling view that is set up from tag/value string
 * attributes, and turns pages of a PageViewer when a scroll is pushed past either edge. The view
 * holds one ActionRelative child, and that child holds the ActionImage; extra views are added to
 * the same child through setSubSlide. Each touch goes to a GestureDetector, whose single tap
 * broadcasts a show/hide intent, and then to normal scrolling. In group-slide mode only events
 * sent in through forceTouch are handled. Lifecycle and animation calls go on to the child layout,
 * and selecting or destroying the view resets the scroll to a start edge, which is the right end
 * in reverse mode.
 */
package com.telsazo.viewer.action_component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.telsazo.spsviewer.PageViewer;
import com.telsazo.utils.ImageDownloader;
import com.telsazo.utils.ImageUtils;
import com.telsazo.utils.LayoutUtils;
import com.telsazo.utils.Size;
import com.telsazo.utils.Utils;
import com.telsazo.utils.debug.DialogTagErrorManager;
import com.telsazo.utils.makeaction.tag.Book;
import com.telsazo.utils.makeaction.tag.TagUtils;
import com.telsazo.viewer.action_animation.ActionAnimation;
import com.telsazo.viewer.base.ActionGroup;
import com.telsazo.viewer.base.ActionRelative;
import com.telsazo.viewer.listener.SlideGroup;

public class ActionHorizontalScrollOneImage extends HorizontalScrollView implements ActionGroup, SlideGroup {
	
	/**
	 * Only watches for single taps; onTouchEvent ignores what it returns.
	 */
	public GestureDetector mGestureDetector;
	private ActionImage mActionImage = null;
	private ActionRelative mChildLayout = null; 	
	/**
	 * Index of this view: it becomes the image's tag and is passed to the error dialog when a
	 * colour attribute is invalid.
	 */
	private int mIdx = 0; 
	/**
	 * When true, onTouchEvent drops ordinary touches, so only events passed through forceTouch
	 * scroll the view.
	 */
	private boolean mIsGroupSlide = false;
	/**
	 * One-shot flag: forceTouch sets it and the next onTouchEvent clears it.
	 */
	private boolean isForceTouch = false;
	/**
	 * Only the "slideBlock" attribute with value "NO" clears this; once false, edge over-scrolls
	 * turn pages whatever the declared size.
	 */
	boolean slideBlock = true;

	private String mDir = null; 
	/**
	 * Stays -1 until a height attribute or setSize supplies a value; onOverScrolled compares it
	 * with Book.height.
	 */
	private int mHeight = -1;
	private int mWidth = -1;
	private int mBeginIndex = 0; //스틸 슬라이드 쇼를 위한 beginIndex 속성
	private boolean mTopLayer = false; //스틸 슬라이드 쇼를 위한 topLayer 속성
	private boolean mTouchAtTopLayer = false; //스틸 슬라이드 쇼를 위한 touchAtTopLayer 속성
	private boolean mPaging = false; //스틸 슬라이드 쇼를 위한 paging 속성
	private boolean mBounding = false; //스틸 슬라이드 쇼를 위한 bounding 속성
	/**
	 * When false, all three awakenScrollBars overrides return false, so the scroll bar is never
	 * shown.
	 */
	private boolean mShowIndicator = true; //스틸 슬라이드 쇼를 위한 showIndicator 속성
	private boolean mDelaysContentTouches = false; //스틸 슬라이드 쇼를 위한 delaysContentTouches 속성
	private int mNumOfImage = 0; //스틸 슬라이드 쇼를 위한 numOfImage 속성
	private boolean mShowPageControl = false; //스틸 슬라이드 쇼를 위한 showPageControl 속성
	private int mPageControlSelectedColor = 0; //스틸 슬라이드 쇼를 위한 pageControlSelectedColor 속성
	private int mPageControlDeselectedColor = 0; //스틸 슬라이드 쇼를 위한 pageControlDeselectedColor 속성
	private int mPageControlX = 0; //스틸 슬라이드 쇼를 위한 pageControlX 속성
	private int mPageControlY = 0; //스틸 슬라이드 쇼를 위한 pageControlY 속성
	//END: 스틸 슬라이드 쇼를 위한 속성	
	private boolean mReverse = false;
	
	private String mName = null; 
	private String mPath = null;
	/**
	 * Set from the x and y attributes, truncated to whole numbers; 0 by default or when the value
	 * is empty.
	 */
	private float mX = 0;
	private float mY = 0;
	
	private static final String TAG = "ActionHorizontalScrollOneImage";
	
    /**
     * Receives a left or right key press when a scroll hits an edge; while null, edges never turn
     * pages.
     */
    private PageViewer mGallery;
    
	public void setPageViewer(PageViewer gallery) {
		mGallery = gallery;
	}    

	public ActionHorizontalScrollOneImage(Context context, int idx) {  
		super(context);
		mIdx = idx;
		init();
	}
	
	public ActionHorizontalScrollOneImage(Context context, int idx, boolean bIsGroupSlide) {  
		super(context);
		mIsGroupSlide = bIsGroupSlide;
		mIdx = idx;
		init();
	}
	
	/**
	 * A HorizontalScrollView can host only one direct child, so the image sits inside mChildLayout
	 * and any later content must also be added there.
	 */
	private void init() {		
		setVerticalFadingEdgeEnabled(false);		//수직 페이드인/아웃맥시멈처리 disable
		setHorizontalFadingEdgeEnabled(false);	//수평 페이드인/아웃맥시멈처리 disable
		setFadingEdgeLength(0);									//페이드인/아웃길이 설정, disable을 위해 길이 0으로 설정
		setOverScrollMode(OVER_SCROLL_NEVER);
		
		mChildLayout = new ActionRelative(getContext());
		mActionImage = new ActionImage(getContext());
		mActionImage.setTag(mIdx);
	
		mChildLayout.addView(mActionImage);
		addView(mChildLayout);
		
		mGestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,	float distanceX, float distanceY) {
		return true;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Sent on every single tap, both for ordinary touches and for touches passed through
		// forceTouch.
		getContext().sendBroadcast(new Intent().setAction("ACTION_MAG_SHOW_HIDE_NAVIGATOR"));
		return false;
	}
	});
}

	
	/**
	 * Places the view in the same relative layout as the image, drawn above it because it is added
	 * later.
	 */
	public void setSubSlide(View a_ActionSlide)
	{
		mChildLayout.addView(a_ActionSlide);
	}	
	
	
	@Override
	public ActionRelative getChildLayout()
	{
		return mChildLayout;
	}	

	/**
	 * Before applying its own params, sizes the inner layout to the width and height the image
	 * reports at that moment, so the scrollable range matches the image.
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) 
	{
		ViewGroup.LayoutParams childparams = mChildLayout.getLayoutParams();
		
		childparams.width = mActionImage.getActionWidth();
		childparams.height = mActionImage.getActionHeight();
		
		mChildLayout.setLayoutParams(childparams);
		
		super.setLayoutParams(params);
	}	
	
	/**
	 * Lets a parent pass a touch to this view even in group-slide mode. Moves the event in place,
	 * so the caller's MotionEvent is changed. In reverse mode x = 100 becomes 800 - 100 = 700.
	 */
	public boolean forceTouch(MotionEvent e, float x, float y)
	{
		isForceTouch=true;

		if(mReverse)//반전 모드에서는 800 폭 기준으로 x 좌표를 뒤집음
			x = 800-x;

		e.setLocation(x, y);
		return onTouchEvent(e);
	}

	public String getDir()
	{
		return mDir;
	}

	/**
	 * onTouchEvent(MotionEvent ev)
	 * 이벤트 처리 함수
	 */	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// A group-slide view that has no forced touch returns false, so the event is not consumed
		// here.
		boolean flag = false;
		if(!mIsGroupSlide || isForceTouch)
		{
			// Cleared before the event is handled, so the next ordinary touch is ignored again in
			// group-slide mode.
			isForceTouch = false;
			mGestureDetector.onTouchEvent(ev);
			flag = super.onTouchEvent(ev);
		} 
		return flag;
	}
	
	@Override
	public void fling(int velocityX)
	{
		super.fling(velocityX);
	}
	
	@Override
	protected void onOverScrolled (int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		// Pages turn only if a viewer is set and either slideBlock is off or the declared width
		// and height are at least Book.width and Book.height.
		if(mGallery != null && (slideBlock == false || (mWidth >= Book.width && mHeight >= Book.height)) ) {
			if(clampedX) {
				int KeyCode = 0;
				
				// A clamp at scroll position 0, while the current offset is also 0, means the left
				// edge was pushed and gives LEFT. A clamp where the new position equals the
				// current offset gives RIGHT. Any other clamp keeps KeyCode 0, and that 0 is still
				// passed to onKeyDown.
				if(scrollX == 0 && computeHorizontalScrollOffset() == 0) {
					KeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
				}
				else if(scrollX == computeHorizontalScrollOffset()) { 
					KeyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
				}
	
				mGallery.onKeyDown(KeyCode, null); 
				
			}
		}

		// Runs in every case, so the scroll position is still updated after a page turn.
		super.onOverScrolled (scrollX, scrollY, clampedX, clampedY);
	}	
	@Override
	public boolean pageScroll(int direction)
	{
		Log.e(TAG,"KDS3393 pageScroll = "+direction);
		return super.pageScroll(direction);
	}	

	
	@Override
	public void addAttribute(String tag, String value)
	{
		// Matches tags ignoring case. Tags not listed here go to the inner image, so that image
		// takes its own attributes through this view.
		if( tag.equalsIgnoreCase("slideBlock")) {
			if( value.equalsIgnoreCase("NO")) {
				slideBlock = false;
			}
		}
		else if( tag.equalsIgnoreCase( "x" ) ){
			setX( value );
		}else if( tag.equalsIgnoreCase( "y" ) ){
			setY( value );
		}else if( tag.equalsIgnoreCase( "width" ) ){
			// The value is truncated to an int, so "799.9" gives 799.
			mWidth = (int) Utils.parseFloat(value);
		}else if( tag.equalsIgnoreCase( "height" ) ){
			mHeight = (int) Utils.parseFloat(value);
		}  
		else if( tag.equalsIgnoreCase( "path" )){
			if(mActionImage != null)
			{
				// String.format puts 1 into the first format specifier, so "page%d.png" becomes
				// "page1.png". The image is then sized to the bitmap found at that path.
				mActionImage.addAttribute("path", String.format(value, 1));
				Size size = ImageUtils.getSizeOfBitmap(mActionImage.getPath());
				LayoutUtils.setRelativeLayoutParams(mActionImage, size.Width, size.Height, -1);
				mActionImage.setSize(size);
			}
		}
		else if( tag.equalsIgnoreCase( "dir" )){
			mDir = value;
		}
		//START: 스틸 슬라이드 쇼를 위한 속성 설정
		else if( tag.equalsIgnoreCase( "beginIndex" )){
			mBeginIndex = Utils.parseInt(value, 0);
		}else if( tag.equalsIgnoreCase( "topLayer" )){
			mTopLayer = TagUtils.getBooleanTag(tag, value);
		}else if( tag.equalsIgnoreCase( "touchAtTopLayer" )){
			mTouchAtTopLayer = TagUtils.getBooleanTag(tag, value);
		}else if( tag.equalsIgnoreCase( "paging" )){
			mPaging = TagUtils.getBooleanTag(tag, value);
		}else if( tag.equalsIgnoreCase( "bounding" )){
			mBounding = TagUtils.getBooleanTag(tag, value);
		}else if( tag.equalsIgnoreCase( "showIndicator" )){
			mShowIndicator = TagUtils.getBooleanTag(tag, value);
		}else if( tag.equalsIgnoreCase( "delaysContentTouches" )){
			mDelaysContentTouches = TagUtils.getBooleanTag(tag, value);
		}else if( tag.equalsIgnoreCase( "numOfImage" )){
			mNumOfImage = Utils.parseInt(value, 0);
		}else if( tag.equalsIgnoreCase( "showPageControl" )){
			mShowPageControl = TagUtils.getBooleanTag(tag, value);
		}else if( tag.equalsIgnoreCase( "pageControlSelectedColor" )){
			try{
				// An invalid colour opens an error dialog, and the field keeps its old value,
				// which is 0 by default.
				mPageControlSelectedColor = Color.parseColor(TagUtils.getColorTag(tag, value));
			}catch(Exception ex){
				DialogTagErrorManager.ErrorDialog(getContext(), DialogTagErrorManager.INVALID_COLOR, mIdx, tag, value);
			}
		}else if( tag.equalsIgnoreCase( "pageControlDeselectedColor" )){
			try{
				mPageControlDeselectedColor = Color.parseColor(TagUtils.getColorTag(tag, value));
			}catch(Exception ex){
				DialogTagErrorManager.ErrorDialog(getContext(), DialogTagErrorManager.INVALID_COLOR, mIdx, tag, value);
			}
		}else if( tag.equalsIgnoreCase( "pageControlX" )){
			mPageControlX = Utils.parseInt(value, 0);
		}else if( tag.equalsIgnoreCase( "pageControlY" )){
			mPageControlY = Utils.parseInt(value, 0);
		}
		// END: 스틸 슬라이드 쇼를 위한 속성 설정
		else if( tag.equalsIgnoreCase( "reverse" )){
			mReverse = TagUtils.getBooleanTag(tag, value);
		}
		else {
			if(mActionImage != null)
			{
				mActionImage.addAttribute(tag, value);
			}
			
		}

	}
	
	public float getActionX() {		
		return mX;
	}

	public float getActionY() {
		return mY;
	}

	/**
	 * Reads the image's name, not mName.
	 */
	public String getName() {		
		return mActionImage.getName();
	}
	
	public int getActionWidth() {
		return mWidth;
	}

	public int getActionHeight() {
		return mHeight;
	}	
	
	/**
	 * Never returns null. Until params are set, each call returns a new WRAP_CONTENT
	 * RelativeLayout params object that the view does not keep.
	 */
	@Override
	public ViewGroup.LayoutParams getLayoutParams()
	{
		ViewGroup.LayoutParams params = super.getLayoutParams();
		if(params == null)
		{
			 params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);			
		}
		return params;
	}	
	
	/**
	 * Empty or null input gives 0; any other value is truncated, so "12.7" gives 12.0.
	 */
	public void setX(String x)
	{
		if(TextUtils.isEmpty(x))
		{
			mX = 0;
			return;
		}
		mX = (int)Utils.parseFloat(x);
	}
	
	public void setY(String y)
	{
		if(TextUtils.isEmpty(y))
		{
			mY = 0;
			return;
		}
		mY = (int)Utils.parseFloat(y);
	}
	
	public void setName(String name) {
		mName = name;
	}

	public void setPath(String path) {
		mPath = path;
	}
	
	public void onReady() {}
	
	/**
	 * In reverse mode, after a 700 ms delay, scrolls to x equal to the image width so the view
	 * opens at the image's right end. The scroll is skipped if it is already there.
	 */
	public void onSelect() {
		if(mChildLayout != null)
			mChildLayout.onSelect();
		if(mReverse)
		{
			mActionImage.postDelayed(new Runnable() {
				@Override
				public void run() {
					Size size = ImageDownloader.getImageSize(mActionImage.getPath());
					if(getScrollX() != size.Width)
						scrollTo(size.Width, 0);
				}
			}, 700);
		}
	}
	
	/**
	 * Resets the scroll for the next visit: to the image width in reverse mode, otherwise to 0.
	 */
	public void onDestroy() {
		if(mChildLayout != null)
			mChildLayout.onDestroy();
	
		Size size = ImageDownloader.getImageSize(mActionImage.getPath());
		if(mReverse) {
			if(getScrollX() != size.Width)
				scrollTo(size.Width, 0);	
		} else {
			if(getScrollX() != 0)
				scrollTo(0, 0);	
		}
	}
	
	public void onPause() {
		if(mChildLayout != null)
			mChildLayout.onPause();
	}
	
	public void onResume() {
		if(mChildLayout != null)
			mChildLayout.onResume();
	}
	
	@Override
	protected boolean awakenScrollBars() {
		if(mShowIndicator == false) //스틸 슬라이드 쇼를 위한 처리
		{
			return false;
		}
		return super.awakenScrollBars();
	}

	@Override
	protected boolean awakenScrollBars(int startDelay) {
		if(mShowIndicator == false) //스틸 슬라이드 쇼를 위한 처리
		{
			return false;
		}
		return super.awakenScrollBars(startDelay);
	}

	@Override
	protected boolean awakenScrollBars(int startDelay, boolean invalidate) {
		if(mShowIndicator == false) //스틸 슬라이드 쇼를 위한 처리
		{
			return false;
		}
		return super.awakenScrollBars(startDelay, invalidate);
	}

	public void onFinish() {				
		if(mChildLayout != null)
			mChildLayout.onFinish();	
	}
	
    
    @Override
    public void setActionAnimation(ActionAnimation animation) {
    	if(mChildLayout != null)
    		mChildLayout.setActionAnimation(animation);
    }
    
    @Override
    public void setHideAnimation(ActionAnimation animation) {
    	if(mChildLayout != null)
    		mChildLayout.setHideAnimation(animation);
    }

	/**
	 * Returns 0 for either side.
	 */
	@Override
	public int getValue(int leftRight) {
		return 0;
	}
	
	/**
	 * Replaces the declared width and height that onOverScrolled checks against the Book size.
	 */
	@Override
	public void setSize(Size s) {
		mWidth = s.Width;
		mHeight = s.Height;
	}
}
