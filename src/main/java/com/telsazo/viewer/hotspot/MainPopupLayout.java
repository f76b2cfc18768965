/*
 * A popup layout that consumes every touch event reaching it, so touches never pass to views
 * beneath it. Adding children is left to the parent class.
 */
package com.telsazo.viewer.hotspot;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.telsazo.viewer.action_preset.ActionPresetAnimatable;

public class MainPopupLayout extends ActionPresetAnimatable{
	private static final String TAG = "MainPopupLayout";
	
	public MainPopupLayout(Context context) {
		super(context);		
	}
	
	@Override
	public void addView(View child) {
		super.addView(child);
	}
	
	public boolean onTouchEvent(MotionEvent ev) {
		return true;
	}
}
