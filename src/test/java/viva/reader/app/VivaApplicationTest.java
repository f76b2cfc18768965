package viva.reader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.google.gson.JsonObject;

import standin.HttpsTunnel;
import standin.Store;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.service.LoginTask;
import viva.reader.start.Drive;
import viva.reader.util.AppUtil;

/**
 * The start-up jobs of the application: the auto-login that stores the user and the subscriptions, and the
 * upload of the previous run's crash log.
 */
@RunWith(RobolectricTestRunner.class)
public class VivaApplicationTest {

	/** As GuidanceExActivity starts it: the login stores user and channels, and the session survives a restart. */
	@Test
	public void autoLoginStoresUserAndSubscriptions() throws Exception {
		Drive.startServer();
		Context app = Drive.app();
		assertTrue(login(app));

		int uid = Login.getLoginId(app);
		assertTrue(uid > 0);
		assertEquals(uid, VivaApplication.getUser(app).getUid());
		assertEquals(uid, DAOFactory.getUserDAO().getUser(uid).getId());
		ArrayList<Subscription> subs = DAOFactory.getSubscriptionDAO().getMySubscription(uid);
		assertFalse(subs.isEmpty());
		assertTrue(launcherToldSuccess(app, true));

		// the next start rebuilds the login from what was stored
		VivaApplication.setUser(null);
		Login again = VivaApplication.getUser(app);
		assertEquals(uid, again.getUid());
		assertEquals(subs.size(), again.getmSubScription().size());
	}

	/** When the back end fails, the login fails and the launcher is told so. */
	@Test
	public void failedLoginTellsTheLauncher() throws Exception {
		Drive.startServer();
		final ServerSocket down = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread answer = new Thread(() -> {
			try {
				while (true) {
					Socket s = down.accept();
					s.getOutputStream().write("HTTP/1.1 503 Service Unavailable\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
							.getBytes("US-ASCII"));
					s.close();
				}
			} catch (IOException e) {
			}
		});
		answer.setDaemon(true);
		answer.start();
		String host = System.getProperty("http.proxyHost"), port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(down.getLocalPort()));
		try {
			Context app = Drive.app();
			assertFalse(login(app));
			assertTrue(launcherToldSuccess(app, false));
		} finally {
			// "down" stays open: requests the login started in the background still get its answer
			restore("http.proxyHost", host);
			restore("http.proxyPort", port);
		}
	}

	/** A crash is written to the log file; the next start sends it to clientlog.json (over HTTPS) and removes it. */
	@Test
	public void crashLogIsUploadedOnNextStart() throws Exception {
		Drive.startServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		VivaApplication app = (VivaApplication) Drive.app();
		Thread.setDefaultUncaughtExceptionHandler(null);
		app.onCreate();
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
				new IllegalStateException("boom & crash"));
		File log = new File(Environment.getExternalStorageDirectory(), "jcwb/crash/crash-viva.log");
		assertTrue(log.exists());

		List<JsonObject> sent = Store.get().list("clientlogs");
		int before = sent.size();
		HttpsTunnel.TUNNELLED.clear();
		Thread.setDefaultUncaughtExceptionHandler(null);
		app.onCreate();
		for (int i = 0; i < 200 && (sent.size() == before || log.exists()); i++) {
			Thread.sleep(50);
		}
		assertEquals(before + 1, sent.size());
		assertTrue(HttpsTunnel.TUNNELLED.contains("203.0.113.10:443"));
		JsonObject upload = sent.get(before);
		assertTrue(upload.get("data").getAsString().contains("IllegalStateException: boom & crash"));
		assertTrue(upload.get("errorCode").getAsString().endsWith("1"));
		assertFalse(log.exists());
		assertEquals(1, VivaApplication.config.getErrorBackCount());
	}

	/** The channel order the user saved is kept; new server channels follow, dropped ones go. */
	@Test
	public void savedChannelOrderIsKept() {
		Subscription a = channel(1), b = channel(2), c = channel(3), d = channel(4);
		ArrayList<String> saved = new ArrayList<String>(Arrays.asList("7_1_3", "7_1_9", "7_1_1"));
		ArrayList<Subscription> merged = VivaApplication.updateCustomSubscriptions(saved,
				new ArrayList<Subscription>(Arrays.asList(a, b, c, d)));
		assertEquals(Arrays.asList(c, a, b, d), merged);
		assertEquals(Arrays.asList(a, b), VivaApplication.updateCustomSubscriptions(null,
				new ArrayList<Subscription>(Arrays.asList(a, b))));
	}

	private static Subscription channel(int id) {
		Subscription s = new Subscription(1, "c" + id, id, 7);
		s.setUser_id(7);
		return s;
	}

	private static boolean login(Context app) throws Exception {
		LoginTask task = new LoginTask(app);
		AppUtil.startTask(task, "", app.getDatabasePath("VMAGDATABASE").getPath());
		boolean ok = task.get(30, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return ok;
	}

	private static boolean launcherToldSuccess(Context app, boolean success) {
		List<Intent> sent = shadowOf((android.app.Application) app).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if ("update_launcher_action".equals(sent.get(i).getAction())) {
				return sent.get(i).getBooleanExtra("isSuccess", !success) == success;
			}
		}
		return false;
	}

	private static void restore(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}
}
