/*
 * Log.e and Log.v wrappers gated by SHOW_TEST_LOG, off by default, while exceptions are always
 * logged with their full stack trace.
 */
package com.telsazo.utils.debug;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MSLog {
	
	public static boolean SHOW_TEST_LOG = false;
	
	public static void e(String tag, String log) {
		if(SHOW_TEST_LOG == true) {
			Log.e(tag, log);
		}
	}
	
	public static void v(String tag, String log) {
		if(SHOW_TEST_LOG == true) {
			Log.v(tag, log);
		}
	}
	
	public static  void e(String tag, Exception e) {
		Log.e(tag, "catch Error");
        // The stack trace is printed into a string so it goes to Logcat under the caller's tag.
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        String exceptionAsString = sw.toString();
        Log.e(tag, exceptionAsString);
	}
}
