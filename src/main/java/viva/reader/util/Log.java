package viva.reader.util;

/**
 * The app's log calls; the same as VivaLog (which it extends), plus the forms the callers use
 * that VivaLog lacks.
 */
public class Log extends VivaLog {

	public static int i(String tag, String msg) {
		// Info messages are logged at debug level.
		return d(tag, msg);
	}

	public static int d(String tag, Throwable tr) {
		// The message is taken from the throwable. A null throwable passes null for both.
		return d(tag, tr == null ? null : tr.getMessage(), tr);
	}

	public static int w(String tag, Throwable tr) {
		return w(tag, tr == null ? null : tr.getMessage(), tr);
	}

	public static int e(String tag, CharSequence msg) {
		return e(tag, msg == null ? null : msg.toString());
	}
}
