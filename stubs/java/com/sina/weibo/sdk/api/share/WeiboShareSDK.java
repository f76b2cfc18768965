package com.sina.weibo.sdk.api.share;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Sina Weibo share SDK (not available here), written from the app's callers. It answers as the
 * Weibo client would after the user posted: the client counts as installed and current, every request is kept in
 * {@link #SENT}, and the sending activity gets the answer "done" back through onNewIntent, as the client returns
 * to it.
 */
public class WeiboShareSDK {
	/** Every share request sent, oldest first. */
	public static final List<BaseRequest> SENT = Collections.synchronizedList(new ArrayList<BaseRequest>());

	static final String EXTRA_ERRCODE = "_weibo_resp_errcode";
	static final String EXTRA_TRANSACTION = "_weibo_transaction";
	static final int SUPPORT_API = 10355;

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new Api(context, appKey);
	}

	static class Api implements IWeiboShareAPI {
		private final Context context;
		private final String appKey;

		Api(Context context, String appKey) {
			this.context = context;
			this.appKey = appKey;
		}

		/**
		 * Always true here, whatever is installed; the SDK checks the device.
		 */
		public boolean isWeiboAppInstalled() {
			return true;
		}

		/**
		 * Never throws here; the SDK reports a missing or old client.
		 */
		public boolean checkEnvironment(boolean showDownloadDialog) {
			return true;
		}

		public boolean registerApp() {
			return appKey != null;
		}

		public boolean isWeiboAppSupportAPI() {
			return true;
		}

		public int getWeiboAppSupportAPI() {
			return SUPPORT_API;
		}

		public boolean sendRequest(final BaseRequest request) {
			SENT.add(request);
			if (context instanceof Activity) {
				final Activity sender = (Activity) context;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (!sender.isFinishing()) {
							Intent answer = new Intent(sender, sender.getClass());
							answer.putExtra(EXTRA_ERRCODE, 0);
							answer.putExtra(EXTRA_TRANSACTION, request.transaction);
							new Instrumentation().callActivityOnNewIntent(sender, answer);
						}
					}
				});
			}
			return true;
		}

		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
				return false;
			}
			BaseResponse response = new BaseResponse();
			response.errCode = intent.getIntExtra(EXTRA_ERRCODE, 2);
			response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
			handler.onResponse(response);
			return true;
		}
	}
}
