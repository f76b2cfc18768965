package com.sina.weibo.sdk.exception;

/**
 * Stand-in for the Sina Weibo SDK (not available here): an auth or share failure. Written from the app's callers.
 */
public class WeiboException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
