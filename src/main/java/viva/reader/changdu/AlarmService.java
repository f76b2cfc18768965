/*
 * Keeps a background service running while a daily reminder time is stored in preferences. It
 * posts an ongoing notification showing that time and schedules a repeating wake-up alarm that
 * broadcasts viva.reader.changdu.time. The receiver for that broadcast opens AlarmActivity only
 * when the app's task is not on top. checkStart and checkStop are the entry points that
 * ChangduActivity calls. START_STICKY asks the system to recreate the service if it is killed. A
 * viva.reader.changdu.startforeground broadcast re-posts the notification after a 100 ms delay.
 */
package viva.reader.changdu;

import static viva.reader.base.Constant.CHANGDU_SETTIME;
import static viva.reader.base.Constant.CHANGDU_SETTIME_HOUR;
import static viva.reader.base.Constant.CHANGDU_SETTIME_MINITE;
import static viva.reader.base.Constant.set_xml;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;
import java.util.List;

import viva.jcwb.R;

public class AlarmService extends Service {

	/**
	 * Action set on the notification's intent. ChangduActivity compares its own intent action with
	 * it to tell whether it was opened from the notification.
	 */
	public static String changDu = "viva_to_changdu";
	private PendingIntent mPendingIntent;
	/**
	 * Both receivers are registered in onCreate and unregistered in onDestroy, so the same
	 * instances must be used for both calls.
	 */
	private ChangduBroadcastReceiver mChangduBroadcastReceiver = new ChangduBroadcastReceiver();
	private IconShowReceiver mIconShowReceiver = new IconShowReceiver();
	private Handler mHandler = new Handler();
	private boolean mIsStartForeground = false;
	/**
	 * Kept in a field so IconShowReceiver can remove a pending post before posting again.
	 */
	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			startForeground();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter mIntentFilter = new IntentFilter("viva.reader.changdu.time");
		registerReceiver(mChangduBroadcastReceiver, mIntentFilter);

