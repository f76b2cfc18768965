/*
 * Checks whether the QQ browser package is installed and starts it with a view intent for a url.
 */
package viva.reader.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Opens a url in the QQ browser (package com.tencent.mtt), as OpenUCbRowerUtil does for the UC
 * browser.
 */
public class OpenQQMttLoader {
	public static final String QQ_BROWSER_PACKAGE = "com.tencent.mtt";

	/**
	 * The package counts as installed when PackageManager can find it; NameNotFoundException maps
	 * to false.
	 */
	public static boolean isBrowserInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(QQ_BROWSER_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void loadUrl(Context context, String url, String activityName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// A given activity name targets that exact component; otherwise only the package is fixed
		// and the system picks its activity.
		if (activityName != null) {
			intent.setComponent(new ComponentName(QQ_BROWSER_PACKAGE, activityName));
		} else {
			intent.setPackage(QQ_BROWSER_PACKAGE);
		}
		// NEW_TASK lets a non-Activity context start the browser; a failed start is only logged.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Log.w("OpenQQMttLoader", e);
		}
	}
}
