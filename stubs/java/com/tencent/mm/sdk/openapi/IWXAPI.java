package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK (not available here): the interface the app calls; the working copy is
 * {@link WXAPIFactory}'s. Written from the app's callers.
 */
public interface IWXAPI {
	boolean registerApp(String appId);

	void unregisterApp();

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	int getWXAppSupportAPI();

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
