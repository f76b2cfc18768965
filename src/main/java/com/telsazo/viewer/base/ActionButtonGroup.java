/*
 * Declares the contract for button-like actions: a kind chosen from the integer type constants, an
 * on/off state with a separate image path for each state, a link to the PageViewer, and access to
 * the button's ActionAnimation.
 */
package com.telsazo.viewer.base;

import com.telsazo.spsviewer.PageViewer;
import com.telsazo.viewer.action_animation.ActionAnimation;

public interface ActionButtonGroup {
	public static final int HOTSPOT_TYPE = 1;
    public static final int SHOW_TYPE    = 2;
    public static final int HIDE_TYPE    = 3;
    public static final int PAGE_LINK_TYPE = 4;
    public static final int WEB_LINK_TYPE = 5;
    public static final int NORMAL_TYPE   = 6;
    
    public void setButtonState(boolean isOn);
    public boolean isButtonImage();
    public void setMainGallery(PageViewer pV);
    public String getPathOn();
    public String getPathOff();
    public void setButtonType(int buttonType);
    public ActionAnimation getActionAnimation();
}
