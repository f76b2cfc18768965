/*
 * A VideoView set up from string key/value attributes that lays itself out in a RelativeLayout
 * from stored x, y, width and height. On select it runs an optional animation, then either
 * launches FullScreenMovie for a result or plays inline through onMovieClick. The popup flags work
 * as a pair: a popup child plays only when setIsPopupPlay(true) was called just before
 * onMovieClick, and onMovieClick clears that flag again. Pause and destroy both stop playback, and
 * playback errors are reported as handled.
 */
package com.telsazo.viewer.action_media;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.telsazo.utils.ResourceManager;
import com.telsazo.utils.Size;
import com.telsazo.utils.Utils;
import com.telsazo.utils.debug.MSLog;
import com.telsazo.utils.makeaction.tag.TagUtils;
import com.telsazo.viewer.action_animation.ActionAnimation;
import com.telsazo.viewer.base.ActionGroup;

import java.io.File;
import java.util.List;

public class ActionMovie extends VideoView implements ActionGroup, MediaPlayer.OnErrorListener {
	
	@SuppressWarnings("unused")
	private final static String TAG = "ActionMovie";	
	
	/**
	 * Pixel size taken from the width/height attributes, setSize or setActionWidth/Height. It
	 * stays 0 until one of these sets it, and is also handed to the animation.
	 */
	private int mWidth = 0;
	private int mHeight = 0;
	
	public boolean mAutoPlay = false;
	private boolean mRepeat = false;
	/**
	 * Compared case-insensitively with "MOVIE_CONTROL_FULLSCREEN"; any other value makes the movie
	 * play inline.
	 */
	private String mControlType = "MOVIE_CONTROL_FULLSCREEN";
	private boolean mPreLoad = false;
	/**
	 * Exposed only through getValue(1).
	 */
	private int mAccelerometerMaxOffset = 0;

	private String mName = null;
	private float mX=0, mY=0;
	public String mPath = null;
	
	/**
	 * A popup child ignores onMovieClick unless mIsPopupPlay is true at that moment.
	 */
	private boolean mIsPopupChild = false;
	private boolean mIsPopupPlay = false;
	
	private ActionAnimation mActionAnimation = null;
	
	public ActionMovie(Context context) {
		super(context);
		
		init();
		
		setOnErrorListener(this);
	}
	
	private void init(){	}
	
	/**
	 * Keys match case-insensitively and unknown keys are ignored. Width and height are truncated,
	 * so "120.7" gives 120.
	 */
	public			void 				addAttribute(String key, String value){
		if(key.equalsIgnoreCase("x")) setX(value);
		else if(key.equalsIgnoreCase("y")) setY(value);
		else if(key.equalsIgnoreCase("name")) setName(value);
		else if(key.equalsIgnoreCase("path"))setPath(TagUtils.getPathTag(key, value));
		else if(key.equalsIgnoreCase("width"))mWidth = (int)Utils.parseFloat(value);
		else if(key.equalsIgnoreCase("height"))mHeight = (int)Utils.parseFloat(value);
		else if(key.equalsIgnoreCase("autoplay")){ 	
			mAutoPlay = TagUtils.getBooleanTag(key,value);
			Log.v("DaltaTra", "mAutoPlay : "+mAutoPlay+", value : "+value);
		}		
		else if(key.equalsIgnoreCase("repeat"))mRepeat = TagUtils.getBooleanTag(key,value);
		else if(key.equalsIgnoreCase("controlType")) mControlType = value;
		else if(key.equalsIgnoreCase("preload")) mPreLoad = TagUtils.getBooleanTag(key,value);
		else if(key.equalsIgnoreCase("accelerometerMaxOffset")){
			mAccelerometerMaxOffset = TagUtils.getIntTag(key, value,0);
		}
			
	}
	
	public		float						getX(){
		return mX;
	}
	
	public		float						getY(){
		return mY;
	}
	
	public		String						getName(){
		return mName;
	}
	
