package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Sina Weibo share SDK (not available here): the text of a post. Written from the app's callers.
 */
public class TextObject extends BaseMediaObject {
	public String text;

	@Override
	public String toString() {
		return "text:" + text;
	}
}
