package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ SDK (not available here): the app's side of a login, share or query; onComplete
 * gets a JSONObject. Written from the app's callers.
 */
public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
