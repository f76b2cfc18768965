package viva.reader.app;

import android.os.Handler;

/**
 * The Handler on the pingback thread's looper (a pingback.PingBackThread as callback); set by the
 * screen that starts the thread, used by the grids to report their events.
 */
public class PingBackConfig {
	/**
	 * This field is null until a screen sets it, so check it before posting.
	 */
	public static Handler mPingBackHandler;
}