	/**
	 * Falls back to new wrap-content RelativeLayout params while none are attached, which lets
	 * setLayout cast and fill them.
	 */
	public		ViewGroup.LayoutParams		getLayoutParams(){
		ViewGroup.LayoutParams lp = super.getLayoutParams();
		
		if(lp == null){
			lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		
		return lp;
	}
		
	/**
	 * Empty or null input gives 0. Otherwise the value is truncated to a whole number, so "10.9"
	 * gives 10.0.
	 */
	public		void 						setX(String x){
		if(TextUtils.isEmpty(x)){
			mX = 0;			
		}else{
			mX = (int) Utils.parseFloat(x); 
		}
	}
	
	public		void						setY(String y){
		if(TextUtils.isEmpty(y)){
			mY = 0;
		}else{
			mY = (int) Utils.parseFloat(y);
		}
		
	}
	
	public		void						setName(String name){
		mName = name;
	}
	
	public 		void 						setPath(String path){
		mPath = path;
	}		
	
	public		String						getControlType(){
		return mControlType;
	}
		
	
	/**
	 * The path is reloaded on every call, so playback restarts from the beginning. Exceptions are
	 * logged and mIsPopupPlay is still cleared afterwards.
	 */
	public		void						onMovieClick(){	
		try {
			if(!mIsPopupPlay && mIsPopupChild) 
				return;
			
			bringToFront();
			setVisibility(VISIBLE);		
			
			setVideoPath(TagUtils.getFullPath(mPath));
			
			KeyguardManager km = (KeyguardManager)getContext().getSystemService(Context.KEYGUARD_SERVICE);
			
			// On a restricted lock screen the video path is set but playback is not started.
			if(!km.inKeyguardRestrictedInputMode()){					
				start();			
			}
			
		} catch (Exception e) {
			MSLog.e(TAG, e);
		}
		
		mIsPopupPlay = false;		
	}	
	
	public		void						setIsPopupChild(boolean popupChild){
		mIsPopupChild = popupChild;
	}
	
	public		void						setIsPopupPlay(boolean isPopupplay){
		mIsPopupPlay = isPopupplay;
	}
		
	/**
	 * Width and height go in as pixels, and x/y become the left and top margins.
	 */
	public	void	setLayout() {		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
		lp.width = mWidth;
		lp.height = mHeight;
		lp.leftMargin = (int)mX;
		lp.topMargin = (int)mY;
				
		setLayoutParams(lp);
	}
		
	
	/**
	 * Runs the animation first. With autoplay it then plays full screen or inline; without
	 * autoplay the view is hidden.
	 */
	@Override
	public void onSelect() {
		try{
			progressAnimation();
			
			if( mAutoPlay ){		
				setVisibility(VISIBLE);
				if(getControlType().equalsIgnoreCase("MOVIE_CONTROL_FULLSCREEN")){
					// The cast requires the context to be an Activity. The result arrives under
					// REQUEST_FULL_SCREEN_MOVIE_CODE.
					Intent i = getCustomPlayerIntent(getContext(), TagUtils.getFullPath(mPath));
					((Activity)this.getContext()).startActivityForResult(i, ResourceManager.REQUEST_FULL_SCREEN_MOVIE_CODE);
					
				}else {
					onMovieClick();
				}
			}else {
				setVisibility(INVISIBLE);
			}
		} catch(Exception e) {
			MSLog.e(TAG, e);
		}
	}
	
	public static Intent getCustomPlayerIntent(Context context, String movieFile) {
		Intent i = new Intent(context, FullScreenMovie.class);
		i.putExtra("VIDEO_PLAY_FILE", movieFile);
		return i;
	}
	
	public static Intent getDefaultPlayerIntent(Context context, String movieFile) {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		File f = new File(movieFile);
		i.setDataAndType(Uri.fromFile(f), "video/*");
		// prefer an installed "sec" video player when one is found
		final PackageManager pm = context.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(i, 0);
		for (int j=0; j<list.size(); j++) {
			ResolveInfo info = list.get(j);			
			if (info.activityInfo.name.contains("sec")) {
				if (info.activityInfo.name.contains("videoplayer")) {
					i.setClassName(info.activityInfo.packageName, info.activityInfo.name);
					break;
				}
			}
		}
		return i;
	}
	
	/**
	 * Stops only while the video is playing, so calling this on an idle view does nothing.
	 */
	public		void						onStopPlayBack() {
		if(isPlaying()){
			stopPlayback();
		}
	}
	
	@Override
	public void onReady() {		
	}

	@Override
	public void onDestroy() {
    	onStopPlayBack();
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
    	onStopPlayBack();
	}

	@Override
	public void onFinish() {
	}	
		
	protected		void			progressAnimation(){
		if(mActionAnimation != null){
			Animation anim = mActionAnimation.getAnimation(this, mWidth, mHeight);
			
			if(anim != null)
				startAnimation( anim );
		}
	}
	
	public		void			setActionAnimation(ActionAnimation anim){
		mActionAnimation = anim;
	}
	
	public		void			setHideAnimation(ActionAnimation anim){
	}
	
	/**
	 * This has a side effect despite its name: with repeat on, it reloads and restarts the video
	 * before returning true.
	 */
	public		boolean			isRepeat(){
		
		if(mRepeat){
			setVideoPath(TagUtils.getFullPath(mPath));
			start();
			return true;
		}
		
		return false;
	}

	/**
	 * Returning true suppresses VideoView's default error dialog.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return true;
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
	public			void			setActionWidth(int width){
		mWidth = width;
	}
	
	public			void			setActionHeight(int height){
		mHeight= height;
	}
	
	
	/**
	 * Index 1 returns the accelerometer offset; every other index returns 0.
	 */
	@Override
	public			int				getValue(int index){
		if(index == 1){
			return mAccelerometerMaxOffset;
		}
		return 0;
	}

	@Override
	public void setSize(Size size) {
		mWidth = size.Width;
		mHeight = size.Height;
	}	
}
