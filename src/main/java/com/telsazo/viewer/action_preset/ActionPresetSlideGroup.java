/*
 * Keeps several slide views in step by forwarding this group's own touch events to each registered
 * slide. Each touch coordinate is scaled by the slide's width or height relative to the largest
 * one seen. addView fixes the orientation from the first child, attaches at most one slide-end
 * listener that broadcasts previous or next moves, and tracks the maximum sizes. The setChildView
 * methods register slides for forwarding without adding them as views, and a down followed
 * directly by an up broadcasts a navigator toggle.
 */
package com.telsazo.viewer.action_preset;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telsazo.utils.Size;
import com.telsazo.viewer.action_component.ActionHorizontalScrollOneImage;
import com.telsazo.viewer.action_component.ActionNewScroll;
import com.telsazo.viewer.action_component.ActionSlidePagingGroupChild;
import com.telsazo.viewer.base.ActionAction;
import com.telsazo.viewer.base.ActionGroup;
import com.telsazo.viewer.listener.SlideGroup;

import java.util.ArrayList;

public class ActionPresetSlideGroup extends ActionAction {
	private static final String TAG = "ActionPresetSlideGroup";

	/**
	 * These are the slides that receive forwarded touches; they may include views that are not
	 * children of this group.
	 */
	private ArrayList<SlideGroup> mGroupChild = new ArrayList<SlideGroup>();
	
	private SlideGroup mLastSlide;
	private boolean isFirstSlide = true;
	private boolean isSetMoveListener = false;
	private boolean isVertical = false;
	private int mMaxWidth = 0;
	private int mMaxHeight = 0;
	
	/**
	 * Stays true only while no event other than DOWN has arrived since the last DOWN.
	 */
	boolean isClick = false;

	public ActionPresetSlideGroup(Context context) {
		super(context);
	}
	
	public void addView(View v) {
		// Every view added must implement SlideGroup and extend ActionGroup, or these casts fail.
		String dir = ((SlideGroup)v).getDir();
		// the direction of the first slide decides the orientation of the group
		if(isFirstSlide) {
			isVertical = dir.equalsIgnoreCase("DIR_UD");
			isFirstSlide = false;
		}
		
		
		// At most one listener is set, and only in a horizontal group, on the first
		// ActionSlidePagingGroupChild that is not reversed; a vertical group marks it done at
		// once, so it never gets one.
		if(isVertical == false && isSetMoveListener == false ) {
			if(v instanceof ActionSlidePagingGroupChild) {
				if(((ActionSlidePagingGroupChild)v).isReverse() == false) {
					((ActionSlidePagingGroupChild)v).setOnActionSlideEndListener(new ActionSlidePagingGroupChild.OnActionSlideEndListener() {
						public void onSlideEnd(boolean isFirst) {
							// A slide ending at its first page broadcasts a move to the previous
							// page, and any other end broadcasts a move to the next page.
							if(isFirst) {
								getContext().sendBroadcast(new Intent().setAction("ACTION_MOVE_PREV"));
							} else {
								getContext().sendBroadcast(new Intent().setAction("ACTION_MOVE_NEXT"));
							}
						}
					});
					isSetMoveListener = true;
				}
			}
		} else if(isVertical == true && isSetMoveListener == false ) {
			isSetMoveListener = true;
		}
		
		// Children whose dir is neither DIR_LR nor DIR_UD leave both maxima unchanged but are
		// still forwarded to.
		if(dir.equalsIgnoreCase("DIR_LR")) {
			if(mMaxWidth < ((ActionGroup)v).getActionWidth()) {
				mMaxWidth = ((ActionGroup)v).getActionWidth();
			}
		} else if(dir.equalsIgnoreCase("DIR_UD")) {
			if(mMaxHeight < ((ActionGroup)v).getActionHeight()) {
				mMaxHeight = ((ActionGroup)v).getActionHeight();
			}
		}
		
		mGroupChild.add((SlideGroup)v);
		mLastSlide = (SlideGroup)v;
		super.addView(v);		
	}
	
	public SlideGroup getLastSlide() {
		return mLastSlide;
	}
	
