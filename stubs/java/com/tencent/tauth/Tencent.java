package com.tencent.tauth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.open.utils.ThreadManager;

/**
 * Stand-in for the Tencent QQ SDK's entry class (not available here), written from the app's callers. It answers
 * as QQ would after the user agreed, on the main thread: a login gives the listener an open id and a token for the
 * stand-in QQ account of the app id asked about; a share to QQ or Qzone is reported done. Every login, logout and
 * share is kept in {@link #SENT}.
 */
public class Tencent {
	/** What the app sent: "login &lt;appId&gt; &lt;scope&gt;", "logout &lt;appId&gt;", "qq &lt;params&gt;", "qzone &lt;params&gt;". */
	public static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());
	/** Token lifetime in seconds. */
	static final long EXPIRES_IN = 90L * 24 * 3600;

	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** The stand-in QQ account of an app: its open id. */
	public static String openIdFor(String appId) {
		return "QQ" + appId + "0001";
	}

	public QQToken getQQToken() {
		return token;
	}

	public String getOpenId() {
		return token.getOpenId();
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public boolean isReady() {
		return isSessionValid() && getOpenId() != null;
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		SENT.add("login " + token.getAppId() + " " + scope);
		final String openId = openIdFor(token.getAppId());
		final String accessToken = "qq." + token.getAppId() + "." + openId;
		// Unlike the SDK, no QQ screen opens; the login succeeds on the main thread with a fixed
		// account.
		ThreadManager.getMainHandler().post(new Runnable() {
			public void run() {
				setOpenId(openId);
				setAccessToken(accessToken, String.valueOf(EXPIRES_IN));
				JSONObject answer = new JSONObject();
				try {
					answer.put("ret", 0);
					answer.put("openid", openId);
					answer.put("access_token", accessToken);
					answer.put("expires_in", EXPIRES_IN);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				listener.onComplete(answer);
			}
		});
		return 0;
	}

	public void logout(Context context) {
		SENT.add("logout " + token.getAppId());
		token.setOpenId(null);
		token.setAccessToken(null, "0");
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		SENT.add("qq " + params);
		done(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		SENT.add("qzone " + params);
		done(listener);
	}

	/** Answers come straight to the listener given with each call, so no activity result carries one. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	static void done(final IUiListener listener) {
		// Shares launch nothing, unlike the SDK, which opens QQ; every share is reported done.
		ThreadManager.getMainHandler().post(new Runnable() {
			public void run() {
				JSONObject answer = new JSONObject();
				try {
					answer.put("ret", 0);
					answer.put("msg", "ok");
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				listener.onComplete(answer);
			}
		});
	}
}
