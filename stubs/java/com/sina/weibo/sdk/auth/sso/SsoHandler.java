package com.sina.weibo.sdk.auth.sso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Stand-in for the Sina Weibo SDK's single sign-on (not available here), written from the app's callers. It
 * answers as the Weibo client would after the user agreed: the listener gets a token for the stand-in Weibo
 * account ({@link #UID}) and the app key asked about. Every sign-in asked for is kept in {@link #ASKED}.
 */
public class SsoHandler {
	/** Every sign-in asked for, oldest first. */
	public static final List<WeiboAuth> ASKED = Collections.synchronizedList(new ArrayList<WeiboAuth>());
	/** The stand-in Weibo account that signs in. */
	public static final String UID = "5500000001";
	/** Token lifetime in seconds. */
	static final long EXPIRES_IN = 30L * 24 * 3600;

	private final Activity activity;
	private final WeiboAuth auth;

	public SsoHandler(Activity activity, WeiboAuth auth) {
		this.activity = activity;
		this.auth = auth;
	}

	/**
	 * Always completes without showing anything; the SDK opens the Weibo client or a web sign-in.
	 */
	public void authorize(final WeiboAuthListener listener) {
		ASKED.add(auth);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Bundle values = new Bundle();
				values.putString("uid", UID);
				values.putString("access_token", "wb." + auth.getAppKey() + "." + UID);
				values.putString("expires_in", String.valueOf(EXPIRES_IN));
				listener.onComplete(values);
			}
		});
	}

	/** The answer came straight to the listener, so there is nothing to take from an activity result. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
