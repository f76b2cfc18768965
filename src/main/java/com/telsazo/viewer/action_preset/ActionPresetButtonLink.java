/*
 * Animatable preset that adds no behaviour of its own, so the animation setters still reach its
 * last child.
 */
package com.telsazo.viewer.action_preset;

import android.content.Context;
import android.view.View;

public class ActionPresetButtonLink extends ActionPresetAnimatable {
	private static final String TAG = "ActionPresetButtonLink";

	public ActionPresetButtonLink(Context context) {
		super(context);
	}

	public void addView(View view) {
		super.addView(view);
	}
}
