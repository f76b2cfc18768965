/*
 * Image widget that downloads its picture into its background the first time it is selected and
 * plays its entry animation on each select. It also plays a hide animation when it becomes hidden
 * and drops its background when destroyed.
 */
package com.telsazo.viewer.action_component;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

import com.telsazo.utils.ImageDownloader;
import com.telsazo.utils.Size;
import com.telsazo.viewer.base.ActionWidget;

public class ActionImage extends ActionWidget {

	private static final String TAG = "ActionImage";

	public ActionImage(Context context) {  
		super(context);
		init();
	}

	protected void init() {
	}

	public void addAttribute(String attr, String value)
	{
		super.addAttribute(attr, value);
	}

	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}
	
	public void onReady() {}

	public void onSelect() {
		// Downloads only while no background is set and a path exists, so later selects reuse the
		// image already loaded.
		if(getBackground() == null && !TextUtils.isEmpty(getPath())) {
			ImageDownloader.download(getPath(), this, 3, true);
		}
		progressAnimation();
	}		
	
	protected Size getIntrinsicSize(){
		return ImageDownloader.getImageIntrinsicSize(getPath());
	}
	
	public void onDestroy() {
		// Frees the downloaded drawable; the next onSelect finds no background and downloads it
		// again.
		setBackgroundDrawable(null);
	}
	
	public void onPause() {}
	public void onResume() {}	

    /**
     * 기존 setVisibility 기능에 숨김 애니메이션 적용 기능을 덧붙임.
     */  
    @Override
	public void setVisibility(int visibility) {
    	Log.e(TAG, "KDS3393 visibility = "+visibility+" url = "+getPath());
    	// Runs only on a change from one state to a non-visible one, so hiding a view that is
    	// already hidden does not replay the animation.
    	if(visibility != View.VISIBLE && getVisibility() != visibility) {
    		Animation animation = getHideAnimation();
    		if(animation != null) {
    			animation.setFillAfter(false);
    			setAnimation(animation);
    		}
    	}
    	super.setVisibility(visibility);
    }
    
    
	/**
	 * Skipped when the image size is not known yet.
	 */
	protected void progressAnimation() {
		Size imageSize = null;
		imageSize = ImageDownloader.getImageSize(getPath());

		if (imageSize != null) {
			Animation in_Animation = getActionAnimation(this, imageSize.Width, imageSize.Height);
			if (in_Animation != null) {setAnimation(in_Animation);}
		}
	}
	
}
