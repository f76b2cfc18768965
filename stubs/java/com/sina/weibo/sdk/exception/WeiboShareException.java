package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Sina Weibo SDK (not available here): a share environment failure. Written from the app's
 * callers.
 */
public class WeiboShareException extends WeiboException {
	private static final long serialVersionUID = 1L;

	public WeiboShareException(String message) {
		super(message);
	}
}
