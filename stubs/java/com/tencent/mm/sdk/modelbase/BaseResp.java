package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK (not available here): what every answer from WeChat has. Written from the app's
 * callers.
 */
public abstract class BaseResp {
	public int errCode;
	public String transaction;

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}
}
