/*
 * Holds a map placement read from tag attributes and turns it into broadcast intents. addAttribute
 * fills the fields, and setSize may later replace the width and height. onSelect broadcasts the
 * collected values under ACTION_MAG_SHOW_MAP, and onDestroy broadcasts ACTION_MAG_CLOSE_MAP. The
 * view draws nothing itself; ViewerActivity registers a receiver for both actions.
 */
package com.telsazo.spsviewer;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telsazo.utils.Size;
import com.telsazo.utils.Utils;
import com.telsazo.utils.makeaction.tag.TagUtils;
import com.telsazo.viewer.action_animation.ActionAnimation;
import com.telsazo.viewer.base.ActionGroup;

public class MapInfo extends View implements ActionGroup {

	private String		mMapType	= "MAP_STANDARD";
	private float		mX			= 0;
	private float		mY			= 0;
	private int			mWidth		= 0;
	private int			mHeight		= 0;
	/**
	 * Latitude and longitude are kept as decimal strings of micro-degrees. They are null when the
	 * attribute is missing or is not a number.
	 */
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
			// The cast drops the fraction of the parsed value, so "12.7" gives 12 even though the
			// field is a float.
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
			// stored as millionths of a degree, so "37.5" becomes "37500000"
			mLatitude = toMicroDegrees(value);
		}
		else if( tagName.equalsIgnoreCase("longitude") ) {
			// Same scaling, so "127.1" becomes "127100000".
			mLongitude = toMicroDegrees(value);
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

	/**
	 * Trims the text, scales degrees by one million and rounds to the nearest whole number, so "
	 * -122.4194 " gives "-122419400". Text that is not a number yields null instead of throwing.
	 */
	private static String toMicroDegrees(String value) {
		try {
			return String.valueOf(Math.round(Double.parseDouble(value.trim()) * 1e6));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Each value goes under a key equal to its attribute name. Coordinates go out as ints, and
	 * even the largest, 180000000 micro-degrees, fits well inside int range.
	 */
	public Intent getMapIntent() {
		Intent intent = new Intent();
		intent.setAction("ACTION_MAG_SHOW_MAP");
		intent.putExtra("mapType", mMapType);
		intent.putExtra("x", mX);
		intent.putExtra("y", mY);
		intent.putExtra("width", mWidth);
		intent.putExtra("height", mHeight);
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
		getContext().sendBroadcast( getMapIntent().setAction("ACTION_MAG_SHOW_MAP") );
	}

	@Override
	public void onDestroy() {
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
