/*
 * Single-method callback interface that passes one int action ID to its implementer.
 */
package com.telsazo.viewer.listener;

public interface OnActionScrapListener {		
	public void onActionScrapButtonCheck(int actionID);	
}
