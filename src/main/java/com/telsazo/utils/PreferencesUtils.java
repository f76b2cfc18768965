/*
 * Static helpers open the shared preferences file through the given Activity in private mode,
 * write one value per call with commit, and read with a fixed default when a key is absent.
 */
package com.telsazo.utils;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * All values live in the single private preferences file "DALTATRA", shared by every caller.
 */
public class PreferencesUtils {
	private static final String TAG = "PreferencesUtils";
	private static final String PREFERENCES_TAG = "DALTATRA";

	public static void setAppPreferences(Activity activity, String key, String value) {
		SharedPreferences shareRef = activity.getSharedPreferences(PREFERENCES_TAG, Activity.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = shareRef.edit();
		prefEditor.putString(key, value);
		// commit writes to storage before returning; its success result is not checked.
		prefEditor.commit();
	}

	public static String getStringAppPreferences(Activity activity, String key) {
		String returnValue = null;

		SharedPreferences shareRef = activity.getSharedPreferences(PREFERENCES_TAG, Activity.MODE_PRIVATE);
		// An absent key returns null here, so callers must handle null.
		returnValue = shareRef.getString(key, null);

		return returnValue;
	}

	public static void setAppPreferences(Activity activity, String key, boolean value) {
		SharedPreferences shareRef = activity.getSharedPreferences(PREFERENCES_TAG, Activity.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = shareRef.edit();
		prefEditor.putBoolean(key, value);
		prefEditor.commit();
	}

	public static void setAppPreferences(Activity activity, String key, int value) {
		SharedPreferences shareRef = activity.getSharedPreferences(PREFERENCES_TAG, Activity.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = shareRef.edit();
		prefEditor.putInt(key, value);
		prefEditor.commit();
	}

	public static boolean getBooleanAppPreferences(Activity activity, String key) {
		boolean returnValue = false;

		SharedPreferences shareRef = activity.getSharedPreferences(PREFERENCES_TAG, Activity.MODE_PRIVATE);
		// An absent key reads as false.
		returnValue = shareRef.getBoolean(key, false);

		return returnValue;
	}

	public static int getIntAppPreferences(Activity activity, String key) {
		int returnValue = -1;

		SharedPreferences shareRef = activity.getSharedPreferences(PREFERENCES_TAG, Activity.MODE_PRIVATE);
		// The -1 default cannot be told apart from a stored -1, so a caller cannot distinguish a
		// missing key from that value.
		returnValue = shareRef.getInt(key, -1);

		return returnValue;
	}

	public static float getFloatAppPreferences(Activity activity, String key) {
		float returnValue = -1;

		SharedPreferences shareRef = activity.getSharedPreferences(PREFERENCES_TAG, Activity.MODE_PRIVATE);
		// getFloat throws ClassCastException when the key holds another type, such as an int
		// stored with setAppPreferences(Activity, String, int).
		returnValue = shareRef.getFloat(key, -1);

		return returnValue;
	}

}
