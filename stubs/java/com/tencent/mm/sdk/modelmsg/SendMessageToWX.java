package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK (not available here): a share to a chat or to the timeline, and its answer. Written
 * from the app's callers.
 */
public class SendMessageToWX {
	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public String toString() {
			return (scene == WXSceneTimeline ? "timeline " : "session ") + message;
		}
	}

	public static class Resp extends BaseResp {
	}
}
