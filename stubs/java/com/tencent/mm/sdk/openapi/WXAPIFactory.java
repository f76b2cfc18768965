package com.tencent.mm.sdk.openapi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Stand-in for the WeChat SDK (not available here), written from the app's callers. It answers as WeChat would
 * after the user agreed: WeChat counts as installed and current; every request is kept in {@link #SENT}; the
 * answer comes back the way WeChat sends it, by starting the app's callback activity
 * {@code <package>.wxapi.WXEntryActivity} with an intent that {@link IWXAPI#handleIntent} turns into an
 * {@code onResp}: a sign-in gives a code for the app id asked about, a share is reported done.
 */
public class WXAPIFactory {
	/** Every request sent, oldest first. */
	public static final List<BaseReq> SENT = Collections.synchronizedList(new ArrayList<BaseReq>());

	static final String EXTRA_KIND = "_wxapi_standin_kind";
	static final String EXTRA_ERRCODE = "_wxapi_standin_errcode";
	static final String EXTRA_TRANSACTION = "_wxapi_standin_transaction";
	static final String EXTRA_CODE = "_wxapi_standin_code";
	static final String EXTRA_STATE = "_wxapi_standin_state";
	/** A WeChat API level that has the timeline. */
	static final int SUPPORT_API = 0x21020001;
	static int codes;

	/**
	 * checkSignature is ignored here; the SDK uses it to decide whether to verify the WeChat
	 * client's signature.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(context.getApplicationContext() != null ? context.getApplicationContext() : context, appId);
	}

	static class Api implements IWXAPI {
		private final Context context;
		private String appId;

		Api(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		public boolean registerApp(String id) {
			appId = id;
			return true;
		}

		public void unregisterApp() {
		}

		/**
		 * Always true here, whatever is installed; the SDK checks the device for WeChat.
		 */
		public boolean isWXAppInstalled() {
			return true;
		}

		public boolean isWXAppSupportAPI() {
			return true;
		}

		public int getWXAppSupportAPI() {
			return SUPPORT_API;
		}

		public boolean sendReq(BaseReq req) {
			SENT.add(req);
			final Intent answer = new Intent();
			answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
			answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			answer.putExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
			answer.putExtra(EXTRA_TRANSACTION, req.transaction);
			if (req instanceof SendAuth.Req) {
				answer.putExtra(EXTRA_KIND, "auth");
				synchronized (WXAPIFactory.class) {
					answer.putExtra(EXTRA_CODE, "wx." + appId + ".code" + (++codes));
				}
				answer.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
			} else {
				answer.putExtra(EXTRA_KIND, "message");
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					context.startActivity(answer);
				}
			});
			return true;
		}

		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_KIND)) {
				return false;
			}
			BaseResp resp;
			if ("auth".equals(intent.getStringExtra(EXTRA_KIND))) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = intent.getStringExtra(EXTRA_CODE);
				auth.state = intent.getStringExtra(EXTRA_STATE);
				resp = auth;
			} else {
				resp = new SendMessageToWX.Resp();
			}
			resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
			resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}
