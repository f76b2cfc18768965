package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * Stand-in for the Sina Weibo share SDK (not available here): a request to post a text with a picture. Written
 * from the app's callers.
 */
public class SendMultiMessageToWeiboRequest extends BaseRequest {
	public WeiboMultiMessage multiMessage;

	@Override
	public String toString() {
		return "weibo " + transaction + " " + multiMessage;
	}
}
