package com.telsazo.spsviewer;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telsazo.utils.Size;
import com.telsazo.utils.Utils;
import com.telsazo.utils.makeaction.tag.TagUtils;
import com.telsazo.viewer.action_animation.ActionAnimation;
import com.telsazo.viewer.base.ActionGroup;

/**
 * View that holds map settings parsed from tag attributes and broadcasts them as an intent when
 * selected; it draws nothing itself.
 */
public class MapInfo extends View implements ActionGroup {

	private String		mMapType	= "MAP_STANDARD";
	private float		mX			= 0;
	private float		mY			= 0;
	private int			mWidth		= 0;
	private int			mHeight		= 0;
	private String		mLatitude	= null;
	private String		mLongitude	= null;
	private boolean		mUseAnnotation	= false;
	private String		mTitle		= "";
	private String		mSubTitle	= "";

	public MapInfo(Context context) {
		super(context);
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
	public void addAttribute(String tagName, String value) {
		if( tagName.equalsIgnoreCase("mapType") ) {
			mMapType = value;
		}
		else if( tagName.equalsIgnoreCase("x") ) {
			// The float is truncated to a whole number before storing, so "12.7" becomes 12.
			mX = (int)Utils.parseFloat(value);
		}
		else if( tagName.equalsIgnoreCase("y") ) {
			mY = (int)Utils.parseFloat(value);
		}
		else if( tagName.equalsIgnoreCase("width") ) {
			mWidth = (int)Utils.parseFloat(value);
		}
		else if( tagName.equalsIgnoreCase("height") ) {
			mHeight = (int)Utils.parseFloat(value);
		}
		else if( tagName.equalsIgnoreCase("latitude") ) {
			// drop the decimal point and pad to a fixed number of digits
			mLatitude = value.replace(".", "");
			// Pads on the right, so "37.5" becomes "375" then "37500000"; a value already 8 digits
			// or longer is kept as is.
			while( mLatitude.length() < 8 ) {
				mLatitude += "0";
			}
		}
		else if( tagName.equalsIgnoreCase("longitude") ) {
			mLongitude = value.replace(".", "");
			// Same padding with 9 digits, so "127.1" becomes "127100000".
			while( mLongitude.length() < 9 ) {
				mLongitude += "0";
			}
		}
		else if( tagName.equalsIgnoreCase("useAnnotation") ) {
			mUseAnnotation = TagUtils.getBooleanTag(tagName, value);
		}
		else if( tagName.equalsIgnoreCase("title") ) {
			mTitle = value;
		}
		else if( tagName.equalsIgnoreCase("subTitle") ) {
			mSubTitle = value;
		}
	}

	public Intent getMapIntent() {
		Intent intent = new Intent();
		intent.setAction("ACTION_MAG_SHOW_MAP");
		intent.putExtra("mapType", mMapType);
		intent.putExtra("x", mX);
		intent.putExtra("y", mY);
		intent.putExtra("width", mWidth);
		intent.putExtra("height", mHeight);
		// A latitude that was never set, or that does not parse as an int, is sent as 0.
		intent.putExtra("latitude", Utils.parseInt(mLatitude, 0));
		intent.putExtra("longitude", Utils.parseInt(mLongitude, 0));
		intent.putExtra("useAnnotation", mUseAnnotation);
		intent.putExtra("title", mTitle);
		intent.putExtra("subTitle", mSubTitle);
		return intent;
	}

	@Override
	public void onReady() {
	}

	@Override
	public void onSelect() {
		// The receiver for ACTION_MAG_SHOW_MAP reads the extras set in getMapIntent.
		getContext().sendBroadcast( getMapIntent().setAction("ACTION_MAG_SHOW_MAP") );
	}

	@Override
	public void onDestroy() {
		// Sent on every destroy, whether or not a map was shown.
		getContext().sendBroadcast( new Intent("ACTION_MAG_CLOSE_MAP") );
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void setActionAnimation(ActionAnimation mActionAnimation) {
	}

	@Override
	public int getValue(int type) {
		return 0;
	}

	@Override
	public void setSize(Size size) {
		// Overrides any width and height given earlier as attributes.
		mWidth = size.Width;
		mHeight = size.Height;
	}

	@Override
	public void setHideAnimation(ActionAnimation animation) {
	}
	@Override
	public int getActionWidth() {
		return mWidth;
	}

	@Override
	public int getActionHeight() {
		return mHeight;
	}
}
