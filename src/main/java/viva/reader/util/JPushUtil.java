package viva.reader.util;

import java.util.regex.Pattern;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks used around the push SDK: empty strings, the tag/alias format it accepts, the network.
 */
public class JPushUtil {
	// letters, digits, _, @, !, #, $, &, *, +, =, ., | and Chinese characters
	private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_!@#$&*+=.|]+$");

	public static boolean isEmpty(String s) {
		// A whitespace-only string counts as empty.
		return s == null || s.trim().length() == 0;
	}

	public static boolean isValidTagAndAlias(String s) {
		// "news_01" passes. "news 01" fails, because a space anywhere breaks the pattern.
		return !isEmpty(s) && TAG_ALIAS.matcher(s).matches();
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn == null ? null : conn.getActiveNetworkInfo();
		// No connectivity service or no active network gives false.
		return info != null && info.isConnected();
	}
}
