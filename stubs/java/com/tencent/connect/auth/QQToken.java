package com.tencent.connect.auth;

import android.text.TextUtils;

/**
 * Stand-in for the Tencent QQ SDK (not available here): the session (app id, open id, access token, expiry in ms)
 * that a Tencent instance hands to the user-info and Tencent Weibo calls. Written from the app's callers.
 */
public class QQToken {
	String appId;
	String openId;
	String accessToken;
	long expiresTime;

	public QQToken(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/** expiresIn: seconds from now, as a number in a string. */
	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		long seconds = 0;
		try {
			seconds = Long.parseLong(expiresIn);
		} catch (NumberFormatException e) {
			seconds = 0;
		}
		this.expiresTime = System.currentTimeMillis() + seconds * 1000;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(accessToken) && expiresTime > System.currentTimeMillis();
	}
}
