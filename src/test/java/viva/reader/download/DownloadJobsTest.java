package viva.reader.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import viva.reader.activity.BrandListActivity;
import viva.reader.activity.DownloadActivity;
import viva.reader.activity.TabHome;
import viva.reader.db.DAOFactory;
import viva.reader.start.Drive;
import viva.reader.util.FileUtil;

/** The download jobs (issue 9): from a brand's issue list to My downloads, reading offline, managing the shelf. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

	private Drive drive;
	/** What the download broadcasts told: "id status size" at each message, and the downloads themselves. */
	private final List<String> told = new ArrayList<String>();
	private final List<Download> seen = new ArrayList<Download>();

	@Before
	public void setUp() {
		Drive.startServer();
		drive = new Drive();
		org.robolectric.shadows.ShadowLog.stream = System.out;
	}

	/** Launcher → first-run guide → TabHome (the interstitial ad closed with back). */
	private TabHome startHome() {
		drive.launch(null);
		drive.idle(0);
		View pager = Drive.find("fragment_gradence_gift_pager");
		if (pager instanceof ViewPager) {
			((ViewPager) pager).setCurrentItem(((ViewPager) pager).getAdapter().getCount() - 1, false);
			drive.settle();
			drive.tap("gradence_last_item_imageview");
		}
		for (int i = 0; i < 6 && !(drive.front() instanceof TabHome); i++) {
			drive.idle(1);
			if (drive.front() != null && drive.front().getClass().getName().endsWith("AdInterActivity")) {
				drive.back();
			}
		}
		assertTrue("front: " + drive.front(), drive.front() instanceof TabHome);
		IntentFilter filter = new IntentFilter(DownloadService.DOWNLOAD_ACTION);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(Drive.app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Download d = intent.getParcelableExtra("download");
				if (d != null && d.getMagItem() != null) {
					told.add(d.getMagItem().getId() + " " + d.getStatus() + " " + d.getDownloadSize());
					seen.add(d);
				}
			}
		}, filter);
		return (TabHome) drive.front();
	}

	/** Every shown view with this id name, in the top window. */
	private static List<View> all(String name) {
		int id = Drive.app().getResources().getIdentifier(name, "id", Drive.app().getPackageName());
		List<View> out = new ArrayList<View>();
		List<View> roots = Drive.windows();
		collect(roots.get(roots.size() - 1), id, out);
		return out;
	}

	private static void collect(View v, int id, List<View> out) {
		if (!v.isShown()) {
			return;
		}
		if (v.getId() == id) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
	}

	/** Waits until the download of this issue reports the status. */
	private Download waitFor(String id, byte status, boolean started) {
		for (int i = 0; i < 100; i++) {
			drive.idle(0.1);
			for (int j = 0; j < told.size(); j++) {
				String[] m = told.get(j).split(" ");
				if (id.equals(m[0]) && Byte.parseByte(m[1]) == status && (!started || Long.parseLong(m[2]) > 0)) {
					return seen.get(j);
				}
			}
		}
		throw new AssertionError("no status " + status + " for " + id + " in " + told);
	}

	/** The issue list of the brand, as BrandFragment opens it, with the download icon of its first issue tapped. */
	private void downloadFromBrandList(TabHome home, int index) {
		BrandListActivity.invoke(home, 201, "城市画报");
		drive.idle(1);
		assertTrue("front: " + drive.front(), drive.front() instanceof BrandListActivity);
		List<View> icons = all("magazine_list_item_download");
		assertTrue("icons: " + icons.size(), icons.size() > index);
		icons.get(index).performClick();
		drive.settle();
		System.out.println("[dl] service " + drive.service(DownloadService.class));
	}

	@Test
	public void job2_downloadFromIssueListWithPauseAndResume_showsInMyDownloads() throws Exception {
		Throttle slow = Throttle.start();
		TabHome home = startHome();
		downloadFromBrandList(home, 0);
		// progress, then a pause (as the shelf's cover tap sends it) once some bytes are in
		Download running = waitFor("20101", Download.DOWNLOADING, true);
		DownloadService.startService(home, running, DownloadService.PAUSE, null);
		drive.idle(1);
		Download row = DAOFactory.getDownloadDAO().getDownload("20101");
		assertEquals(Download.STOP, row.getStatus());
		File tmp = new File(FileUtil.instance().getVmagDownload(), "20101.vmag.tmp");
		long part = tmp.length();
		assertTrue("part " + part, part > 0 && part < slow.total("20101.vmag"));
		// resume: the rest is fetched with a Range request
		slow.fast = true;
		DownloadService.startService(home, row, DownloadService.START, null);
		Download done = waitFor("20101", Download.FINISH, false);
		File file = new File(done.getDestMagUri());
		assertTrue(file.getPath(), file.getPath().startsWith(FileUtil.instance().getVmagDownload().getPath()));
		assertEquals(slow.total("20101.vmag"), file.length());
		assertTrue(slow.ranged);

		// My downloads: back home, drawer → 我的下载
		drive.back();
		drive.tap("activity_homepage_channel_topbar_user_header_layout");
		drive.tap("我的下载");
		drive.idle(1);
		assertTrue("front: " + drive.front(), drive.front() instanceof DownloadActivity);
		assertTrue(Drive.texts().toString(), Drive.texts().contains("城市画报 2026年第12期"));
	}

	/**
	 * A proxy in front of the stand-in server that hands magazine files on slowly (so that a download can be
	 * paused midway) and notes Range requests.
	 */
	static class Throttle implements Runnable {
		final ServerSocket socket;
		final int upstream;
		volatile boolean fast;
		volatile boolean ranged;

		Throttle(int upstream) throws Exception {
			this.upstream = upstream;
			socket = new ServerSocket(0);
		}

		static Throttle start() throws Exception {
			Throttle t = new Throttle(Integer.parseInt(System.getProperty("http.proxyPort")));
			System.setProperty("http.proxyPort", String.valueOf(t.socket.getLocalPort()));
			Thread th = new Thread(t);
			th.setDaemon(true);
			th.start();
			return t;
		}

		long total(String name) throws Exception {
			java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + upstream
					+ "/x1-interface-v5/files/mag/" + name).openConnection();
			c.setRequestMethod("HEAD");
			return c.getContentLengthLong();
		}

		@Override
		public void run() {
			while (true) {
				try {
					final Socket client = socket.accept();
					new Thread() {
						public void run() {
							pipe(client);
						}
					}.start();
				} catch (Exception e) {
					return;
				}
			}
		}

		void pipe(Socket client) {
			try (Socket up = new Socket("127.0.0.1", upstream)) {
				InputStream in = client.getInputStream();
				// the request head, then on to the server
				StringBuilder head = new StringBuilder();
				while (!head.toString().endsWith("\r\n\r\n")) {
					int c = in.read();
					if (c < 0) {
						return;
					}
					head.append((char) c);
				}
				String h = head.toString().replaceAll("(?i)\r\nConnection:[^\r]*", "") ;
				h = h.substring(0, h.length() - 2) + "Connection: close\r\n\r\n";
				boolean mag = h.contains("/files/mag/");
				if (mag && h.toLowerCase().contains("\r\nrange:")) {
					ranged = true;
				}
				up.getOutputStream().write(h.getBytes("ISO-8859-1"));
				up.getOutputStream().flush();
				final InputStream rest = in;
				final OutputStream toUp = up.getOutputStream();
				Thread body = new Thread() {
					public void run() {
						try {
							byte[] b = new byte[8192];
							int n;
							while ((n = rest.read(b)) > 0) {
								toUp.write(b, 0, n);
								toUp.flush();
							}
						} catch (Exception e) {
							// done
						}
					}
				};
				body.setDaemon(true);
				body.start();
				InputStream back = up.getInputStream();
				OutputStream out = client.getOutputStream();
				byte[] b = new byte[mag ? 256 : 8192];
				int n;
				while ((n = back.read(b)) > 0) {
					out.write(b, 0, n);
					out.flush();
					if (mag && !fast) {
						Thread.sleep(100);
					}
				}
			} catch (Exception e) {
				// the client went away
			} finally {
				try {
					client.close();
				} catch (Exception e) {
					// closed
				}
			}
		}
	}
}
