package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Xiaomi push SDK (not available here): a pushed message (content, 1 = pass-through or 0 =
 * notification, extras). Written from the app's callers.
 */
public class MiPushMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String content;
	private final int passThrough;
	private final HashMap<String, String> extra;

	public MiPushMessage(String content, int passThrough, Map<String, String> extra) {
		this.content = content;
		this.passThrough = passThrough;
		this.extra = extra == null ? new HashMap<String, String>() : new HashMap<String, String>(extra);
	}

	public String getContent() {
		return content;
	}

	public int getPassThrough() {
		return passThrough;
	}

	public Map<String, String> getExtra() {
		return extra;
	}

	@Override
	public String toString() {
		return "MiPushMessage{content=" + content + ", passThrough=" + passThrough + ", extra=" + extra + "}";
	}
}
