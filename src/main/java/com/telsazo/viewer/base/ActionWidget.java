/*
 * An abstract ActionDefault subclass whose subclasses must implement progressAnimation.
 */
package com.telsazo.viewer.base;

import android.content.Context;

public abstract class ActionWidget extends ActionDefault {
	
	public ActionWidget(Context context) {
		super(context);
	}

	protected abstract void progressAnimation();
}
