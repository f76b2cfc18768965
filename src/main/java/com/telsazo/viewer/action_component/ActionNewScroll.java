/*
 * Lays out a numbered series of images in a scroll view and scrolls through them. mChildLayout
 * fills the view and holds the image layer plus any sub-slides added through setSubSlide.
 * addAttribute collects settings from tags. onSelect builds the images on its first successful
 * call, sizes the view, selects the child layout, and 100 ms later scrolls either to the top or,
 * with reverse set, to the summed image height. A gesture detector turns fast horizontal flings
 * into DPAD key presses for the PageViewer and this view, and turns single taps into a broadcast.
 * In a group slide, touches are handled only when delivered through forceTouch.
 */
package com.telsazo.viewer.action_component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.telsazo.spsviewer.PageViewer;
import com.telsazo.utils.ImageDownloader;
import com.telsazo.utils.LayoutUtils;
import com.telsazo.utils.Size;
import com.telsazo.utils.Utils;
import com.telsazo.utils.debug.DialogTagErrorManager;
import com.telsazo.utils.debug.MSLog;
import com.telsazo.utils.makeaction.tag.Book;
import com.telsazo.utils.makeaction.tag.TagUtils;
import com.telsazo.viewer.action_animation.ActionAnimation;
import com.telsazo.viewer.base.ActionGroup;
import com.telsazo.viewer.base.ActionRelative;
import com.telsazo.viewer.listener.SlideGroup;

public class ActionNewScroll extends ScrollView implements ActionGroup, SlideGroup {
	private static final String TAG = "ActionNewScroll"; 
	private PageViewer mGallery;
	private String[] mImageFiles;
	public GestureDetector mGestureDetector;
	private ActionRelative mChildLayout;
	private boolean mIsGroupSlide	= false;
	private int mIndex				= -9;
	private boolean isForceTouch	= false;
	private boolean slideBlock		= true;
	private String mDir				= null;
	private int mHeight				= -1;
	private int mWidth				= -1;
	private int mBeginIndex			= 0;
	private boolean mTopLayer		= false;
	private boolean mTouchAtTopLayer	= false;
	private boolean mPaging				= false;
	private boolean mBounding			= false;
	private boolean mShowIndicator		= true;
	private boolean mDelaysContentTouches = false;
	private int mNumOfImage				= 0;
	private boolean mShowPageControl	= false;
	private int mPageControlSelectedColor			= 0;
	private int mPageControlDeselectedColor			= 0;
	private int mPageControlX							= 0;
	private int mPageControlY							= 0;
	private boolean mReverse			= false;
	private ActionRelative mImageLayout = null;
	private MotionEvent mFirstEvent	= null;
	/**
	 * Sum of the image heights from the first onSelect; the reverse start position passed to
	 * scrollTo.
	 */
	private int mReversePos			= 0;
	
	
	public ActionNewScroll(Context context, int idx) {
		super(context);
		mIndex = idx;
		init(context);
	}

	public ActionNewScroll(Context context, int idx, boolean isGroupSlide) {
		super(context);
		mIsGroupSlide = isGroupSlide;
		mIndex = idx;
		init(context);
	}
	
	public void setPageViewer(PageViewer gallery){
		mGallery = gallery;
	}
	