		IntentFilter mIntentFilter1 = new IntentFilter("viva.reader.changdu.startforeground");
		registerReceiver(mIconShowReceiver, mIntentFilter1);
	}

	@Override
	public void onDestroy() {
		mIsStartForeground = false;
		stopForeground(true);

		unregisterReceiver(mChangduBroadcastReceiver);
		unregisterReceiver(mIconShowReceiver);
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * Schedules the next occurrence of the stored hour and minute: today if it is still ahead,
	 * otherwise tomorrow. The alarm then repeats every 3600 * 24 * 1000 = 86,400,000 ms, which is
	 * one day.
	 */
	private void setAlarm() {
		SharedPreferences mSharedPreferences = getSharedPreferences(set_xml, MODE_PRIVATE);
		boolean isTimeSet = mSharedPreferences.getBoolean(CHANGDU_SETTIME, false);
		if (isTimeSet) {
			int sethourOfDay = mSharedPreferences.getInt(CHANGDU_SETTIME_HOUR, -1);
			int setminute = mSharedPreferences.getInt(CHANGDU_SETTIME_MINITE, -1);
			Calendar calendar = Calendar.getInstance();
			int curHourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
			int curMinute = calendar.get(Calendar.MINUTE);

			// Example with 21:00 stored: at 21:30 the hours match and 30 >= 0, so a day is added
			// and the alarm first fires tomorrow at 21:00. At 20:10 no day is added and it fires
			// today at 21:00.
			if (curHourOfDay > sethourOfDay) {
				calendar.add(Calendar.DATE, 1);
			} else if (curHourOfDay == sethourOfDay) {
				if (curMinute >= setminute) {
					calendar.add(Calendar.DATE, 1);
				}
			}

			// The date shift happens before the fields are set, so adding a day keeps the chosen
			// hour and minute.
			calendar.set(Calendar.HOUR_OF_DAY, sethourOfDay);//设置当前时间的小时
			calendar.set(Calendar.MINUTE, setminute);//设置当前分
			calendar.set(Calendar.SECOND, 0);//设置当前时间的秒

			long starttime = calendar.getTimeInMillis();//得到设置时间的毫秒时
			AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
			// Cancels the alarm this instance set earlier, so a changed time replaces the old
			// alarm.
			if (mPendingIntent != null) {
				am.cancel(mPendingIntent);
			}
			Intent intentchangdu = new Intent("viva.reader.changdu.time");
			mPendingIntent = PendingIntent.getBroadcast(this, 0, intentchangdu, 0);
			am.setRepeating(AlarmManager.RTC_WAKEUP, starttime, 3600L * 24 * 1000, mPendingIntent);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// startForeground and setAlarm each re-check this flag. This outer check skips both calls
		// when no time is stored.
		boolean isTimeSet = getSharedPreferences(set_xml, MODE_PRIVATE).getBoolean(CHANGDU_SETTIME, false);
		if (isTimeSet) {
			startForeground();

			setAlarm();
		}

		return Service.START_STICKY;//事后再次启动，确保service一直在后台，就算被剔除了，也再起来
	}

	/**
	 * Posts notification id 1, the same id that ChangduActivity cancels when the reminder is
	 * turned off. Hours and minutes under 10 get a leading zero, so 7 and 5 become "07" and "05".
	 */
	private void startForeground() {
		Log.d("AlarmService", "checkStart()");
		mIsStartForeground = true;

		SharedPreferences mSharedPreferences = getSharedPreferences(set_xml, MODE_PRIVATE);
		boolean isTimeSet = mSharedPreferences.getBoolean(CHANGDU_SETTIME, false);
		if (isTimeSet) {
			int sethourOfDay = mSharedPreferences.getInt(CHANGDU_SETTIME_HOUR, -1);
			int setminute = mSharedPreferences.getInt(CHANGDU_SETTIME_MINITE, -1);
			NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.drawable.ic_launcher).setAutoCancel(false);
			builder.setWhen(0);
			builder.setPriority(NotificationCompat.PRIORITY_MAX);
			String titleString = getString(R.string.changdu_notify_title);
			String hourstr = String.valueOf(sethourOfDay);
			String minutestr = String.valueOf(setminute);
			if (sethourOfDay < 10) {
				hourstr = "0" + hourstr;
			}
			if (setminute < 10) {
				minutestr = "0" + setminute;
			}
			String titleContent = getString(R.string.changdu_notify_content, hourstr, minutestr);
			builder.setContentTitle(titleString).setContentText(titleContent);
			Log.d("AlarmService", "go to changdu");
			Intent activityIntent = ChangduActivity.getStartIntent(getApplicationContext());
			activityIntent.setAction(changDu);
			// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent that has the
			// same request code.
			PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), -1, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(pendingIntent);
			Notification notification = builder.build();
			// Assigning flags overwrites whatever flags the builder set, leaving only
			// FLAG_NO_CLEAR, which keeps the entry when the user clears all notifications.
			notification.flags = Notification.FLAG_NO_CLEAR;
			notifyManager.notify(1, notification);
		}
	}

	/**
	 * Starts the service only when the time flag is set and both stored values are above the -1
	 * read defaults, that is, both were actually saved.
	 */
	public static void checkStart(Context context) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(set_xml, MODE_PRIVATE);
		boolean isTimeSet = mSharedPreferences.getBoolean(CHANGDU_SETTIME, false);
		if (isTimeSet) {
			int sethourOfDay = mSharedPreferences.getInt(CHANGDU_SETTIME_HOUR, -1);
			int setminute = mSharedPreferences.getInt(CHANGDU_SETTIME_MINITE, -1);
			if (sethourOfDay > -1 && setminute > -1) {
				Context appcontext = context.getApplicationContext();
				Intent intent = new Intent(appcontext, AlarmService.class);
				appcontext.startService(intent);
			}
		}
	}

	public static void checkStop(Context context) {
		Context appcontext = context.getApplicationContext();
		Intent intent = new Intent(appcontext, AlarmService.class);
		appcontext.stopService(intent);
	}

	private class ChangduBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the top task is checked. If its base activity belongs to this package, the user
			// is already in the app and no alert is shown.
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			String pkName = context.getPackageName();
			List<RunningTaskInfo> tasklist = am.getRunningTasks(2);
			boolean isStart = false;
			if (tasklist != null && tasklist.size() > 0) {
				String runningPackageName = tasklist.get(0).baseActivity.getPackageName();
				if (runningPackageName.equals(pkName)) {
					isStart = true;
				}
			}

			if (!isStart) {
				// The start comes from the service's context rather than an activity, which is why
				// NEW_TASK is required.
				Intent activityintent = new Intent(AlarmService.this, AlarmActivity.class);
				activityintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activityintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(activityintent);
			}
		}

	}

	private class IconShowReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean showicon = intent.getBooleanExtra("showicon", false);
			mIsStartForeground = showicon;
			// Removing before posting means several broadcasts within 100 ms lead to a single
			// startForeground call.
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, 100);
		}

	}

}
