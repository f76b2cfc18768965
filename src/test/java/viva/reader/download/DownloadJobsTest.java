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
import org.robolectric.annotation.GraphicsMode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import viva.reader.activity.BrandListActivity;
import viva.reader.activity.DownloadActivity;
import viva.reader.activity.TabHome;
import viva.reader.activity.VPlayerActivity;
import viva.reader.db.DAOFactory;
import viva.reader.start.Drive;
import viva.reader.util.FileUtil;

/** The download jobs: from a brand's issue list to My downloads, reading offline, managing the shelf. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadJobsTest {

	private Drive drive;
	/** What the download broadcasts told: "id status size" at each message, and the downloads themselves. */
	private final List<String> told = new ArrayList<String>();
	/**
	 * Always added together with told, so told's index j and seen's index j describe the same
	 * broadcast.
	 */
	private final List<Download> seen = new ArrayList<Download>();

	@Before
	public void setUp() throws Exception {
		Drive.startServer();
		drive = new Drive();
		// the app's single loading dialog outlives a test's Android environment: start each test without it
		java.lang.reflect.Field dia = viva.reader.widget.UtilPopups.class.getDeclaredField("dia");
		dia.setAccessible(true);
		dia.set(viva.reader.widget.UtilPopups.instance(), null);
		java.lang.reflect.Field toast = viva.reader.widget.UtilPopups.class.getDeclaredField("toast");
		toast.setAccessible(true);
		toast.set(viva.reader.widget.UtilPopups.instance(), null);
		// and FileUtil its folders: each test downloads into its own emulated storage
		java.lang.reflect.Field files = FileUtil.class.getDeclaredField("intance");
		files.setAccessible(true);
		// A static field, so no instance is passed.
		files.set(null, null);
	}

	/** The program's start to TabHome; the download broadcasts are recorded from then on. */
	private TabHome startHome() {
		TabHome home = drive.startHome();
		IntentFilter filter = new IntentFilter(DownloadService.DOWNLOAD_ACTION);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registered only after TabHome is up: earlier broadcasts are not recorded.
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
		return home;
	}

	/** Every shown view with this id name, the top window first. */
	private static List<View> all(String name) {
		int id = Drive.app().getResources().getIdentifier(name, "id", Drive.app().getPackageName());
		List<View> out = new ArrayList<View>();
		List<View> roots = Drive.windows();
		// The last window is the top one; click taps the first view found.
		for (int i = roots.size() - 1; i >= 0; i--) {
			collect(roots.get(i), id, out);
		}
		return out;
	}

	private void click(String name) {
		List<View> views = all(name);
		assertTrue("no view " + name, views.size() > 0);
		views.get(0).performClick();
		drive.settle();
	}

	private static void collect(View v, int id, List<View> out) {
		// A hidden view is skipped with its subtree unless it carries the id itself; then it is
		// still returned.
		if (!v.isShown() && v.getId() != id) {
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
		// 100 rounds of 0.1 s: about 10 s before the test fails.
		for (int i = 0; i < 100; i++) {
			drive.idle(0.1);
			for (int j = 0; j < told.size(); j++) {
				String[] m = told.get(j).split(" ");
				// The whole history is searched, so a status reported before this call also
				// counts. With started, a DOWNLOADING report with no bytes yet does not match.
				if (id.equals(m[0]) && Byte.parseByte(m[1]) == status && (!started || Long.parseLong(m[2]) > 0)) {
					return seen.get(j);
				}
			}
		}
		throw new AssertionError("no status " + status + " for " + id + " in " + told);
	}

	/** The download icons of the brand's issue list, reached by taps from TabHome. */
	private List<View> issueList() {
		drive.issueList("城市", "城市画报");
		assertTrue("front: " + drive.front(), drive.front() instanceof BrandListActivity);
		List<View> icons = all("magazine_list_item_download");
		assertEquals(3, icons.size());
		return icons;
	}

	@Test
	public void downloadFromIssueListWithPauseAndResume_showsInMyDownloads() throws Exception {
		Throttle slow = Throttle.start();
		startHome();
		issueList().get(0).performClick();
		drive.settle();
		waitFor("20101", Download.DOWNLOADING, true);
		// My downloads (back home, drawer → 我的下载) shows it while it runs; a tap on its cover pauses it
		myDownloads();
		assertTrue(Drive.texts().toString(), Drive.texts().contains("城市画报 2026年第12期"));
		cover("20101").performClick();
		// A little over a second for the pause to reach the stored status.
		drive.idle(1.1);
		assertEquals(Download.STOP, DAOFactory.getDownloadDAO().getDownload("20101").getStatus());
		File tmp = new File(FileUtil.instance().getVmagDownload(), "20101.vmag.tmp");
		long part = tmp.length();
		// The part file holds some bytes but not all, so the pause came midway.
		assertTrue("part " + part, part > 0 && part < slow.total("20101.vmag"));
		// another tap resumes it: the rest is fetched with a Range request
		slow.fast = true;
		cover("20101").performClick();
		Download done = waitFor("20101", Download.FINISH, false);
		File file = new File(done.getDestMagUri());
		// inside the emulated storage, under the app's download folder
		assertTrue(file.getPath(), file.getPath().startsWith(FileUtil.instance().getVmagDownload().getPath())
				&& file.getPath().startsWith(android.os.Environment.getExternalStorageDirectory().getPath()));
		assertEquals(slow.total("20101.vmag"), file.length());
		// The resume asked for the rest only instead of starting over.
		assertTrue(slow.ranged);
		assertEquals(View.INVISIBLE, all("download_item_cover_progress").get(0).getVisibility());
	}

	/** Back to TabHome, then the drawer (avatar) → 我的下载. */
	private DownloadActivity myDownloads() {
		// At most five steps back to reach TabHome.
		for (int i = 0; i < 5 && !(drive.front() instanceof TabHome); i++) {
			drive.back();
		}
		click("activity_homepage_channel_topbar_user_header_layout");
		// the drawer's grid cells take the tap themselves (not as list items)
		View cell = Drive.find("我的下载");
		// The click listener sits on an ancestor of the label; climb until it is found.
		while (!cell.hasOnClickListeners()) {
			cell = (View) cell.getParent();
		}
		cell.performClick();
		drive.idle(1);
		assertTrue("front: " + drive.front(), drive.front() instanceof DownloadActivity);
		return (DownloadActivity) drive.front();
	}

	/** Downloads the brand's three issues (old format, new format, interactive) and opens My downloads. */
	private DownloadActivity downloadThree() {
		startHome();
		for (View icon : issueList()) {
			icon.performClick();
			drive.settle();
		}
		for (String id : new String[] { "20101", "20102", "20103" }) {
			waitFor(id, Download.FINISH, false);
		}
		return myDownloads();
	}

	/** The cover of a magazine on the shelf, found by the id its progress ring carries (the shelf scrolled to it). */
	private View cover(String id) {
		android.widget.ListView list = (android.widget.ListView) all("activity_download_listview").get(0);
		for (int row = 0; row < list.getCount(); row++) {
			// The list only holds views for the rows on screen, so each row is scrolled to before
			// its rings are searched.
			list.setSelection(row);
			drive.settle();
			for (View v : all("download_item_cover_progress")) {
				if (id.equals(((viva.reader.widget.RoundProgress) v).getMagId())) {
					// The ring sits two levels below the item that holds the cover image.
					View item = (View) v.getParent().getParent();
					return item.findViewById(viva.jcwb.R.id.download_item_cover_img);
				}
			}
		}
		for (View v : all("download_item_cover_progress")) {
			if (id.equals(((viva.reader.widget.RoundProgress) v).getMagId())) {
				View item = (View) v.getParent().getParent();
				return item.findViewById(viva.jcwb.R.id.download_item_cover_img);
			}
		}
		List<String> ids = new ArrayList<String>();
		for (View v : all("download_item_cover_progress")) {
			ids.add(((viva.reader.widget.RoundProgress) v).getMagId());
		}
		throw new AssertionError("not on the shelf: " + id + " " + ids + " " + Drive.texts());
	}

	@Test
	public void readDownloadedOffline_oldNewAndInteractive() throws Exception {
		downloadThree();
		// no network from here on
		System.setProperty("http.proxyPort", "1");
		DownloadActivity shelf = (DownloadActivity) drive.front();
		String[][] formats = { { "20101", "20101.vmag" }, { "20102", "20102.vx" } };
		for (String[] f : formats) {
			cover(f[0]).performClick();
			drive.idle(1);
			assertTrue("front: " + drive.front(), drive.front() instanceof VPlayerActivity);
			VPlayerActivity player = (VPlayerActivity) drive.front();
			assertEquals(new File(FileUtil.instance().getVmagDownload(), f[1]).getPath(),
					player.getIntent().getStringExtra(VPlayerActivity.KEY_MAGAZINE_PATH));
			// the catalog page, then one page per article
			assertEquals(f[0], 4, player.mAdapter.getCount());
			drive.shot("download_read_" + f[0]);
			drive.back();
			assertTrue(drive.front() == shelf);
		}
		cover("20103").performClick();
		drive.idle(1);
		assertEquals("com.telsazo.spsviewer.ViewerActivity", drive.front().getClass().getName());
	}

	@Test
	public void manageShelf_sortEditDeleteUndoBackground() throws Exception {
		DownloadActivity shelf = downloadThree();
		drive.shot("download_shelf");
		assertTrue(Drive.texts().toString(), Drive.texts().contains("未读"));
		// sort by type: the groups are the magazines' nodes, no longer read/unread
		click("activity_download_shezhi");
		click("activity_download_order");
		click("activity_download_order_leixing_text");
		drive.idle(0);
		assertEquals(2, viva.reader.util.SharedPreferencesUtil.getOrder(shelf));
		assertTrue(Drive.texts().toString(), !Drive.texts().contains("未读"));

		// edit mode: delete, pick one cover, delete it
		click("activity_download_shezhi");
		click("activity_download_delete");
		assertTrue(all("delete_num_num").size() > 0);
		cover("20101").performClick();
		drive.settle();
		drive.shot("download_edit_mode");
		// One of the three covers is picked.
		assertEquals("1/3", ((android.widget.TextView) all("delete_num_num").get(0)).getText().toString());
		click("activity_download_shezhi_delete");
		drive.idle(0.5);
		assertTrue(all("download_delete_success_cancel").size() > 0);
		drive.shot("download_undo");
		assertEquals(2, DAOFactory.getDownloadDAO().getAllDownload().size());
		// undo brings it back
		click("download_delete_success_cancel");
		drive.idle(1);
		assertEquals(3, DAOFactory.getDownloadDAO().getAllDownload().size());
		File file = new File(FileUtil.instance().getVmagDownload(), "20101.vmag");
		assertTrue(file.exists());
		// delete again and let the undo bar go: the file goes too
		click("activity_download_shezhi");
		click("activity_download_delete");
		cover("20101").performClick();
		drive.settle();
		click("activity_download_shezhi_delete");
		// Six seconds so the undo bar's time passes and the deletion becomes final.
		drive.idle(6);
		assertEquals(2, DAOFactory.getDownloadDAO().getAllDownload().size());
		assertTrue(!file.exists());

		// change the shelf background
		click("activity_download_shezhi");
		click("activity_download_change");
		click("change_background_black1");
		drive.idle(0);
		assertEquals(3, viva.reader.util.SharedPreferencesUtil.getChangeBackgound(shelf));
		View list = all("activity_download_listview").get(0);
		assertEquals(shelf.getResources().getColor(viva.jcwb.R.color.down_load_bacground_color3),
				((android.graphics.drawable.ColorDrawable) list.getBackground()).getColor());
		drive.shot("download_background");
	}

	/** By id alone (as TopicItemClickUtil starts it): the task fetches the issue's detail for its file; a second add is refused. */
	@Test
	public void downloadById_fetchesDetail_andSecondAddSaysDownloaded() throws Exception {
		TabHome home = startHome();
		DownloadService.startDownload(home, "20102", 2);
		drive.settle();
		Download done = waitFor("20102", Download.FINISH, false);
		assertEquals("城市画报 2026年第11期", done.getMagItem().getCatpion());
		assertTrue(new File(FileUtil.instance().getVmagDownload(), "20102.vx").length() > 0);
		DownloadService.startDownload(home, "20102", 2);
		drive.settle();
		// Time for the toast to show.
		drive.idle(0.5);
		assertEquals(home.getString(viva.jcwb.R.string.file_exists), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// The refused add leaves a single row.
		assertEquals(1, DAOFactory.getDownloadDAO().getAllDownload().size());
	}

	/** A resume that the server answers whole (200, no Range support) starts the part file over, so the issue is not corrupted. */
	@Test
	public void resumeAnsweredWhole_rewritesThePart() throws Exception {
		Throttle proxy = Throttle.start();
		proxy.fast = true;
		proxy.whole = true;
		TabHome home = startHome();
		File part = new File(FileUtil.instance().getVmagDownload(), "20102.vx.tmp");
		// The download folder may not exist before the first download.
		part.getParentFile().mkdirs();
		// Seven bytes already in the part file; the final length must equal the full file, so none
		// of them may be kept.
		java.nio.file.Files.write(part.toPath(), "partial".getBytes("ISO-8859-1"));
		DownloadService.startDownload(home, "20102", 2);
		drive.settle();
		Download done = waitFor("20102", Download.FINISH, false);
		assertEquals(proxy.total("20102.vx"), new File(done.getDestMagUri()).length());
	}

	/**
	 * A proxy in front of the stand-in server that hands magazine files on slowly (so that a download can be
	 * paused midway) and notes Range requests; whole drops them, as a server without Range support.
	 */
	static class Throttle implements Runnable {
		final ServerSocket socket;
		final int upstream;
		volatile boolean fast;
		volatile boolean ranged;
		volatile boolean whole;

		Throttle(int upstream) throws Exception {
			this.upstream = upstream;
			// Port 0 lets the system pick a free port.
			socket = new ServerSocket(0);
		}

		static Throttle start() throws Exception {
			// The current proxy port is the upstream, so the throttle sits in front of it and
			// every later request goes through it.
			Throttle t = new Throttle(Integer.parseInt(System.getProperty("http.proxyPort")));
			System.setProperty("http.proxyPort", String.valueOf(t.socket.getLocalPort()));
			Thread th = new Thread(t);
			// Daemon threads, so a blocked accept or read never keeps the test JVM alive.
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
					// accept fails once the socket is closed, which ends this loop.
					return;
				}
			}
		}

		void pipe(Socket client) {
			try (Socket up = new Socket("127.0.0.1", upstream)) {
				InputStream in = client.getInputStream();
				// the request head, then on to the server
				StringBuilder head = new StringBuilder();
				// The head is read a byte at a time so that no byte of a request body is taken
				// here; the body thread forwards it.
				while (!head.toString().endsWith("\r\n\r\n")) {
					int c = in.read();
					if (c < 0) {
						return;
					}
					head.append((char) c);
				}
				String h = head.toString().replaceAll("(?i)\r\nConnection:[^\r]*", "") ;
				// Every response is read until the server closes, so each connection must carry
				// one request. Dropping the final "\r\n" leaves the head open for one more header:
				// "...Host: x\r\n\r\n" becomes "...Host: x\r\nConnection: close\r\n\r\n".
				h = h.substring(0, h.length() - 2) + "Connection: close\r\n\r\n";
				boolean mag = h.contains("/files/mag/");
				if (mag && h.toLowerCase().contains("\r\nrange:")) {
					ranged = true;
				}
				if (whole) {
					// Without the Range header the server answers 200 with the whole file, as a
					// server without Range support would.
					h = h.replaceAll("(?i)\r\nRange:[^\r]*", "");
				}
				// ISO-8859-1 maps each char back to the single byte it was read from, so the head
				// is forwarded unchanged.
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
				// Magazine files go out 64 bytes at a time with 100 ms between them, about 640
				// bytes a second, slow enough for a pause to land midway.
				byte[] b = new byte[mag ? 64 : 8192];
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
