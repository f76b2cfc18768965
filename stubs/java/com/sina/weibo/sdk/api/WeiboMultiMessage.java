package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Sina Weibo share SDK (not available here): a post with a text and a picture. Written from the
 * app's callers.
 */
public class WeiboMultiMessage {
	public BaseMediaObject mediaObject;
	public ImageObject imageObject;

	@Override
	public String toString() {
		return mediaObject + (imageObject == null ? "" : " + " + imageObject);
	}
}
