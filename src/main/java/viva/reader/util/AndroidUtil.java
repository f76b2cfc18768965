package viva.reader.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class AndroidUtil {

	public static void hideSoftInput(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Does nothing when the service or the field is missing.
		if (imm != null && editText != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * True on a mobile network whose APN is "cmwap" (requests then go through the 10.0.0.172
	 * proxy, see NetHelper).
	 */
	public static boolean isNetworkConnectedByCmwap(Context context) {
		// Only a mobile connection is checked for an APN. Other networks return false before the
		// APN is read.
		if (!"mobile".equals(NetHelper.getNetType(context))) {
			return false;
		}
		return "cmwap".equalsIgnoreCase(NetHelper.getAPN());
	}
}
