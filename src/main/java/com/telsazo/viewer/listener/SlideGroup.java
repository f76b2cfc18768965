/*
 * Contract for a slide container: it exposes an ActionRelative child layout and a getDir string,
 * accepts a PageViewer and a sub-slide View, and answers forced touches at x, y with a boolean.
 */
package com.telsazo.viewer.listener;

import android.view.MotionEvent;
import android.view.View;

import com.telsazo.spsviewer.PageViewer;
import com.telsazo.viewer.base.ActionRelative;

public interface SlideGroup {
	public ActionRelative getChildLayout();
	public String getDir();
	public void setPageViewer(PageViewer pageViewer);
	public void setSubSlide(View subSlide);
	public boolean forceTouch(MotionEvent event, float x, float y);
}
