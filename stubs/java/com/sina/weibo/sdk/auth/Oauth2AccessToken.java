package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Stand-in for the Sina Weibo SDK (not available here): a Weibo access token (token, uid, expiry time in ms).
 * Written from the app's callers.
 */
public class Oauth2AccessToken {
	private String token = "";
	private String uid = "";
	private long expiresTime;

	/** Reads the answer of a sign-in: access_token, uid, expires_in (seconds from now). */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		if (values != null) {
			t.setToken(values.getString("access_token"));
			t.setUid(values.getString("uid"));
			String expiresIn = values.getString("expires_in");
			if (!TextUtils.isEmpty(expiresIn)) {
				t.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
			}
		}
		return t;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && (expiresTime == 0 || expiresTime > System.currentTimeMillis());
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token == null ? "" : token;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid == null ? "" : uid;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
