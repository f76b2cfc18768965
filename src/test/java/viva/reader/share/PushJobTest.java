/*
 * Starts the local server and the app, delivers push messages through JPushInterface and
 * MiPushClient, and checks the notifications they leave and the intents those notifications carry.
 * push() delivers a JSON extras payload and returns its id, notification() polls the
 * NotificationManager shadow for a notification with that id, and opened() reads the intent saved
 * in that notification's PendingIntent. The assertions pair action 101 with ArticleActivity, 0
 * with VPlayerActivity, 102 with PictureActivity and 104 with ReflashListActivity.
 */
package viva.reader.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import viva.reader.activity.ArticleActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.ReflashListActivity;
import viva.reader.activity.SettingActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.start.Drive;

/**
 * Job: a push from the push service (the JPush stand-in) shows a notification that opens the article,
 * magazine, gallery or topic it names; the push switch in the settings stops and resumes push.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
	private Drive drive;
	private Context app;

	@Before
	public void start() {
		Drive.startServer();
		drive = new Drive();
		// Each test starts from a freshly launched and idled app, so pushes arrive at a running
		// app.
		drive.launch(null);
		drive.idle(0);
		app = Drive.app();
	}

	@Test
	public void pushOpensWhatItNames() throws Exception {
		assertEquals(ArticleActivity.class.getName(), opened(push(1, 101, "42")).getComponent().getClassName());
		// The push id is also the notification id looked up, so notification 1 can still be read
		// after pushes 2 to 4.
		assertEquals("42", opened(1).getStringExtra("article_id"));
		assertEquals(VPlayerActivity.class.getName(), opened(push(2, 0, "7")).getComponent().getClassName());
		assertEquals(PictureActivity.class.getName(), opened(push(3, 102, "8")).getComponent().getClassName());
		assertEquals(ReflashListActivity.class.getName(), opened(push(4, 104, "9")).getComponent().getClassName());
		// Sending the content intent and settling proves the article screen really comes to the
		// front, not only that the intent names it.
		notification(1).contentIntent.send();
		drive.settle();
		assertTrue(drive.front() instanceof ArticleActivity);
	}

	@Test
	public void pushSwitchStopsAndResumesPush() throws Exception {
		drive.launch(SettingActivity.class.getName());
		drive.tap("setting_remind_checkbox");
		// With the switch off, deliver returns false: the push is not accepted at all.
		assertTrue(JPushInterface.isPushStopped(app));
		assertFalse(JPushInterface.deliver(app, "推送", extras(5, 101, "42").toString()));
		drive.tap("setting_remind_checkbox");
		assertFalse(JPushInterface.isPushStopped(app));
		assertEquals(ArticleActivity.class.getName(), opened(push(5, 101, "42")).getComponent().getClassName());
	}

	@Test
	public void xiaomiPushOpensArticleAndStalePassThroughIsDropped() {
		MiPushClient.registerPush(app, "standin", "standin");
		Map<String, String> extra = new HashMap<String, String>();
		extra.put("id", "6");
		extra.put("action", "101");
		extra.put("stypeid", "1");
		extra.put("url", "43");
		// A pushTime three hours back makes this message stale.
		extra.put("pushTime", String.valueOf(System.currentTimeMillis() - 3 * 3600 * 1000L));
		// Per the test's name, the message of kind 1 is the pass-through one; being stale it is
		// dropped, so no notification 6 appears.
		assertTrue(MiPushClient.deliver(app, new MiPushMessage("推送", 1, extra)));
		drive.idle(0);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification(6));
		// The same three-hour-old extras as kind 0 bring ArticleActivity to the front with url 43
		// as its article_id, without any notification being tapped.
		assertTrue(MiPushClient.deliver(app, new MiPushMessage("推送", 0, extra)));
		drive.idle(0);
		assertTrue(drive.front() instanceof ArticleActivity);
		assertEquals("43", drive.front().getIntent().getStringExtra("article_id"));
	}

	/** The push service sends a custom message with the extras the app's receiver reads; returns the message id. */
	private int push(int id, int action, String url) throws JSONException {
		// The title differs per id; deliver returns true only once the push is accepted.
		assertTrue(JPushInterface.deliver(app, "推送" + id, extras(id, action, url).toString()));
		drive.idle(0);
		return id;
	}

	private static JSONObject extras(int id, int action, String url) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", id);
		o.put("action", action);
		o.put("stypeid", 1);
		o.put("title", "推送标题" + id);
		o.put("url", url);
		// pushTime is now, so these pushes are never stale like the one in the Xiaomi test.
		o.put("pushTime", System.currentTimeMillis());
		return o;
	}

	private Notification notification(int id) throws InterruptedException {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls for up to 5000 ms; idle(0) between polls lets main-looper work post the
		// notification, and the 50 ms sleep gives other threads time.
		long until = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < until) {
			drive.idle(0);
			Notification n = shadowOf(nm).getNotification(id);
			if (n != null) {
				return n;
			}
			Thread.sleep(50);
		}
		// On timeout the error tells how many notifications did exist, to tell a wrong id from
		// none at all.
		List<Notification> all = shadowOf(nm).getAllNotifications();
		throw new AssertionError("no notification " + id + " among " + all.size());
	}

	/** The intent the notification of that push opens. */
	private Intent opened(int id) throws InterruptedException {
		return shadowOf(notification(id).contentIntent).getSavedIntent();
	}
}
