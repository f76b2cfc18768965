package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Sina Weibo share SDK (not available here): a post with one text or image object. Written from
 * the app's callers.
 */
public class WeiboMessage {
	public BaseMediaObject mediaObject;

	@Override
	public String toString() {
		return String.valueOf(mediaObject);
	}
}
