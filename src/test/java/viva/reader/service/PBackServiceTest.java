package viva.reader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonObject;

import standin.Store;
import viva.reader.activity.UserLoginActivityNew;
import viva.reader.app.VivaApplication;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.start.Drive;
import viva.reader.util.FileUtil;

/**
 * The pingback job: an event handed to PingBackUtil is buffered by PBackService, written as a gzip batch and
 * posted by PingBackService to the collector; a batch that can't be sent stays on disk for the next run.
 */
@RunWith(RobolectricTestRunner.class)
public class PBackServiceTest {

	private static File[] report(String event) throws Exception {
		// Old batches are removed first, so the returned listing holds only what this run could
		// not send.
		for (File old : FileUtil.instance().getPingBackDir().listFiles()) {
			old.delete();
		}
		Drive drive = new Drive();
		// as when the home page opens (InterestPageFragmentActivity): the first records go out at once
		VivaApplication.getInstance().isFirstStartHomePage = true;
		PingBackUtil.JsonToString(new PingBackBean(event, "P01", "P02", "P03"), Drive.app());
		drive.idle(0);
		// Up to 40 looper idles, stopping as soon as the service has been started.
		for (int i = 0; i < 40 && drive.service(PingBackService.class) == null; i++) {
			drive.idle(0);
		}
		// The pause and the last idle give the upload time to finish before the directory is read.
		Thread.sleep(500);
		drive.idle(0);
		return FileUtil.instance().getPingBackDir().listFiles();
	}

	private static List<JsonObject> received(String event) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonObject o : Store.get().list("pingbacks")) {
			// The record's b1 field carries the event code passed as PingBackBean's first
			// argument.
			if (event.equals(o.getAsJsonObject("record").get("b1").getAsString())) {
				found.add(o);
			}
		}
		return found;
	}

	@Test
	public void postsTheEventToTheCollector() throws Exception {
		Drive.startServer();
		File[] left = report("00010005");

		List<JsonObject> got = received("00010005");
		assertEquals(1, got.size());
		assertEquals("android", got.get(0).getAsJsonObject("header").get("h8").getAsString());
		assertEquals("P03", got.get(0).getAsJsonObject("record").get("b4").getAsString());
		assertEquals(0, left.length);
	}

	@Test
	public void aScreenLeftReportsHowLongItWasShown() throws Exception {
		Drive.startServer();
		Drive drive = new Drive();
		drive.launch(UserLoginActivityNew.class.getName());
		// as on the home page: the record goes out at once
		VivaApplication.getInstance().isFirstStartHomePage = true;
		drive.front().finish();
		// Polls about four seconds (40 rounds of 100 ms) for the record that finishing the screen
		// sends.
		for (int i = 0; i < 40 && received("00030002").isEmpty(); i++) {
			drive.idle(0);
			Thread.sleep(100);
		}

		List<JsonObject> got = received("00030002");
		assertEquals(1, got.size());
		assertEquals("01101", got.get(0).getAsJsonObject("record").get("b3").getAsString());
		assertTrue(got.get(0).toString(), got.get(0).getAsJsonObject("record").getAsJsonObject("b8").has("e28"));
	}

	@Test
	public void keepsTheBatchWhenTheCollectorIsDown() throws Exception {
		Drive.startServer();
		// Binding port 0 and closing it yields a free port that nothing listens on, so connecting
		// through the proxy fails.
		ServerSocket closed = new ServerSocket(0);
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		closed.close();
		File[] left;
		try {
			left = report("00010006");
		} finally {
			System.setProperty("http.proxyPort", port);
		}

		assertEquals(0, received("00010006").size());
		assertEquals(1, left.length);
		assertTrue(left[0].getName().endsWith(".gzip"));
	}
}
