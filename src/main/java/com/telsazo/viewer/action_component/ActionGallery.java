/*
 * Horizontal image strip for a page. addAttribute collects a path, first index, image count,
 * position, size and flags, and onSelect turns them into an ArrayAdapter of full image paths whose
 * item views are ActionImage instances sized to each bitmap. Scrolling is gated by mScrollEnable,
 * which ACTION_DOWN switches on, and a fling moves one item in the direction of the swipe.
 * Page-control keys are forwarded to a SlideOverlayView created on demand, which makeOverlay later
 * attaches to the page layout and sizes to the gallery width and image count. onDestroy empties
 * the adapter so that the next onSelect refills it.
 */
package com.telsazo.viewer.action_component;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.telsazo.utils.ImageDownloader;
import com.telsazo.utils.ImageUtils;
import com.telsazo.utils.LayoutUtils;
import com.telsazo.utils.Size;
import com.telsazo.utils.Utils;
import com.telsazo.utils.debug.MSLog;
import com.telsazo.utils.makeaction.tag.TagUtils;
import com.telsazo.viewer.action_animation.ActionAnimation;
import com.telsazo.viewer.base.ActionGroup;
import com.telsazo.viewer.carousel.SlideOverlayView;

public class ActionGallery extends Gallery implements ActionGroup {
	private static final String TAG = "ActionGallery";
	
	/**
	 * Every item view gets this value as its tag, as it stands when getView runs.
	 */
	public int mAdapterIndex = 0;
	protected SlideOverlayView mOverlay = null;
 
	protected boolean mScrollEnable = false;

	private String mName = null;

	private float mX = 0;
	private float mY = 0;
	
	protected String mDir = null;
	/**
	 * -1 means unset, and onSelect then replaces it with the first image's bitmap size.
	 */
	protected int mHeight = -1;
	protected int mWidth = -1;
	
	private boolean mTopLayer = false;
	private boolean mTouchAtTopLayer = false;
	private boolean mPaging = false;
	private boolean mBounding = false;
	private boolean mShowIndicator = true;
	private boolean mDelaysContentTouches = false;
	
	protected String mPath = null;
	protected int mNumOfImage = 0;
	protected int mBeginIndex = 0;

	/**
	 * Stays true unless "slideBlock" is given as "NO".
	 */
	protected boolean slideBlock = true;

