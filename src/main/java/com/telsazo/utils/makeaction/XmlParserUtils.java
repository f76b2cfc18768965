/*
 * Static helpers around XmlPullParser. next advances the parser, skips a whitespace-only text
 * event, and tolerates a limited number of parse or IO errors through the shared static counter
 * mExceptionCount, which callers reset per file. The attribute getters read a value by name with
 * no namespace and convert it. They log and return a default or -1 when the attribute is missing.
 */
package com.telsazo.utils.makeaction;

import android.util.Log;
import android.view.ViewGroup.LayoutParams;

import com.telsazo.utils.Utils;
import com.telsazo.utils.debug.MSLog;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParserUtils {
	private static final String TAG = "XmlParserUtils";
	
	public static int RELATIVE_WIDTH = LayoutParams.WRAP_CONTENT;
	public static int RELATIVE_HEIGHT = LayoutParams.WRAP_CONTENT;
	public static boolean IS_SLIDE_BLOCK = true;

	/**
	 * Shared by all callers; ThemeParser resets it to 0 before each file.
	 */
	public static int mExceptionCount = 0;
	

	// Returns false only once more than 15 parse errors have occurred
	public static boolean next(XmlPullParser xpp) {
		try {
			xpp.next();
			// Only one whitespace-only text event is skipped, so callers usually land on the next
			// tag.
			if (xpp.getEventType() == XmlPullParser.TEXT) {
				String text = xpp.getText().trim()
						.replace("\n", "").replace("\r", "");
				if(text.length() <= 0) {
					xpp.next();
				}
			}
			int num = xpp.getLineNumber();
			if(num == 870) {
				MSLog.e(TAG, "xpp.getLineNumber() = "+xpp.getLineNumber());
			}
			MSLog.e(TAG, "line = "+xpp.getLineNumber() + " xpp = " + xpp.getName() + " eventType = " + xpp.getEventType());
			return true;
		} catch (XmlPullParserException e) {
			// The count is checked before it is incremented: the first 16 failures raise it from 0
			// to 16 and still return true, and the 17th sees 16 > 15 and returns false.
			if(mExceptionCount > 15) {
				return false;
			}
			mExceptionCount++;
			MSLog.e(TAG, e);
		} catch (IOException e) {
			if(mExceptionCount > 15) {
				return false;
			}
			mExceptionCount++;
			MSLog.e(TAG, e);
		} 
		
		// Reached after a counted failure, so true is returned even though the parser may not have
		// advanced.
		return true;
	}

	public static String getAttrString(XmlPullParser xpp, String key) {
		String val = null;
		try {

			// A null namespace looks the key up without a namespace; XmlPullParser returns null
			// when the attribute is absent.
			val = xpp.getAttributeValue(null, key);

			return val;
		} catch (Exception e) {
			MSLog.e(TAG, e);
		}
		return null;
	}

	/**
	 * The parsed value is returned whenever the attribute is present; defalutValue is used only
	 * when the attribute is missing or an exception occurs.
	 */
	public static int getAttr(XmlPullParser xpp, String key, int defalutValue) {
		try {
			if (getAttrString(xpp, key) != null)
				return Utils.parseInt(getAttrString(xpp, key), 0);
			else
				Log.e(TAG, "key = " + key + " line = " + xpp.getLineNumber());
		} catch (Exception e) {
			MSLog.e(TAG, e);
		}
		return defalutValue;
	}

	/**
	 * Only "YES", in any case, is true; any other present value, e.g. "true", gives false.
	 */
	public static boolean getAttr(XmlPullParser xpp, String key, boolean defalutValue) {
		try {
			if (getAttrString(xpp, key) != null)
				return getAttrString(xpp, key).equalsIgnoreCase("YES");
			else 
				Log.e(TAG, "key = " + key + " line = " + xpp.getLineNumber());

		} catch (Exception e) {
			MSLog.e(TAG, e);
		}
		return defalutValue;
	}

	public static float getAttr(XmlPullParser xpp, String key, float defalutValue) {
		try {
			if (getAttrString(xpp, key) != null)
				return Utils.parseFloat(getAttrString(xpp, key));
			else 
				Log.e(TAG, "key = " + key + " line = " + xpp.getLineNumber());
		} catch (Exception e) {
			MSLog.e(TAG, e);
		}
		return defalutValue;
	}

	/**
	 * Returns -1 when the attribute is missing.
	 */
	public static int getAttrInt(XmlPullParser xpp, String key) {
		try {
			if (getAttrString(xpp, key) != null)
				return Utils.parseInt(getAttrString(xpp, key), 0);
			else 
				Log.e(TAG, "key = " + key + " line = " + xpp.getLineNumber());
		} catch (Exception e) {
			MSLog.e(TAG, e);
		}
		return -1;
	}

	public static long getAttrLong(XmlPullParser xpp, String key) {
		try {
			if (getAttrString(xpp, key) != null)
				return Utils.parseLong(getAttrString(xpp, key));
			else 
				Log.e(TAG, "key = " + key + " line = " + xpp.getLineNumber());
		} catch (Exception e) {
			MSLog.e(TAG, e);
		}
		return -1;
	}

	/**
	 * There is no null check, so a missing attribute throws a NullPointerException to the caller
	 * instead of returning a default.
	 */
	public static boolean getAttrBool(XmlPullParser xpp, String key) {
		return getAttrString(xpp, key).equalsIgnoreCase("YES");
	}
}
