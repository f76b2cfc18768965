/*
 * Groups sibling hotspots so that opening one closes the rest. A hotspot passed to addView is
 * registered and given this object as its parent. Any other view, and any show or hide animation,
 * goes to the most recently added child. On selection, with more than one hotspot the one indexed
 * 0 starts open and the rest start closed; a single hotspot starts closed.
 */
package com.telsazo.viewer.action_hotspot;

import android.content.Context;
import android.view.View;

import com.telsazo.utils.Size;
import com.telsazo.utils.Utils;
import com.telsazo.utils.makeaction.PageMaker;
import com.telsazo.viewer.action_animation.ActionAnimation;
import com.telsazo.viewer.action_preset.ActionPresetAnimatable;

import java.util.ArrayList;

public class ActionPresetNewHotspot2 extends ActionPresetAnimatable {
	private static final String TAG = "ActionPresetNewHotspot2";
	/**
	 * Kept in add order, and hideOtherHotspot compares positions here with the clicked hotspot's
	 * index, so hotspot indices must follow the add order.
	 */
	ArrayList<ActionPresetNewHotspot> mHotspotList = new ArrayList<ActionPresetNewHotspot>();
	public int mAnswer = -1;
	public int mType = PageMaker.TYPE_NORMAL;

	public ActionPresetNewHotspot2(Context context, int type) {
		super(context);
		this.mType = type;
	}

	public void addHotspot(ActionPresetNewHotspot button) {
		mHotspotList.add(button);
	}

	@Override
	public void addAttribute(String name, String value) {
		super.addAttribute(name, value);
		
		if (name.equalsIgnoreCase("correctAnswerIndex")) {
			// 0 is passed as the fallback when the value cannot be parsed.
			mAnswer = Utils.parseInt(value, 0);
		} 		
	}

	@Override
	public void addView(View view) {
		if (view instanceof ActionPresetNewHotspot) {
			addHotspot((ActionPresetNewHotspot) view);
			((ActionPresetNewHotspot) view).setParentHotspot2(this);
			super.addView(view);
		} else {
			((ActionPresetNewHotspot) getChildAt(getChildCount() - 1))
					.addView(view);
		}
	}

	public void closeParent() {
		for (int loop = 0; loop < mHotspotList.size(); loop++) {
			mHotspotList.get(loop).closeParent();
		}
	}

	public void hideOtherHotspot(int index) {
		for (int loop = 0; loop < mHotspotList.size(); loop++) {
			if (loop != index)
				mHotspotList.get(loop).viewHideHotspot();
			}
	}
	
	public void hideAllHotspot() {
		for (int loop = 0; loop < mHotspotList.size(); loop++) {
			mHotspotList.get(loop).viewHideHotspot();
			}
	}

	@Override
	public void setActionAnimation(ActionAnimation mActionAnimation) {
		((ActionPresetAnimatable) getChildAt(getChildCount() - 1))
				.setActionAnimation(mActionAnimation);
	}
	
	@Override
	public void setHideAnimation(ActionAnimation Animation) {
		((ActionPresetAnimatable) getChildAt(getChildCount() - 1)).setHideAnimation(Animation);
	}

	@Override
	public void onReady() {
		super.onReady();
	}
	
	public float getChildWidth() {
		if (mHotspotList.size() > 0)
			return mHotspotList.get(0).getButton().getActionX();
		return 0;
	}
	
	public void setInSlide(int index, Size size) {
		// Selects every hotspot without the initial open and closed setup that onSelect does.
		for (ActionPresetNewHotspot child : mHotspotList) {			
			child.onSelect();			
		}
	}
	
	@Override
	public void onSelect() {
		int count = mHotspotList.size();
		for (ActionPresetNewHotspot child : mHotspotList) {
			// With hotspots indexed 0, 1 and 2, hotspot 0 opens and 1 and 2 close. With one
			// hotspot, even index 0 closes, since count is 1.
			if (count > 1 && child.getHotspotIndex() == 0){
				child.viewShowHideHotspot(true, true);	
			} else {
				child.viewShowHideHotspot(false, true);
			}
			child.onSelect();			
		}		
	}
	
	@Override
	public void onDestroy() {
		// Children are destroyed before this group's own teardown in super.onDestroy.
		for (ActionPresetNewHotspot child : mHotspotList) {
			child.onDestroy();
		}
		
		super.onDestroy();
	}
}
