/*
 * Checks the reading reminder end to end. The first test writes the reminder time into the
 * settings preferences, calls checkStart, then reads the notification and the alarm it left, fires
 * that alarm, and answers the reminder dialog. The second test calls checkStart with no time saved
 * and expects neither a running service nor an alarm.
 */
package viva.reader.changdu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlarmManager;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import viva.reader.activity.ReflashListActivity;
import viva.reader.activity.TabHome;
import viva.reader.base.Constant;
import viva.reader.start.Drive;

/**
 * The reading alarm: with a reminder time set, AlarmService (started through checkStart, as the launcher does)
 * shows the standing notification and arms a daily alarm; when it goes off, AlarmActivity asks the reader to
 * read, and its button leads to the reading list through the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

	@Test
	public void remindsAtTheSetTimeAndOpensTheReadingList() throws Exception {
		Application app = Drive.app();
		// the app is not in front: no home page, reading list or reminder screen shown
		TabHome.isView = false;
		ReflashListActivity.reflashIsView = false;
		ChangduActivity.isChangdu = false;
		// The preferences are committed before checkStart because it decides from them; hour 7 and
		// minute 5 give the "07:05" checked below.
		app.getSharedPreferences(Constant.set_xml, Context.MODE_PRIVATE).edit()
				.putBoolean(Constant.CHANGDU_SETTIME, true)
				.putInt(Constant.CHANGDU_SETTIME_HOUR, 7)
				.putInt(Constant.CHANGDU_SETTIME_MINITE, 5).commit();
		Drive drive = new Drive();
		AlarmService.checkStart(app);
		// The notification and alarm are read only after settle, so the work checkStart queued has
		// run.
		drive.settle();

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The standing notification is posted under id 1.
		Notification shown = shadowOf(nm).getNotification(1);
		assertNotNull(shown);
		assertTrue(shadowOf(shown).getContentText().toString().contains("07:05"));

		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		// Only the hour and minute are compared, because the trigger's day depends on when the
		// test runs; it must still lie after now.
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, at.get(Calendar.MINUTE));
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

		// Sending the alarm's PendingIntent delivers what AlarmManager would at 07:05.
		alarm.operation.send();
		drive.settle();
		assertTrue(drive.front() instanceof AlarmActivity);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the button click posted, so the started activity is recorded before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals("viva.reader.activity.GuidanceExActivity", next.getComponent().getClassName());
		assertEquals("toview_changdu", next.getStringExtra("toview"));
	}

	@Test
	public void noReminderWithoutATime() {
		// Robolectric gives each test a fresh application, so no reminder time is saved here.
		Drive drive = new Drive();
		AlarmService.checkStart(Drive.app());
		drive.settle();

		assertNull(drive.service(AlarmService.class));
		AlarmManager am = (AlarmManager) Drive.app().getSystemService(Context.ALARM_SERVICE);
		assertNull(shadowOf(am).getNextScheduledAlarm());
	}
}
