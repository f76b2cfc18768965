package com.tencent.connect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Stand-in for the Tencent QQ SDK's user-info query (not available here), written from the app's callers. For a
 * valid session it gives the listener, on the main thread, the nickname and avatar of the stand-in QQ account the
 * session belongs to; without one, an error. Every query (the open id asked about) is kept in {@link #ASKED}.
 */
public class UserInfo {
	public static final List<String> ASKED = Collections.synchronizedList(new ArrayList<String>());

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	/**
	 * Answers locally, never over the network, unlike the SDK, which asks Tencent's server for the
	 * profile.
	 */
	public void getUserInfo(final IUiListener listener) {
		final String openId = token.getOpenId();
		ASKED.add(String.valueOf(openId));
		final boolean valid = token.isSessionValid() && openId != null;
		ThreadManager.getMainHandler().post(new Runnable() {
			public void run() {
				if (!valid) {
					listener.onError(new UiError());
					return;
				}
				JSONObject answer = new JSONObject();
				try {
					answer.put("ret", 0);
					answer.put("nickname", "QQ用户" + openId.substring(Math.max(0, openId.length() - 4)));
					answer.put("figureurl", "http://qzapp.qlogo.example/" + openId + "/30");
					answer.put("figureurl_qq_2", "http://q.qlogo.example/" + openId + "/100");
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				listener.onComplete(answer);
			}
		});
	}
}
