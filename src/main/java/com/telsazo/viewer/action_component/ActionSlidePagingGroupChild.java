/*
 * Shows a list of images as a horizontally paged Gallery, built when onSelect is called. In that
 * call, a single image wider than the view is cut on a background task into view-width slices held
 * as bitmaps; otherwise the adapter holds file paths whose views are filled by ImageDownloader.
 * Touch events reach the Gallery only when routed through forceTouch, which sets a one-shot flag
 * read by onTouchEvent, and scrolling stays off until a forwarded ACTION_DOWN calls setMove. A
 * fling steps one item through a D-pad key, or reports the slide end to the listener when already
 * at the first or last item. onDestroy empties the adapter and recycles any sliced bitmaps.
 */
package com.telsazo.viewer.action_component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.telsazo.spsviewer.PageViewer;
import com.telsazo.utils.ImageDownloader;
import com.telsazo.utils.ImageUtils;
import com.telsazo.utils.Size;
import com.telsazo.utils.debug.DialogTagErrorManager;
import com.telsazo.utils.makeaction.tag.Book;
import com.telsazo.utils.makeaction.tag.TagUtils;
import com.telsazo.viewer.action_animation.ActionAnimation;
import com.telsazo.viewer.base.ActionGroup;
import com.telsazo.viewer.base.ActionRelative;
import com.telsazo.viewer.listener.SlideGroup;

import java.util.ArrayList;

/**
 * 이미지 목록을 좌우로 넘겨 보는 Gallery 기반 슬라이드 컴포넌트.
 */
