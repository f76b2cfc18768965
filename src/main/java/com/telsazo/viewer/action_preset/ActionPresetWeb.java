/*
 * Animatable preset for web content whose selection defers entirely to the inherited behaviour.
 */
package com.telsazo.viewer.action_preset;

import android.content.Context;

public class ActionPresetWeb extends ActionPresetAnimatable {

	public ActionPresetWeb(Context context) {
		super(context);		
	}
	
	public void onSelect() {
		super.onSelect();
	}

}
