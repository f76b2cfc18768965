/*
 * A toolbar button configured from key/value attributes: addAttribute stores position, size, an
 * optional image path and a type, and the type decides what a click does. The three click actions
 * are going back in page history, selecting position 0 of the page viewer, or calling the
 * activity's back press. onSelect then paints the face from the path or, without one, from a
 * built-in drawable chosen by type. The other lifecycle and animation callbacks do nothing.
 */
package com.telsazo.theme.standard;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.telsazo.theme.Toolbar;
import com.telsazo.utils.ImageDownloader;
import com.telsazo.utils.LayoutUtils;
import com.telsazo.utils.ResourceManager;
import com.telsazo.utils.Size;
import com.telsazo.utils.debug.MSLog;
import com.telsazo.utils.makeaction.tag.TagUtils;
import com.telsazo.viewer.action_animation.ActionAnimation;
import com.telsazo.viewer.base.ActionGroup;

public class ThemeBackButton extends Button implements ActionGroup{
	private final static String TAG = "ThemeBackButton";
	private final static int TYPE_HISTORY = 1;
	private final static int TYPE_COVER = 2;
	private final static int TYPE_FINISH = 3;
	/**
	 * Position stays at -1/-1 and size at 0x0 until attributes or setSize supply them; the
	 * getAction methods return them exactly as stored.
	 */
	private float mX = -1;
	private float mY = -1;
	private int mWidth = 0;
	private int mHeight = 0;
	private String mPath = null;
	private Toolbar mToolbar;
	/**
	 * Defaults to FINISH, but no click listener exists until setType matches a value. A button
	 * given no type attribute therefore shows the back drawable and does nothing on click.
	 */
	private int mType = TYPE_FINISH;
	public ThemeBackButton(Context context, Toolbar toolbar) {
		super(context);
		
		mToolbar = toolbar;
		init();
	}
	private void init(){

	}
	public void setLayout(){
		LayoutUtils.setRelativeLayoutParams(this, mWidth, mHeight, mX, mY, -1);

	}

	@Override
	public void onReady() {
	}
	@Override
	public void onSelect() {
		
		// A non-empty path wins over the type: with a path set and type COVER, the image is still
		// downloaded instead of using msv_home.
		if (mPath != null && TextUtils.isEmpty(mPath) == false){
			ImageDownloader.download(TagUtils.getFullPath(mPath), this, 3, true);
		}else{
			if (mType == TYPE_COVER){
				setBackgroundDrawable(ResourceManager.getResourceDrawable(getContext(), "msv_home"));
			}else{
				setBackgroundDrawable(ResourceManager.getResourceDrawable(getContext(), "msv_back"));
			}
		}
	}
	@Override
	public void onDestroy() {

	}
	@Override
	public void onFinish() {
	}
	@Override
	public void onPause() {}
	@Override
	public void onResume() {}
	
	@Override
	public void addAttribute(String key, String value) {
		// Keys match in any case, and unknown keys are ignored. Width and height are parsed as
		// floats and truncated, so 44.9 becomes 44.
		if(key.equalsIgnoreCase("x")){
			mX = TagUtils.getIntTag(key, value, 0);
		}else if(key.equalsIgnoreCase("y")){
			mY = TagUtils.getIntTag(key, value, 0);
		}else if(key.equalsIgnoreCase("height")){
			mHeight = (int) TagUtils.getFloatTag(key, value);
		}else if(key.equalsIgnoreCase("width")){
			mWidth = (int) TagUtils.getFloatTag(key, value);
		}else if (key.equalsIgnoreCase("path")){
			mPath = TagUtils.getStringTag(key, value);
		}else if (key.equalsIgnoreCase("type")){
			setType(TagUtils.getStringTag(key, value));
		}
	}
	/**
	 * Only the spellings HISTORY, COVER and FINISH or FINSIH (any case) set a type; any other value
	 * leaves mType and the listener unchanged. Each match replaces the previous listener.
	 */
	private void setType(String value){
		if ( TextUtils.isEmpty(value) == false ){
			if ( value.equalsIgnoreCase("HISTORY") ){
				mType = TYPE_HISTORY;
				this.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						mToolbar.getPageViewer().doHistoryBack();
					}
				});
			}else if ( value.equalsIgnoreCase("COVER")){
				mType = TYPE_COVER;
				this.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						mToolbar.getPageViewer().setSelection(0);
					}
				});
			}else if ( value.equalsIgnoreCase("FINISH") || value.equalsIgnoreCase("FINSIH")){
				mType = TYPE_FINISH;
				this.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// The cast assumes the context is an Activity; any exception, including a
						// failed cast, is logged instead of thrown.
						try{
							((Activity)getContext()).onBackPressed();
						}catch(Exception e){
							MSLog.e(TAG, e);
						}
					}
				});
			}
		}
	}
	@Override
	public void setActionAnimation(ActionAnimation action) {
	}
	@Override
	public void setHideAnimation(ActionAnimation action) {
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
	public int getValue(int currentPage) {
		return 0;
	}
	@Override
	public void setSize(Size size) {
		mWidth = size.Width;
		mHeight = size.Height;
	}

}
