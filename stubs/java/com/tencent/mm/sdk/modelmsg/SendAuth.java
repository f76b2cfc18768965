package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK (not available here): a sign-in request (scope, state) and its answer (a code to
 * trade for a token). Written from the app's callers.
 */
public class SendAuth {
	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public String toString() {
			return "auth " + scope + " " + state;
		}
	}

	public static class Resp extends BaseResp {
		public String code;
		public String state;
	}
}
