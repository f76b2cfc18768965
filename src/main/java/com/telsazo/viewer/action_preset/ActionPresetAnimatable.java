/*
 * Base preset that forwards animation settings to its most recently added child. Both setters act
 * only on the last child and do nothing when there are no children.
 */
package com.telsazo.viewer.action_preset;

import android.content.Context;

import com.telsazo.viewer.action_animation.ActionAnimation;
import com.telsazo.viewer.base.ActionAction;
import com.telsazo.viewer.base.ActionDefault;
import com.telsazo.viewer.base.ActionGroup;

public class ActionPresetAnimatable extends ActionAction {

	public ActionPresetAnimatable(Context context) {
		super(context);
	}
	
	public void onSelect() {
		super.onSelect();
	}
	
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void setActionAnimation(ActionAnimation aa) {
		// With no children the index is -1, for which ViewGroup.getChildAt returns null, so the
		// null check skips the call.
		ActionGroup g = (ActionGroup)getChildAt(getChildCount()-1);
		if(g != null)
			g.setActionAnimation(aa);
	}
	
	public void setHideAnimation(ActionAnimation aa) {
		ActionDefault g = (ActionDefault)getChildAt(getChildCount()-1);
		if(g != null)
			g.setHideAnimation(aa);
	}
}
