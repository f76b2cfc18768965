package com.tencent.open.t;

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
 * Stand-in for the Tencent QQ SDK's Tencent Weibo poster (not available here), written from the app's callers. A
 * post made with a valid session is reported done ("msg":"ok") on the main thread; without one, an error. Every
 * post is kept in {@link #SENT}.
 */
public class Weibo {
	public static final List<String> SENT = Collections.synchronizedList(new ArrayList<String>());

	private final QQToken token;

	public Weibo(Context context, QQToken token) {
		this.token = token;
	}

	public void sendText(String content, IUiListener listener) {
		post(content, listener);
	}

	public void sendPicText(String content, String picPath, IUiListener listener) {
		post(content + " [" + picPath + "]", listener);
	}

	private void post(String what, final IUiListener listener) {
		SENT.add(token.getOpenId() + " " + what);
		final boolean valid = token.isSessionValid();
		// Unlike the SDK, nothing goes over the network; a valid session always gets ret 0.
		ThreadManager.getMainHandler().post(new Runnable() {
			public void run() {
				if (!valid) {
					listener.onError(new UiError());
					return;
				}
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
