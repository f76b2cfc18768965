package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK (not available here): what every request to WeChat has. Written from the app's
 * callers.
 */
public abstract class BaseReq {
	public String transaction;
}
