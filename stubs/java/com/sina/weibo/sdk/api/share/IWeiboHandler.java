package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo share SDK (not available here): the app's side of a share answer. Written from the
 * app's callers.
 */
public interface IWeiboHandler {
	public interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
