package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo share SDK (not available here): what the two share requests have in common. Written
 * from the app's callers.
 */
public abstract class BaseRequest {
	public String transaction;
}
