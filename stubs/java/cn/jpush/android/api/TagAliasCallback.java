package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for the JPush SDK (not available here): the answer to setting tags; code 0 is success. Written from the
 * app's callers.
 */
public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
