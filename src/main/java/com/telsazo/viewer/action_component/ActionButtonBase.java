/*
 * Base image view for page action buttons. addAttribute fills in its position, size, image paths,
 * link target and color from tag key/value pairs, and subclasses override the empty lifecycle
 * hooks (onReady, onSelect, onDestroy and the others) to load images and show the view. A click
 * goes either to a set listener or, through setLinkListener, to the toolbar as a web or page link,
 * and a URL is checked before a page number. progressAnimation plays the assigned ActionAnimation
 * sized from the image at mImagePath, so that path must be set before it runs. The two paints are
 * static and shared by all instances.
 */
package com.telsazo.viewer.action_component;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.telsazo.spsviewer.PageViewer;
import com.telsazo.theme.Toolbar;
import com.telsazo.utils.ImageDownloader;
import com.telsazo.utils.Size;
import com.telsazo.utils.Utils;
import com.telsazo.utils.makeaction.tag.TagUtils;
import com.telsazo.viewer.action_animation.ActionAnimation;
import com.telsazo.viewer.base.ActionButtonGroup;
import com.telsazo.viewer.base.ActionGroup;
import com.telsazo.viewer.listener.OnActionButtonClickListener;

public class ActionButtonBase extends ImageView implements ActionGroup,
		ActionButtonGroup {

	/**
	 * In this class only setUrl changes this, and only to WEB_LINK_TYPE; setButtonType has an
	 * empty body.
	 */
	protected int mButtonType = NORMAL_TYPE;
	protected String mImagePath = null;
	protected OnActionButtonClickListener mOnActionClickListener;
	protected boolean mIsSelected = false;

	/**
	 * Read back through ActionButtonToggle.getValue(1).
	 */
	protected int mAccelerometerMaxOffset = 0;

	protected int mWidth = 0;
	protected int mHeight = 0;

	protected String mName = null;
	protected String mPathOff = null;
	protected String mPathOn = null;
	protected String mPath = null;

	/**
	 * Stays -1 until an "x" or "y" attribute is parsed.
	 */
	protected float mX = -1.0F;
	protected float mY = -1.0F;

	protected String mExternBrowser = null;
	protected String mUrl = null;
	/**
	 * -1 means no page link, because setLinkListener only jumps when this is 0 or more.
	 */
	protected int mNextPage = -1;

	/**
	 * Static, so the first constructor call creates these paints and every later instance reuses
	 * them.
	 */
	protected static Paint mGrayScalePaint = null;
	protected static Paint mClearPaint = null;
	protected String mBackgroundColor = null;
	private ActionAnimation mActionAnimation = null;

	private Toolbar mToolbar;

	public ActionButtonBase(Context context) {
		super(context);

		setScaleType(ScaleType.FIT_XY);

		if (mGrayScalePaint == null) {
			mGrayScalePaint = new Paint();
			mGrayScalePaint.setAntiAlias(true);
			final float GRAYSCALE_THRESHOLD = 64f;
			// This is a row-major 4x5 ColorMatrix: identity, with -64 in the offset column of the
			// red, green and blue rows. Each colour channel drops by 64 and alpha is unchanged, so
			// red 200 becomes 136 and any channel below 64 clamps to 0.
			final float GRAYSCALE_MATRIX[] = { 1, 0, 0, 0, -GRAYSCALE_THRESHOLD, 0, 1, 0, 0,
					-GRAYSCALE_THRESHOLD, 0, 0, 1, 0, -GRAYSCALE_THRESHOLD, 0, 0, 0, 1, 0 };

			ColorMatrix cm = new ColorMatrix();
			cm.set(GRAYSCALE_MATRIX);
			mGrayScalePaint.setColorFilter(new ColorMatrixColorFilter(cm));
		}

		if (mClearPaint == null) {
			mClearPaint = new Paint();
			// CLEAR mode makes whatever this paint draws fully transparent.
			Xfermode xmode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
			mClearPaint.setXfermode(xmode);
		}
	}

	public void setActionButtonClickListener(OnActionButtonClickListener listener) {
		mOnActionClickListener = listener;
	}

	public void setToolbar(Toolbar toolbar) {
		mToolbar = toolbar;
	}

	public void setUrl(String url) {
		mUrl = url;
		// A null or empty URL leaves mButtonType as it was.
		if (mUrl != null && mUrl.length() > 0)
			mButtonType = WEB_LINK_TYPE;
	}

	@Override
	public void setActionAnimation(ActionAnimation animation) {
		mActionAnimation = animation;
	}

	@Override
	public ActionAnimation getActionAnimation() {
		return mActionAnimation;
	}

	public void setHideAnimation(ActionAnimation animation) {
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
		// Overwrites any sizes that came from the width and height attributes.
		mWidth = size.Width;
		mHeight = size.Height;		
	}

	public void setPressedState(boolean isPress) {
	}

	public void setMainGallery(PageViewer gallery) {
	}

	public void setButtonType(int buttonType) {
	}

	public void setButtonState(boolean isOn) {
	}

	public boolean isButtonImage() {
		// True when either the on or the off path resolves to a non-empty full path, so one image
		// is enough.
		return !TextUtils.isEmpty(TagUtils.getFullPath(mPathOn)) || !TextUtils.isEmpty(TagUtils.getFullPath(mPathOff));
	}


	public String getPath() {
		return TagUtils.getFullPath(mPath);
	}

	public String getPathOn() {
		return TagUtils.getFullPath(mPathOn);
	}

	public String getPathOff() {
		return TagUtils.getFullPath(mPathOff);
	}

	public void onReady() {
	}

	public void onSelect() {
	}

	public void onDestroy() {
	}

	public void onFinish() {
	}

	public void onPause() {
	}

	public void onResume() {
	}


	@Override
	public void addAttribute(String key, String value) {
		// Keys are matched case-insensitively, unknown keys are ignored, and a repeated key
		// overwrites the earlier value.
		if (key.equalsIgnoreCase("selected")) {
			mIsSelected = TagUtils.getBooleanTag(key, value);
		}

		else if (key.equalsIgnoreCase("x")) {
			mX = TagUtils.getFloatTag(key, value);
		}

		else if (key.equalsIgnoreCase("y")) {
			mY = TagUtils.getFloatTag(key, value);
		}

		else if (key.equalsIgnoreCase("height")) {
			// The cast truncates, so "12.7" becomes 12.
			mHeight = (int) Utils.parseFloat(value);
		}

		else if (key.equalsIgnoreCase("width")) {
			mWidth = (int) Utils.parseFloat(value);
		}

		else if (key.equalsIgnoreCase("path")) {
			mPath = TagUtils.getPathTag(key, value);
		}

		else if (key.equalsIgnoreCase("path_on")) {
			mPathOn = TagUtils.getPathTag(key, value);
		}

		else if (key.equalsIgnoreCase("path_off")) {
			mPathOff = TagUtils.getPathTag(key, value);
		}

		else if (key.equalsIgnoreCase("externBrowser")) {
			mExternBrowser = TagUtils.getStringTag(key, value);
		}

		else if (key.equalsIgnoreCase("url")) {
			// Unlike setUrl, this leaves mButtonType unchanged; setLinkListener reads mUrl
			// directly, so the link still works.
			mUrl = TagUtils.getStringTag(key, value);
		}

		else if (key.equalsIgnoreCase("page")) {
			mNextPage = TagUtils.getIntTag(key, value, 0);
		}

		else if (key.equalsIgnoreCase("name")) {
			mName = TagUtils.getStringTag(key, value);
		}

		else if (key.equalsIgnoreCase("accelerometerMaxOffset")) {
			mAccelerometerMaxOffset = TagUtils.getIntTag(key, value, 0);
		}

		else if (key.equalsIgnoreCase("color")) {
			mBackgroundColor = TagUtils.getColorTag(key, value);
		}
	}

	protected void setLinkListener() {

		// Replaces any listener already set, and the call after this block fires it at once for
		// the current tap.
		mOnActionClickListener = new OnActionButtonClickListener() {

			@Override
			public void onClick(ActionGroup pActionGroup) {

				// With no toolbar the click does nothing. A non-empty URL wins over a page, and
				// the page jump needs mNextPage >= 0.
				if (mToolbar != null) {
					if (!TextUtils.isEmpty(mUrl))
						mToolbar.onGotoLink(pActionGroup, WEB_LINK_TYPE, new String[] { mUrl, mExternBrowser });
					else if (mNextPage >= 0)
						mToolbar.onGotoLink(pActionGroup, PAGE_LINK_TYPE, mNextPage);
				}	
			}
		};

		mOnActionClickListener.onClick(this);
	}
	
	

	protected void progressAnimation() {


		// A null size skips the animation entirely; in that case nothing is started.
		Size size = ImageDownloader.getImageSize(mImagePath);
		
		if (size != null) {
			Animation animation = null;
			if (mActionAnimation != null) {
				animation = mActionAnimation.getAnimation(this, size.Width, size.Height);
			}

			if (animation != null) {
				startAnimation(animation);
			}
		}

	}

}
