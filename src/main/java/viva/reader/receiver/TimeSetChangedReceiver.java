/*
 * Re-runs ODPManager.initODPClock on each broadcast this receiver gets, then writes a "time set
 * changed" entry to the odp log.
 */
package viva.reader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import viva.reader.app.ODPManager;
import viva.reader.util.FileUtil;

public class TimeSetChangedReceiver extends BroadcastReceiver {
	private static final String TAG = TimeSetChangedReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		ODPManager.initODPClock(context);
		FileUtil.instance().writeOdpLog(TAG, "time set changed");
	}

}
