/*
 * Registers one repeating daily broadcast to AlarmReceiver at ODP_HOUR:00 local time, replacing
 * any alarm set before.
 */
package viva.reader.app;

import java.util.Calendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import viva.reader.receiver.AlarmReceiver;
import viva.reader.util.Log;

/**
 * Arms the daily ODP alarm: at 19:00 every day AlarmReceiver starts OdpService, which fetches the
 * hot articles and shows them as notifications.
 */
public class ODPManager {
	private static final String TAG = ODPManager.class.getSimpleName();
	public static final int ODP_HOUR = 19;

	public static void initODPClock(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		// Request code 0 and an equal intent yield the same PendingIntent on every call, which
		// lets cancel below remove an alarm armed earlier.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, ODP_HOUR);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// If today's 19:00 has passed, for example at 20:15, the first trigger moves to 19:00
		// tomorrow; at 18:30 it stays today.
		if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		alarmManager.cancel(pendingIntent);
		// RTC does not wake the device, so a trigger during sleep is delivered at the next wake;
		// repeats follow every INTERVAL_DAY after the first.
		alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
		Log.d(TAG, "odp clock at " + calendar.getTime());
	}
}
