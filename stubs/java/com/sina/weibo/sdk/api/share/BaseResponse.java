package com.sina.weibo.sdk.api.share;

/**
 * Stand-in for the Sina Weibo share SDK (not available here): the answer to a share request; errCode 0 done,
 * 1 cancelled, 2 failed (the codes the app tells apart). Written from the app's callers.
 */
public class BaseResponse {
	public int errCode;
	public String transaction;
}