	private void init(Context context) {
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		mChildLayout = new ActionRelative( getContext() );
		addView( mChildLayout );
		// -1 is MATCH_PARENT for both dimensions, so the child layout fills the scroll view.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( -1, -1 );
		mChildLayout.setLayoutParams( params );
		
		mImageLayout = new ActionRelative(getContext()); 
		mChildLayout.addView(mImageLayout);
		LayoutUtils.setRelativeLayoutParams(mImageLayout, -1, -1, -1);
		
		mGestureDetector = new GestureDetector( context, new GestureDetector.OnGestureListener()	{
			public boolean onDown(final MotionEvent e)	{		return false;	}
			public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY)	{	
				// A fling slower than 1200 px/s horizontally is consumed without turning a page.
				if ( Math.abs(velocityX) < 1200 ) return true;
				
				if ( mGallery != null ) {
					// With slideBlock on, the default unless the tag is "NO", a scroll smaller
					// than the book page in either dimension blocks paging; a width never set
					// stays -1 and always counts as smaller.
					if ( slideBlock == true && (mWidth < Book.width || mHeight < Book.height) ) {
						return false;
					}
					// A fling whose finger moves right maps to DPAD_LEFT, any other fling to
					// DPAD_RIGHT; if an event is null, it also falls back to DPAD_RIGHT.
					int keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
					if ( e2 != null && e1 != null && e2.getX() > e1.getX() ) {
						keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
					}
					mGallery.onKeyDown( keyCode, null );
					ActionNewScroll.this.onKeyDown( keyCode, null );
				}
				return false;
			}
			public void onLongPress(final MotionEvent e)	{	
				
			}
			public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY)	{	return true;	}
			public void onShowPress(final MotionEvent e)	{	
			}
			public boolean onSingleTapUp(final MotionEvent e)	{	
				// A single tap only sends the navigator show/hide broadcast and lets the tap
				// continue to the scroll view.
				getContext().sendBroadcast( new Intent().setAction("ACTION_MAG_SHOW_HIDE_NAVIGATOR") );
				return false;	
			}
        } );
	}
	
	@Override
	public void setSubSlide(View child) {
		mChildLayout.addView( child );
	}
	@Override
	public ActionRelative getChildLayout() {
		return mChildLayout;
	}

	@Override
	public boolean forceTouch(MotionEvent event, float x, float y) {
		// The flag lets exactly the next onTouchEvent through even in group-slide mode.
		isForceTouch = true;
		// In reverse mode, coordinates are mirrored on the display: x for a non-"DIR_UD" dir, y
		// otherwise, including a null dir. For example, with a display height of 1280, y=200
		// becomes 1080.
		if(mDir != null && mDir.equalsIgnoreCase("DIR_UD") == false) {
			if(mReverse) {
				x = Size.DisplayWidth - x;
			}
		}
		else {
			if(mReverse) {
				y = Size.DisplayHeight - y;
			}
		}
		
		event.setLocation(x, y);
		return onTouchEvent( event ); 
	}
	
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// A group slide ignores direct touches; the force flag is cleared at once, so each
		// forceTouch admits a single event.
		if ( mIsGroupSlide == false || isForceTouch == true )	{
			isForceTouch = false;
			
			mGestureDetector.onTouchEvent( event );
			return super.onTouchEvent( event );
		}
		
		return false;
	}
	
	public float getMarginMax(MotionEvent e) {
		return Math.max(getGabX(e), getGabY(e));
	}
	
	public float getGabX(MotionEvent e) {
		return Math.abs( e.getX() - mFirstEvent.getX() );
	}
	
	public float getGabY(MotionEvent e) {
		return Math.abs( e.getY() - mFirstEvent.getY() );
	}
	
	private float mX = 0;
	private float mY = 0;
	
	/**
	 * Unknown tags are ignored; x, y, width and height are parsed as floats and truncated to whole
	 * pixels.
	 */
	@Override
	public void addAttribute(String tag, String value) {
		if ( tag.equalsIgnoreCase("slideBlock")) {
			// Only "NO" changes slideBlock, and any other value leaves it as it was.
			if ( value.equalsIgnoreCase("NO")) {
				slideBlock	= false;
			}
		}
		else if(tag.equalsIgnoreCase("x")) {
			mX = (int)Utils.parseFloat(value);
		}
		else if(tag.equalsIgnoreCase("y")) {
			mY = (int)Utils.parseFloat(value);
		}
		else if(tag.equalsIgnoreCase("name")) {
			setName(value);
		}
		else if(tag.equalsIgnoreCase("path")) {
			setPath(TagUtils.getPathTag(tag, value));
		}
		else if(tag.equalsIgnoreCase("dir")) {
			mDir = value;
		}
		else if(tag.equalsIgnoreCase("height")) {
			mHeight = (int)Utils.parseFloat(value);
		}
		else if(tag.equalsIgnoreCase("width")) {
			mWidth = (int)Utils.parseFloat(value);
		}
		else if(tag.equalsIgnoreCase("beginIndex")){
			mBeginIndex = Utils.parseInt(value, 0);
		}
		else if(tag.equalsIgnoreCase("topLayer")) {
			mTopLayer = TagUtils.getBooleanTag(tag, value);
		}
		else if(tag.equalsIgnoreCase("touchAtTopLayer")) {
			mTouchAtTopLayer = TagUtils.getBooleanTag(tag, value);
		}
		else if(tag.equalsIgnoreCase("paging")) {
			mPaging = TagUtils.getBooleanTag(tag, value);
		}
		else if(tag.equalsIgnoreCase("bounding")) {
			mBounding = TagUtils.getBooleanTag(tag, value);
		}
		else if(tag.equalsIgnoreCase("showIndicator")) {
			mShowIndicator = TagUtils.getBooleanTag(tag, value);
		}
		else if(tag.equalsIgnoreCase("delaysContentTouches")) {
			mDelaysContentTouches = TagUtils.getBooleanTag(tag, value);
		}
		else if(tag.equalsIgnoreCase("numOfImage")) {
			mNumOfImage = Utils.parseInt(value, 0);
		}
		else if(tag.equalsIgnoreCase("showPageControl")) {
			mShowPageControl = TagUtils.getBooleanTag(tag, value);
		}
		else if(tag.equalsIgnoreCase("pageControlSelectedColor")) {
			try {
				mPageControlSelectedColor = Color.parseColor(TagUtils.getColorTag(tag, value));
			}
			catch (Exception e) {
				// An unparsable color shows an error dialog and keeps the previous value.
				DialogTagErrorManager.ErrorDialog(getContext(), DialogTagErrorManager.INVALID_COLOR, mIndex, tag, value);
			}
		}
		else if(tag.equalsIgnoreCase("pageControlDeselectedColor")) {
			try {
				mPageControlDeselectedColor = Color.parseColor(TagUtils.getColorTag(tag, value));
			}
			catch (Exception e) {
				DialogTagErrorManager.ErrorDialog(getContext(), DialogTagErrorManager.INVALID_COLOR, mIndex, tag, value);
			}
		}
		else if(tag.equalsIgnoreCase("pageControlX")) {
			mPageControlX = Utils.parseInt(value, 0);
		}
		else if(tag.equalsIgnoreCase("pageControlY")) {
			mPageControlY = Utils.parseInt(value, 0);
		} else if(tag.equalsIgnoreCase("reverse")) {
			mReverse = TagUtils.getBooleanTag(tag, value);
		}
	}
	
	public String getName() {
		return mName;
	}
	
	public String getDir() {
		return mDir;
	}
	
	public ViewGroup.LayoutParams getLayoutParams() {
		ViewGroup.LayoutParams params = super.getLayoutParams();
		if(params == null) {
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		return params;
	}
	
	private String mName = null;
	private String mPath = null;
	public void setName(String name) {
		mName = name;
	}
	public void setPath(String path) {
		mPath = path;
	}
	
	@Override
	public void onReady() {
	}

	@Override
	public void onSelect() {
		int pos = 0;
		// Images are built only while mImageFiles is null, so later selections skip straight to
		// selecting the child and scrolling.
		if(mImageFiles == null) {
			mImageFiles = TagUtils.getPathArrays(mPath, mBeginIndex, mNumOfImage);
			if(mImageFiles == null)
				return;
			
			Size size = null;
			RelativeLayout.LayoutParams params;
			
			int b_x = 0; //before X
			int b_y = 0; //before Y
			for(int i = 0; i < mImageFiles.length; i ++) {
				Size temp_size = ImageDownloader.getImageSize( TagUtils.getFullPath(mImageFiles[i]));
				// Files with no known size are skipped, and size keeps the last image that had
				// one.
				if(temp_size == null)
					continue;
					
				size = temp_size;
				ActionImage iv = new ActionImage(this.getContext());
				
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				// Any dir other than "DIR_UD" lines images up left to right; "DIR_UD" or no dir
				// stacks them top to bottom. pos adds heights in both cases, so vertical heights
				// 800 and 600 give top margins 0 and 800 and a pos of 1400.
				if(mDir != null && mDir.equalsIgnoreCase("DIR_UD") == false) {
					params.leftMargin	= b_x;
					b_x += size.Width;
					pos += size.Height;
				}
				else {
					params.topMargin = b_y;
					b_y += size.Height;
					pos += size.Height;
				}
				params.width	= size.Width;
				params.height	= size.Height;
				
				iv.addAttribute("path", mImageFiles[i]);
				iv.addAttribute("x", "0");
				iv.addAttribute("y", "0");
				iv.setSize(size);
				
				iv.setLayoutParams(params);
				iv.setTag( mIndex );
				mImageLayout.addView(iv);
			}
			
			mReversePos = pos;
			RelativeLayout.LayoutParams scroll_param = (RelativeLayout.LayoutParams)getLayoutParams();
			// Sizing is filled in only when no positive size is set: the width and height
			// attributes are used first, and the last image's size is used where an attribute is
			// negative.
			if(scroll_param.width <= 0 || scroll_param.height <= 0) {
				scroll_param.width = getActionWidth();
				if ( scroll_param.width < 0 && size != null )
					scroll_param.width = size.Width;
					
				scroll_param.height	= getActionHeight();
				if ( scroll_param.height < 0 && size != null )
					scroll_param.height	= size.Height;
				// The x and y attributes place the view as margins in its RelativeLayout parent.
				scroll_param.setMargins((int)mX, (int)mY, 0, 0);
				
				setLayoutParams(scroll_param);
			}
		}
		
		mChildLayout.onSelect();
		
		final int delayPos = mReversePos;
		// Posting the scroll 100 ms later lets it run after the layout pass requested by the views
		// added above.
		postDelayed( new Runnable() {
            public void run() {
				if(mReverse) {
					if(mDir != null && mDir.equalsIgnoreCase("DIR_UD") == false) {
						// Reverse scroll passes pos on the Y axis, the axis this view scrolls
						// along.
						scrollTo(0, delayPos);
					}
					else {
						scrollTo(0, delayPos);
					}
				}
				else {
					// Without reverse, every selection returns to the start.
					scrollTo(0, 0);
				}
            }
        }, 100L );
		
		setVisibility( VISIBLE );
	}
	@Override
	public void onDraw(Canvas canvas) {
		// Exceptions thrown while drawing are logged and swallowed, so a failing child does not
		// take down the draw pass.
		try	{
			super.onDraw(canvas);
		} catch ( Exception e )	{
			MSLog.e(TAG, e);
		}
	}
	@Override
	public void draw(Canvas canvas) {
		try	{
			super.draw(canvas);
		} catch ( Exception e )	{
			MSLog.e(TAG, e);
		}
	}
	@Override
	public void onDestroy() {
		// Child content is destroyed first, and then this view is hidden.
		mChildLayout.onDestroy();
		setVisibility( GONE );
	}
	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	protected boolean awakenScrollBars() {
		// With showIndicator off, every awakenScrollBars overload reports that no bars were shown.
		if(mShowIndicator == false)
			return false;
		return super.awakenScrollBars();
	}
	@Override
	protected boolean awakenScrollBars(int startDelay) {
		if(mShowIndicator == false)
			return false;
		return super.awakenScrollBars(startDelay);
	}
	@Override
	protected boolean awakenScrollBars(int startDelay, boolean invalidate) {
		if(mShowIndicator == false)
			return false;
		return super.awakenScrollBars(startDelay, invalidate);
	}
	
	@Override
	public void setActionAnimation(ActionAnimation ani) {
		
	}

	@Override
	public void setHideAnimation(ActionAnimation ani) {		
	}
	
	@Override
	public void onFinish() {
	}

	@Override
	public float getActionX() {
		return mX;
	}

	@Override
	public float getActionY() {
		return mY;
	}

	@Override
	public int getActionWidth() {
		return mWidth;
	}

	@Override
	public int getActionHeight() {
		return mHeight;
	}

	@Override
	public int getValue(int type) {
		return 0;
	}

	@Override
	public void setSize(Size size) {
		// Overwrites any width and height set by attributes, which onSelect then uses to size the
		// view.
		mWidth = size.Width;
		mHeight = size.Height;
	}
}
