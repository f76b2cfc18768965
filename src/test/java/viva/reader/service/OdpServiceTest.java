package viva.reader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import viva.reader.app.ODPManager;
import viva.reader.start.Drive;

/**
 * The offline hot-article job: the evening ODP alarm (armed by ODPManager) lets AlarmReceiver start OdpService,
 * which fetches the hot articles once a day and shows one notification per article.
 */
@RunWith(RobolectricTestRunner.class)
public class OdpServiceTest {

	private TimeZone zone;

	/** A zone where it is now between 19:30 and 20:30, the push window. */
	@Before
	public void evening() {
		// Kept for restore(); the default zone is global to the JVM and would leak into other
		// tests.
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		Calendar now = Calendar.getInstance();
		// Picks the GMT offset whose local hour is 20. At 03:xx UTC, 20 - 3 = 17 > 12 becomes -7,
		// GMT-07:00; at 23:xx, 20 - 23 = -3, GMT-03:00. The result stays within -11..+12.
		int offset = 20 - now.get(Calendar.HOUR_OF_DAY);
		if (offset > 12) {
			offset -= 24;
		} else if (offset < -11) {
			offset += 24;
		}
		// %+03d always writes a sign and two digits, e.g. "GMT-07:00", the form getTimeZone
		// accepts.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
	}

	@After
	public void restore() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void showsTheHotArticlesOncePerDay() throws Exception {
		Drive.startServer();
		Drive drive = new Drive();
		Application app = Drive.app();
		ODPManager.initODPClock(app);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

		// Fires the alarm's PendingIntent at once instead of waiting for its trigger time.
		shadowOf(am).peekNextScheduledAlarm().operation.send();
		drive.idle(0);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fetch runs off the main thread: poll up to 100 × 50 ms = 5 s for the first
		// notification, then wait 200 ms more for the rest.
		for (int i = 0; i < 100 && shadowOf(nm).size() == 0; i++) {
			Thread.sleep(50);
		}
		Thread.sleep(200);
		Notification first = shadowOf(nm).getNotification(1001);
		assertEquals("今日要闻", shadowOf(first).getContentTitle().toString());
		assertEquals(OdpService.ACTION_ODP_VIEW, shadowOf(first.contentIntent).getSavedIntent().getAction());

		// the same evening the alarm starts nothing more
		shadowOf(am).peekNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
	}

	/** Armed in the evening, the alarm waits for 19:00 the next day instead of ringing at once. */
	@Test
	public void armedAfterSevenRingsTomorrow() {
		Application app = Drive.app();
		ODPManager.initODPClock(app);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// Local time is already past 19:00, so the trigger has to lie in the future.
		assertTrue(shadowOf(am).peekNextScheduledAlarm().triggerAtTime > System.currentTimeMillis());
	}
}