	public ActionGallery(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {

		setVerticalFadingEdgeEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
		setFadingEdgeLength(0);
	}

	public void makeOverlay(RelativeLayout pageMain, float xPosForChild, float yPosForChild) {
		// Does nothing unless a page-control attribute has already created the overlay.
		if (mOverlay != null) {			
			pageMain.addView(mOverlay);
			// The offsets travel back through the overlay's addAttribute as strings: pageControlX
			// 20 plus xPosForChild 100 becomes "120.0".
			mOverlay.addAttribute("pageControlX", "" + (mOverlay.getPageControlX() + xPosForChild));
			mOverlay.addAttribute("pageControlY", "" + (mOverlay.getPageControlY() + yPosForChild));
			// The height is fixed at 10 and the width is mWidth as it stands, which is still -1 if
			// no width attribute was given and onSelect has not run yet.
			mOverlay.setSize(new Size(mWidth, 10));
			mOverlay.setPageNum(mNumOfImage);
			LayoutUtils.setRelativeLayoutParams(mOverlay, mOverlay.getSize().Width,
					mOverlay.getSize().Height, mOverlay.getPageControlX(),
					mOverlay.getPageControlY(), -1);
			// init runs last, after size, page count and layout params are in place.
			mOverlay.init();
		}
	}

	@Override
	public ViewGroup.LayoutParams getLayoutParams() {
		ViewGroup.LayoutParams lp = super.getLayoutParams();

		// Before the view has a parent, this returns new RelativeLayout params so the cast and
		// margins in onSelect work.
		if (lp == null) {
			lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		return lp;
	}

	@Override
	public void onSelect() {

		// Built on every call, but only added to the adapter while the adapter is empty.
		String [] file = TagUtils.getFullPathArrays(mPath, mBeginIndex, mNumOfImage);

		try {

			// The adapter is created once. Paths are added only while it is empty, so repeated
			// onSelect calls add no duplicates, and after onDestroy clears it the next call
			// refills it.
			if (getAdapter() == null || ((ArrayAdapter<String>) super.getAdapter()).getCount() <= 0) {
				if (getAdapter() == null) {

					setAdapter(new ArrayAdapter<String>(getContext(), 0) {

						@Override
						public View getView(int position, View convertView, ViewGroup parent) {

							// Each call creates a new ActionImage without reusing convertView,
							// laid out at the bitmap's own size.
							Size size = ImageUtils.getSizeOfBitmap(getItem(position));
							
							ActionImage iv = new ActionImage(getContext());
							Gallery.LayoutParams lp = new Gallery.LayoutParams(size.Width, size.Height);
							lp.width = size.Width;
							lp.height = size.Height;

							iv.setLayoutParams(lp);
							iv.setTag(mAdapterIndex);

							ImageDownloader.download(getItem(position), iv, 3, false);

							return iv;
						}
					});
				}

				for (String path : file) {

					((ArrayAdapter<String>) super.getAdapter()).add(path);
				}
			}

			setSelection(0);


			// If no paths were built, file[0] throws; the catch below logs it and the layout stays
			// unchanged.
			Size size = ImageUtils.getSizeOfBitmap(file[0]);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
			lp.width = getActionWidth();
			lp.height = getActionHeight();

			// Example: width 300 and no height attribute gives 300 by the first image's bitmap
			// height.
			if (lp.width < 0)
				lp.width = size.Width;

			if (lp.height < 0)
				lp.height = size.Height;

			// Writing the resolved size back means getActionWidth and makeOverlay see real values
			// instead of -1.
			mWidth = lp.width;
			mHeight = lp.height;



			// The x/y attributes become top and left margins inside the parent RelativeLayout,
			// truncated to whole pixels.
			lp.setMargins((int) getActionX(), (int) getActionY(), 0, 0);


			setLayoutParams(lp);


		} catch (Exception e) {

			MSLog.e(TAG, e);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A down event enables scrolling, so the rest of the gesture reaches Gallery.
			setMove();
			break;
			
		default:
			// While scrolling is disabled, every event except ACTION_DOWN is consumed without
			// reaching Gallery.
			if (!mScrollEnable)
				return true;
			break;
		}
		
		return super.onTouchEvent(event);
	}

	public void setMove() {
		mScrollEnable = true;
	}

	public void setDontMove() {
		mScrollEnable = false;
	}
	
	@Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {

		if(mScrollEnable) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
		// Returning true consumes the drag without moving the strip.
		return true;

    }

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		// Each fling moves exactly one item whatever the velocity, and super.onFling is never
		// called. A swipe to the right sends DPAD_LEFT.
		int keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		if(e2.getX() > e1.getX())
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		else
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;

		onKeyDown(keyCode, null);
		
		return false;
	}
	
	@Override
	public void onDestroy() {

		// Clearing lets the next onSelect repopulate the adapter.
		if (getAdapter() != null)
			((ArrayAdapter<String>) super.getAdapter()).clear();
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	protected boolean awakenScrollBars() {
		// With showIndicator false, scrollbars are never revealed; the same check is repeated in
		// the two overloads below.
		return !mShowIndicator ? false : super.awakenScrollBars();
	}

	@Override
	protected boolean awakenScrollBars(int startDelay) {
		return !mShowIndicator ? false : super.awakenScrollBars(startDelay);
	}

	@Override
	protected boolean awakenScrollBars(int startDelay, boolean invalidate) {
		return !mShowIndicator ? false : super.awakenScrollBars(startDelay, invalidate);
	}

	@Override
	public void setSelection(int position) {
		// Spacing is forced to 0 before every selection change.
		setSpacing(0);
		super.setSelection(position);
	}
	
	@Override
	public void onReady() {
	}

	@Override
	public void onFinish() {
		// Returns the strip to its first image.
		setSelection(0);
	}

	@Override
	public void setActionAnimation(ActionAnimation animation) {
	}

	@Override
	public void setHideAnimation(ActionAnimation animation) {
	}

	@Override
	public void addAttribute(String key, String value) {
		if (key.equalsIgnoreCase("slideBlock")) {
			// Only "NO" (any case) clears the flag; any other value leaves it as it was.
			if (value.equalsIgnoreCase("NO")) {
				slideBlock = false;
			}
		} else if (key.equalsIgnoreCase("x")) {
			setX(value);
		} else if (key.equalsIgnoreCase("y")) {
			setY(value);
		} else if (key.equalsIgnoreCase("name")) {
			setName(value);
		} else if (key.equalsIgnoreCase("path")) {
			setPath(TagUtils.getPathTag(key, value));
		} else if (key.equalsIgnoreCase("dir")) {
			mDir = value;
		} else if (key.equalsIgnoreCase("height")) {
			mHeight = (int) TagUtils.getFloatTag(key, value);
		} else if (key.equalsIgnoreCase("width")) {
			mWidth = (int) TagUtils.getFloatTag(key, value);
		} else if (key.equalsIgnoreCase("beginIndex")) {
			mBeginIndex = TagUtils.getIntTag(key, value, 0);
		} else if (key.equalsIgnoreCase("topLayer")) {
			mTopLayer = TagUtils.getBooleanTag(key, value);
		} else if (key.equalsIgnoreCase("touchAtTopLayer")) {
			mTouchAtTopLayer = TagUtils.getBooleanTag(key, value);
		} else if (key.equalsIgnoreCase("paging")) {
			mPaging = TagUtils.getBooleanTag(key, value);
		} else if (key.equalsIgnoreCase("bounding")) {
			mBounding = TagUtils.getBooleanTag(key, value);
		} else if (key.equalsIgnoreCase("showIndicator")) {
			mShowIndicator = TagUtils.getBooleanTag(key, value);
		} else if (key.equalsIgnoreCase("delaysContentTouches")) {
			mDelaysContentTouches = TagUtils.getBooleanTag(key, value);
		} else if (key.equalsIgnoreCase("numOfImage")) {
			mNumOfImage = TagUtils.getIntTag(key, value, 0);
		} else if (key.equalsIgnoreCase("showPageControl") || key.equalsIgnoreCase("pageControlSelectedColor") || 
				key.equalsIgnoreCase("pageControlDeselectedColor") || key.equalsIgnoreCase("pageControlX") || key.equalsIgnoreCase("pageControlY")) {
			// The overlay is created on the first page-control key, and later keys go to the same
			// instance.
			if (mOverlay == null) {
				mOverlay = new SlideOverlayView(getContext());
			} 
			mOverlay.addAttribute(key, value);
		}
	}

	public String getName() {
		return mName;
	}
	
	
	@Override
	public int getActionWidth() {
		return mWidth;
	}

	@Override
	public int getActionHeight() {
		return mHeight;
	}

	
	public void setX(String x) {
		// An empty value gives 0. Otherwise the value is truncated, so "12.9" becomes 12.
		if(TextUtils.isEmpty(x)) 
			mX = 0;
		else
			mX = (int) Utils.parseFloat(x);
	}

	public void setY(String y) {
		if(TextUtils.isEmpty(y)) 
			mY = 0;
		else
			mY = (int) Utils.parseFloat(y);
	}

	public void setName(String name) {
		mName = name;
	}


	public void setPath(String path) {
		mPath = path;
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
	public int getValue(int type) {
		return 0;
	}

	@Override
	public void setSize(Size size) {	
		// Overwrites the attribute sizes; onSelect still falls back to the bitmap size when a
		// value is negative.
		mWidth = size.Width;
		mHeight = size.Height;
	}
}