	/**
	 * Registers a slide for touch forwarding and updates the maxima without adding it as a view
	 * child; passing a view already given to addView lists it twice, so it gets each touch twice.
	 */
	public void setChildView(SlideGroup v) {
		String dir = v.getDir();
		if(dir.equalsIgnoreCase("DIR_LR")) {
			if(mMaxWidth < ((ActionGroup)v).getActionWidth()) {
				mMaxWidth = ((ActionGroup)v).getActionWidth();
			}
		} else if(dir.equalsIgnoreCase("DIR_UD")) {
			if(mMaxHeight < ((ActionGroup)v).getActionHeight()) {
				mMaxHeight = ((ActionGroup)v).getActionHeight();
			}
		}		
		
		mGroupChild.add(v);
	}
	
	/**
	 * Walks nested view groups depth first and collects the slide views found among them;
	 * isSubChild is only passed down.
	 */
	public void setChildView(View v, boolean isSubChild) {
		if(!(v instanceof ViewGroup)) {			
			return;
		}
		
		int count = ((ViewGroup)v).getChildCount();
		
		for(int i=0;i<count;i++) {
			if(((ViewGroup)v).getChildAt(i) instanceof ViewGroup) {
				setChildView(((ViewGroup)v).getChildAt(i), isSubChild);
			} else {
				View compView = ((ViewGroup)v).getChildAt(i);
				// A leaf is collected only when its direct parent is an ActionPresetSlideGroup,
				// and the maxima are not updated for it.
				if(v instanceof ActionPresetSlideGroup) {
					if(compView instanceof ActionSlidePagingGroupChild || compView instanceof ActionHorizontalScrollOneImage || compView instanceof ActionNewScroll) {
						mGroupChild.add((SlideGroup)compView);
					}
				}
			}
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		float distance;

		if(isVertical == true) {
			// The raw coordinate along the group's axis is used, so a DIR_UD slide in a horizontal
			// group receives the x coordinate scaled by its height ratio.
			distance = event.getY();
		} else {
			distance = event.getX();
		}
		
		Log.e("ActionPresetSlideGroup", "KDS3393 onTouchEvent ------------------");
		// forward the touch to every slide, scaled to its size
		for(SlideGroup v : mGroupChild) {
			String dir = v.getDir();
			
			if(dir.equalsIgnoreCase("DIR_LR")) {
				int slideWidth = ((ActionGroup)v).getActionWidth();
				// The slide size is capped at the display size before scaling; e.g. with mMaxWidth
				// 2048, a slide 1024 wide on a 1280-wide display gives a scale of 0.5, so a touch
				// at x 600 is forwarded as 300.
				if(slideWidth > Size.DisplayWidth) {
					slideWidth = Size.DisplayWidth;
				}
				float per = slideWidth / (float)mMaxWidth;
				float x = distance * per;
				
				Log.e("ActionPresetSlideGroup", "KDS3393 x = " + x + " scale = " + per + " width = " + slideWidth + " mMaxWidth = " + mMaxWidth);
				v.forceTouch(event, x, 0.0f);
			} else if(dir.equalsIgnoreCase("DIR_UD")) {
				int slideHeight = ((ActionGroup)v).getActionHeight();
				if(slideHeight > Size.DisplayHeight) {
					slideHeight = Size.DisplayHeight;
				}
				
				float per1 = slideHeight / (float)mMaxHeight;
				float y = distance * per1;
				Log.e("ActionPresetSlideGroup", "KDS3393 y = " + y + " scale = " + per1 + " height = " + slideHeight);
				v.forceTouch(event, 0.0f, y);
			}

		}
		
		// a down followed directly by an up toggles the navigator; any other event cancels the click
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			isClick = true;
		} else if (action == MotionEvent.ACTION_UP) {
			// UP does not clear the flag, but the next DOWN sets it again anyway.
			if (isClick) {
				getContext().sendBroadcast(new Intent().setAction("ACTION_MAG_SHOW_HIDE_NAVIGATOR"));
			}
			
		} else {
			isClick = false;
		}
		
		// Returning true claims the whole gesture, so the following MOVE and UP events arrive here
		// as well.
		return true;
	}
}
