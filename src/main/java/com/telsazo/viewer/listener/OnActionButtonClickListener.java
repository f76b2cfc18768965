/*
 * Single-method callback interface that hands an ActionGroup to its implementer's onClick.
 */
package com.telsazo.viewer.listener;

import com.telsazo.viewer.base.ActionGroup;

public interface OnActionButtonClickListener {
	public void onClick(ActionGroup action);
}
