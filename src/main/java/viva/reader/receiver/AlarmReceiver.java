/*
 * Handles an alarm broadcast. If the network is up and the "latest_push_date" in default shared
 * preferences falls on a different day from now, it starts OdpService. Each outcome is written to
 * the odp log through FileUtil.
 */
package viva.reader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import viva.reader.network.NetworkUtil;
import viva.reader.service.OdpService;
import viva.reader.util.DateUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.Log;

public class AlarmReceiver extends BroadcastReceiver {
	private static final String TAG = AlarmReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
 		FileUtil.instance().writeOdpLog("odp timer", "odp time arrived");	
 		Log.d(TAG, "odp time arrived-------------------");
		boolean isConnected = NetworkUtil.isNetConnected(context);
		if (isConnected) {
			FileUtil.instance().writeOdpLog("odp timer", "network ok!");
			Log.d(TAG, "network ok!-------------------");
			// Defaults to 0 when no push was ever recorded, so that value never matches today's
			// date and the service is started.
			long latestPushMillis = PreferenceManager.getDefaultSharedPreferences(context).getLong("latest_push_date", 0);
			if (!DateUtil.isSameDate(System.currentTimeMillis(), latestPushMillis)) {
		 		FileUtil.instance().writeOdpLog("odp timer", "lash push not today, trigger service to pull data.");	
		 		Log.d(TAG, "lash push not today, trigger service to pull data.-------------------");
				Intent intentService = new Intent(context, OdpService.class);
				// This receiver only starts the service and never writes latest_push_date itself,
				// so the same-day check relies on that key being updated somewhere else.
				context.startService(intentService);
			} else {
		 		FileUtil.instance().writeOdpLog("odp timer", "today had pushed,do nothing!");
			}
		} else {
			FileUtil.instance().writeOdpLog("odp timer", "network fail!");
		}
		
	}

}
