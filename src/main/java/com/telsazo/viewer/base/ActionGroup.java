/*
 * Contract shared by the action views in this package. Attributes arrive as string pairs through
 * addAttribute, and lifecycle callbacks are forwarded by containers to their children. Getters
 * report position and size, and getValue answers integer keys such as ACCELEROMETER_MAX_OFFSET.
 */
package com.telsazo.viewer.base;

import com.telsazo.utils.Size;
import com.telsazo.viewer.action_animation.ActionAnimation;

public interface ActionGroup {
	public static int PRELOAD_PAGE_COUNT = 1;
	
	public static int ACCELEROMETER_MAX_OFFSET = 1;
	
	public void addAttribute(String key, String value);
    public void onReady();
    public void onSelect();
    public void onPause();
    public void onResume();
    public void onDestroy();
    public void setActionAnimation(ActionAnimation actionAnimation);
    public void setHideAnimation(ActionAnimation actionAnimation);
    public void onFinish();
    
    public float getActionX();
    public float getActionY();
    public int getActionWidth();
    public int getActionHeight();
    public int getValue( int key );
    
    public void setSize(Size size);
    
    
    public interface OnShowListener {
        void onShow();
    }
    
}
