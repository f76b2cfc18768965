/*
 * Builds a slide preset from the views it receives. Overlay views are always added directly. The
 * first horizontal or new-style scroll view becomes the slide. After that, every other view is
 * handed to the slide as a sub slide instead of being added as a child.
 */
package com.telsazo.viewer.action_preset;

import android.content.Context;
import android.view.View;

import com.telsazo.viewer.action_component.ActionHorizontalScroll;
import com.telsazo.viewer.action_component.ActionHorizontalScrollOneImage;
import com.telsazo.viewer.action_component.ActionNewScroll;
import com.telsazo.viewer.base.ActionAction;
import com.telsazo.viewer.base.ActionGroup;
import com.telsazo.viewer.carousel.SlideOverlayView;
import com.telsazo.viewer.listener.SlideGroup;

public class ActionPresetSlide extends ActionAction {
	private static final String TAG = "ActionPresetSlide";
	/**
	 * Only the first matching scroll view is kept; later ones reach setSubSlide like any other
	 * view.
	 */
	private ActionGroup mSlide = null;

	public ActionPresetSlide(Context context) {
		super(context);
	}
	
	public void addView(View view) {
		if(view instanceof SlideOverlayView) {
			super.addView(view);
		} else if(mSlide != null){
			// once a slide exists, further views become its sub slides
			((SlideGroup)mSlide).setSubSlide(view);
		} else {
			// Views that arrive before any scroll view are added normally and do not set the
			// slide.
			if(view instanceof ActionHorizontalScrollOneImage ||
					view instanceof ActionHorizontalScroll ||
					view instanceof ActionNewScroll ) {
				// The slide must also implement SlideGroup, since later views are passed to it
				// through that interface.
				mSlide = (ActionGroup)view;
			}
			
			super.addView(view);
		}
	}
}
