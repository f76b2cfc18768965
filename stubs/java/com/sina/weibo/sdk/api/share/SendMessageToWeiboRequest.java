package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

/**
 * Stand-in for the Sina Weibo share SDK (not available here): a request to post one object. Written from the app's
 * callers.
 */
public class SendMessageToWeiboRequest extends BaseRequest {
	public WeiboMessage message;

	@Override
	public String toString() {
		return "weibo " + transaction + " " + message;
	}
}