public class ActionSlidePagingGroupChild extends Gallery implements
		ActionGroup, SlideGroup {

	private static final String TAG = "ActionSlideGroupChild";

	/**
	 * 현재 페이지 인덱스
	 */
	public int mIdx = 0;

	OnActionSlideScrollListener mOnActionSlideScrollListener = null;

	/**
	 * Fired from onFling when a fling goes past the first or last item and slide-end reporting is
	 * allowed.
	 */
	OnActionSlideEndListener mOnActionSlideEndListener = null;

	public interface OnActionSlideScrollListener {
		public void onSlideScroll(ActionSlidePagingGroupChild vSlide,
				MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY, int mViewPosition);
	}

	public interface OnActionSlideEndListener {
		/**
		 * isStart is true for a rightward fling on the first item and false for a leftward fling
		 * on the last item.
		 */
		public void onSlideEnd(boolean isStart);
	}

	public void setOnActionSlideScrollListener(
			OnActionSlideScrollListener listener) {
		mOnActionSlideScrollListener = listener;
	}

	public void setOnActionSlideEndListener(OnActionSlideEndListener listener) {
		mOnActionSlideEndListener = listener;
	}

	@Override
	public void setPageViewer(PageViewer mPageSpaceView) {
	}

	/**
	 * idx is stored as mIdx; it is reported in color error dialogs and set as the tag of each
	 * path-based image view.
	 */
	public ActionSlidePagingGroupChild(Context context, int idx) {
		super(context);
		init();
		mIdx = idx;
	}

	/**
	 * addAttribute로 설정되는 속성 값들.
	 */
	private String mDir = null;
	/**
	 * -1 means unset; onSelect then uses the first image's size instead, and a -1 width also makes
	 * a single wide image qualify for slicing.
	 */
	private int mHeight = -1;
	private int mWidth = -1;
	/**
	 * mBeginIndex and mNumOfImage are passed with mPath to TagUtils.getFullPathArrays to build the
	 * image path list.
	 */
	private int mBeginIndex = 0;
	private boolean mTopLayer = false;
	private boolean mTouchAtTopLayer = false;
	private boolean mPaging = false;
	private boolean mBounding = false;
	private boolean mShowIndicator = true;
	private boolean mDelaysContentTouches = false;
	private int mNumOfImage = 0;
	private boolean mShowPageControl = false;
	private int mPageControlSelectedColor = 0;
	private int mPageControlDeselectedColor = 0;
	private int mPageControlX = 0;
	private int mPageControlY = 0;
	private boolean mReverse = false;

	/**
	 * While true (the default), slide ends are reported only if the view is at least Book.width by
	 * Book.height; the attribute slideBlock="NO" turns the check off.
	 */
	private boolean slideBlock = true;

	/**
	 * Created only on the slicing path of onSelect, so it stays null for path lists; onDestroy
	 * checks for that.
	 */
	private ArrayList<Bitmap> mBitmapItems;

	public void onRecyle() {
	}

	private void init() {
	}

	/**
	 * ViewGroup의 메소드 재정의할 필요가 있을 경우에만 재정의 한다.
	 */
	@Override
	public void addView(View child) {
		super.addView(child);
	}

	/**
	 * component의 action xml tag에 정의된 항목들을 그대로 등록 하도록 한다.
	 */
	@Override
	public void addAttribute(String name, String value) {

		// Names match case-insensitively and unknown names are ignored. Float-parsed values are
		// truncated ("120.7" gives 120), while Integer.parseInt throws on a value such as "3.0".
		if (name.equalsIgnoreCase("x")) {
			setX(value);
		} else if (name.equalsIgnoreCase("y")) {
			setY(value);
		} else if (name.equalsIgnoreCase("name")) {
			setName(value);
		} else if (name.equalsIgnoreCase("path")) {
			setPath(TagUtils.getPathTag(name, value));
		} else if (name.equalsIgnoreCase("dir")) {
			mDir = value;
		} else if (name.equalsIgnoreCase("height")) {
			mHeight = (int) Float.parseFloat(value);
		} else if (name.equalsIgnoreCase("width")) {
			mWidth = (int) Float.parseFloat(value);
		} else if (name.equalsIgnoreCase("beginIndex")) {
			mBeginIndex = Integer.parseInt(value);
		} else if (name.equalsIgnoreCase("topLayer")) {
			mTopLayer = TagUtils.getBooleanTag(name, value);
		} else if (name.equalsIgnoreCase("touchAtTopLayer")) {
			mTouchAtTopLayer = TagUtils.getBooleanTag(name, value);
		} else if (name.equalsIgnoreCase("paging")) {
			mPaging = TagUtils.getBooleanTag(name, value);
		} else if (name.equalsIgnoreCase("bounding")) {
			mBounding = TagUtils.getBooleanTag(name, value);
		} else if (name.equalsIgnoreCase("showIndicator")) {
			mShowIndicator = TagUtils.getBooleanTag(name, value);
		} else if (name.equalsIgnoreCase("delaysContentTouches")) {
			mDelaysContentTouches = TagUtils.getBooleanTag(name, value);
		} else if (name.equalsIgnoreCase("numOfImage")) {
			mNumOfImage = Integer.parseInt(value);
		} else if (name.equalsIgnoreCase("showPageControl")) {
			mShowPageControl = TagUtils.getBooleanTag(name, value);
		} else if (name.equalsIgnoreCase("pageControlSelectedColor")) {
			// An unparseable color shows an error dialog with mIdx and keeps the previous value, 0
			// by default.
			try {
				mPageControlSelectedColor = Color.parseColor(TagUtils
						.getColorTag(name, value));
			} catch (Exception e) {
				DialogTagErrorManager.ErrorDialog(getContext(), DialogTagErrorManager.INVALID_COLOR, mIdx,
						name, value);
			}
		} else if (name.equalsIgnoreCase("pageControlDeselectedColor")) {
			try {
				mPageControlDeselectedColor = Color.parseColor(TagUtils
						.getColorTag(name, value));
			} catch (Exception e) {
				DialogTagErrorManager.ErrorDialog(getContext(), DialogTagErrorManager.INVALID_COLOR, mIdx,
						name, value);
			}
		} else if (name.equalsIgnoreCase("pageControlX")) {
			mPageControlX = Integer.parseInt(value);
		} else if (name.equalsIgnoreCase("pageControlY")) {
			mPageControlY = Integer.parseInt(value);
		} else if (name.equalsIgnoreCase("reverse")) {
			mReverse = TagUtils.getBooleanTag(name, value);
		}

		// This check sits outside the chain, and only "NO" in any case changes the flag, so once
		// false it stays false.
		if (name.equalsIgnoreCase("slideBlock") && value.equalsIgnoreCase("NO")) {
			slideBlock = false;
		}
	}

	/**
	 * 현재 ActionSlideGroupChild의 상속구조가 Gallery임으로 형태를 지킨다.
	 */
	@Override
	public ViewGroup.LayoutParams getLayoutParams() {
		// onSelect casts the result to RelativeLayout.LayoutParams; when none is set yet, this
		// supplies a WRAP_CONTENT RelativeLayout one.
		ViewGroup.LayoutParams params = super.getLayoutParams();
		if (params == null) {
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		return params;
	}

	@Override
	public float getActionX() {
		return mX;
	}

	@Override
	public float getActionY() {
		return mY;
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

	@Override
	public String getDir() {
		return mDir;
	}

	private String mName = null;
	private String mPath = null;
	private float mX = 0;
	private float mY = 0;

	public boolean isReverse() {
		return mReverse;
	}

	public void setX(String x) {
		// Null or empty gives 0; otherwise the value is truncated to whole pixels, so "12.9" gives
		// 12.
		if (TextUtils.isEmpty(x)) {
			mX = 0;
		} else {
			mX = (int) Float.parseFloat(x);
		}
	}

	public void setY(String y) {
		if (TextUtils.isEmpty(y)) {
			mY = 0;
		} else {
			mY = (int) Float.parseFloat(y);
		}
	}

	public void setName(String name) {
		this.mName = name;
	}

	public void setPath(String path) {
		this.mPath = path;
	}

	/**
	 * params[0] is the image path and params[1] its Size. doInBackground fills mBitmapItems with
	 * slices, and onPostExecute then builds the bitmap adapter on the UI thread.
	 */
	protected class ImageSeparateTask extends
			AsyncTask<Object, Object, Boolean> {

		@Override
		protected Boolean doInBackground(Object... params) {
			Bitmap bitmap = ImageUtils
					.getImageScaleBitmap((String) params[0], false);

			Size imageSize = (Size) params[1];

			// Each slice is viewWidth wide and imageSize.Height tall. createBitmap needs cutXPos +
			// the slice width within the bitmap, so the last slice is cut to the remaining width;
			// a 1000 px image with a 400 px view gives slices at 0 and 400, then a 200 px one at
			// 800. An unset width uses the image width.
			int viewWidth = getActionWidth();
			if (viewWidth <= 0) {
				viewWidth = imageSize.Width;
			}
			int viewHeight = getActionHeight();
			// 이미지를 뷰 너비 단위로 잘라 페이지 목록을 만든다.
			for (int cutXPos = 0; cutXPos < imageSize.Width; cutXPos += viewWidth) {
				if (cutXPos > imageSize.Width)
					cutXPos = imageSize.Width;

				// Each slice keeps the full image height, whatever height the view was given.
				Bitmap resizeBm = Bitmap.createBitmap(bitmap, cutXPos, 0,
						Math.min(viewWidth, imageSize.Width - cutXPos), imageSize.Height);
				mBitmapItems.add(resizeBm);
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean info) {
			// The adapter is built only when none exists or it is empty, so calling onSelect again
			// does not duplicate items.
			if (getAdapter() == null
					|| (getAdapter() != null && ActionSlidePagingGroupChild.super.getAdapter().getCount() <= 0)) {

				ArrayAdapter<Bitmap> adapter = new ArrayAdapter<Bitmap>(
						getContext(), 0) {
					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						ActionImage iv = null;

						// Each view is sized to its own bitmap, so a narrower last slice is laid
						// out at its own width.
						Size imageSize = new Size(getItem(position));

						iv = new ActionImage(getContext());

						android.widget.Gallery.LayoutParams params = new android.widget.Gallery.LayoutParams(
								imageSize.Width, imageSize.Height);
						params.width = imageSize.Width;
						params.height = imageSize.Height;

						iv.setLayoutParams(params);
						iv.setImageBitmap(getItem(position));

						return iv;
					}
				};
				setAdapter(adapter);

				// Slices are always added left to right; reverse only changes which one is
				// selected first.
				for (Bitmap path : mBitmapItems) {
					((ArrayAdapter<Bitmap>) ActionSlidePagingGroupChild.super.getAdapter()).add(path);
				}

				if (mReverse == false) {
					setSelection(0);
				} else {
					setSelection(mBitmapItems.size() - 1);
				}
			}
		}
	}

	@Override
	public void onSelect() {

		// The first path decides both whether to slice and the fallback layout size.
		String[] srcArrays = TagUtils.getFullPathArrays(mPath, mBeginIndex,
				mNumOfImage);

		Size imageSize = ImageUtils.getSizeOfBitmap(srcArrays[0]);

		// With an unset width (-1), any image qualifies; the task then uses the image width, so a
		// 1000 px image gives one 1000 px slice.
		if (mNumOfImage == 1 && mPaging == true
				&& getActionWidth() < imageSize.Width) {

			mBitmapItems = new ArrayList<Bitmap>();

			new ImageSeparateTask().execute(srcArrays[0], imageSize);

		} else {

			if (getAdapter() == null
					|| (getAdapter() != null && super.getAdapter().getCount() <= 0)) {

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						getContext(), 0) {
					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						ActionImage iv = null;
						boolean lock = false;
						iv = new ActionImage(getContext());

						Size imageSize = ImageUtils
								.getSizeOfBitmap(getItem(position));

						// Each view is created fresh; convertView is not reused.
						Log.e(TAG, "KDS3393 filepath = " + getItem(position));

						android.widget.Gallery.LayoutParams params = new android.widget.Gallery.LayoutParams(
								imageSize.Width, imageSize.Height);
						params.width = imageSize.Width;
						params.height = imageSize.Height;

						iv.setLayoutParams(params);
						iv.setTag(mIdx);
						// The view is returned at once, sized from the file, and the bitmap itself
						// is handed to ImageDownloader.
						ImageDownloader.download(getItem(position), iv, 3,
								lock);

						return iv;
					}
				};
				setAdapter(adapter);

				if (mReverse == false) {
					for (String path : srcArrays)
						((ArrayAdapter<String>) super.getAdapter()).add(path);
					setSelection(0);
				} else {
					// Paths a, b, c are stored as c, b, a and index 2 is selected, so the view
					// opens on a at the right end.
					for (int loop = srcArrays.length - 1; loop >= 0; loop--) {
						((ArrayAdapter<String>) super.getAdapter()).add(srcArrays[loop]);
					}

					setSelection(srcArrays.length - 1);
				}
			}
		}

		// This runs on both paths, even while slicing is still in progress in the background.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();

		params.width = getActionWidth();
		params.height = getActionHeight();

		// Negative sizes, that is unset attributes, fall back to the first image's size.
		if (params.width < 0) {
			params.width = imageSize.Width;
		}
		if (params.height < 0) {
			params.height = imageSize.Height;
		}

		// Places the view at the attribute x and y as top-left margins inside its RelativeLayout
		// parent.
		params.setMargins((int) getActionX(), (int) getActionY(), 0, 0);
		setLayoutParams(params);
	}

	@Override
	public void onReady() {
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void setSubSlide(View subSlide) {

	}

	@Override
	public void setActionAnimation(ActionAnimation ani) {
	}

	@Override
	public void setHideAnimation(ActionAnimation ani) {
	}

	@Override
	public ActionRelative getChildLayout() {
		return null;
	}

	/**
	 * 강제로 호출되었는지 표시하는 구분자
	 */
	private boolean isForceTouch = false;

	/**
	 * 강제 호출될 경우 무조건 onScroll, onFling이 호출되어야 함으로 onTouchEvent를 강제 콜한다. x, y 값을 setLocation을
	 * 해준 MotionEvent를 래퍼트한다.
	 * 
	 * @param event
	 * @param ori_x
	 * @param ori_y
	 */
	@Override
	public boolean forceTouch(MotionEvent event, float ori_x, float ori_y) {
		// Marks the next onTouchEvent call as forwarded so that it reaches the Gallery.
		isForceTouch = true;
		float x = ori_x;
		float y = ori_y;
		if (mReverse) {
			// In reverse mode x is mirrored as 800 minus x, so 300 becomes 500 and drag directions
			// are swapped.
			x = 800 - ori_x;
		}
		event.setLocation(x, y);
		return onTouchEvent(event);
	}

	/**
	 * onFling이 호출되었는지 표시하는 구분자
	 */
	boolean isFling = false;
	public int selectedIndex = -1;

	/**
	 * forceTouch로 전달된 이벤트만 처리한다.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		/**
		 * Fling으로 이벤트 처리가 되었을 때는 Touch up 시 setSelection을 막아야 하는 상황때문에 구문을 추가
		 */
		boolean isMoved = false;
		// Any event not sent through forceTouch returns false without reaching the Gallery. The
		// flag is cleared first, so it covers exactly one event.
		if (isForceTouch) {
			isForceTouch = false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// ACTION_DOWN turns scrolling on; until then the default branch consumes move
				// events without passing them on.
				setMove();
				break;
			case MotionEvent.ACTION_UP:
				if (isFling == false) {
					// Unless a fling was flagged, lifting the finger snaps to the current item
					// without animation.
					setSelection(getSelectedItemPosition(), false);
					Log.e(TAG, "KDS3393 getSelectedItemPosition = "
							+ getSelectedItemPosition());
				}
				break;

			default:
				if (mScrollEnable == false) {
					return true;
				}

				break;
			}
			isMoved = super.onTouchEvent(event);
		}
		return isMoved;
	}

	/**
	 * Set by setMove on a forwarded ACTION_DOWN and cleared only by setDontMove; it gates both
	 * forwarded move events and onScroll.
	 */
	private boolean mScrollEnable = false;

	public void setMove() {
		mScrollEnable = true;
	}

	public void setDontMove() {
		mScrollEnable = false;
	}

	/**
	 * mScrollEnable이 false이면 스크롤을 무시한다.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (mScrollEnable)
			return super.onScroll(e1, e2, distanceX, distanceY);
		else
			return true;
	}

	/**
	 * onFling : key 처리
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// A fling whose end x is greater than its start x goes to the previous item.
		if (e2.getX() > e1.getX()) {
			if (mOnActionSlideEndListener != null) {
				// Slide-end reporting needs a listener and either slideBlock off or a view
				// covering the Book size; at position 0 it reports and returns without moving.
				if (slideBlock == false || (mWidth >= Book.width && mHeight >= Book.height)) {
					if (getSelectedItemPosition() == 0) {
						mOnActionSlideEndListener.onSlideEnd(true);
						return true;
					}
				}
			}
			// Because super.onFling is not called, each fling moves exactly one item through the
			// D-pad key handler instead of with fling momentum.
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);

		} else {
			if (mOnActionSlideEndListener != null) {
				if (slideBlock == false || (mWidth >= Book.width && mHeight >= Book.height)) {
					// On the last item, for example position 4 of 5 items, the end is reported
					// instead of moving.
					if ((getSelectedItemPosition() + 1) >= getAdapter()
							.getCount()) {

						Log.e(TAG,
								"KDS3393 KEYCODE_DPAD_RIGHT getSelectedItemPosition() = "
										+ getSelectedItemPosition());

						mOnActionSlideEndListener.onSlideEnd(false);
						return true;
					}
				}
			}
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}

		return false;
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getRawX() > e1.getRawX();
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onDestroy() {
		// Cleanup runs only if an adapter was set; sliced bitmaps are recycled after the adapter
		// has been emptied.
		if (getAdapter() != null) {
			((ArrayAdapter) super.getAdapter()).clear();

			if (mBitmapItems != null) {
				for (Bitmap recycle : mBitmapItems) {
					recycle.recycle();
				}
				mBitmapItems.clear();
			}
		}
	}

	@Override
	public int getValue(int command) {
		return 0;
	}

	@Override
	public void setSize(Size s) {
		// Overrides the width and height from the attributes; onSelect reads them through
		// getActionWidth and getActionHeight.
		mWidth = s.Width;
		mHeight = s.Height;
	}

	/**
	 * Scroll Indicator 보이지 않게 하기 위함.
	 */
	@Override
	protected boolean awakenScrollBars() {
		// When showIndicator is false, this and the other two overloads return false without
		// waking the scrollbars, so the indicator stays hidden.
		if (mShowIndicator)
			return super.awakenScrollBars();
		else
			return false;
	}

	@Override
	protected boolean awakenScrollBars(int startDelay) {
		if (mShowIndicator)
			return super.awakenScrollBars(startDelay);
		else
			return false;
	}

	@Override
	protected boolean awakenScrollBars(int startDelay, boolean invalidate) {
		if (mShowIndicator)
			return super.awakenScrollBars(startDelay, invalidate);
		else
			return false;
	}
}
