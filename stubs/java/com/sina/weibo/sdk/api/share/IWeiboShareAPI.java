package com.sina.weibo.sdk.api.share;

import android.content.Intent;

import com.sina.weibo.sdk.exception.WeiboShareException;

/**
 * Stand-in for the Sina Weibo share SDK (not available here): the share interface the app calls. Written from the
 * app's callers; the working copy is {@link WeiboShareSDK}'s.
 */
public interface IWeiboShareAPI {
	boolean isWeiboAppInstalled();

	boolean checkEnvironment(boolean showDownloadDialog) throws WeiboShareException;

	boolean registerApp();

	boolean isWeiboAppSupportAPI();

	int getWeiboAppSupportAPI();

	boolean sendRequest(BaseRequest request);

	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
