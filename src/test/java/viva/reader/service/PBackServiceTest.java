package viva.reader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Routes;
import viva.reader.app.VivaApplication;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.start.Drive;
import viva.reader.util.FileUtil;

/**
 * The pingback job: an event handed to PingBackUtil is buffered by PBackService, written as a gzip batch and
 * posted by PingBackService to the collector; a batch the collector refuses stays on disk for the next run.
 */
@RunWith(RobolectricTestRunner.class)
public class PBackServiceTest {

	private final List<byte[]> posted = new CopyOnWriteArrayList<byte[]>();

	private Drive report(final int status) throws Exception {
		Drive.startServer();
		Routes.add("/log/interface/ping_back.jsp", r -> {
			posted.add(r.body);
			r.status(status, "text/plain", "ok".getBytes("UTF-8"));
		});
		for (File old : FileUtil.instance().getPingBackDir().listFiles()) {
			old.delete();
		}
		Drive drive = new Drive();
		// as when the home page opens (InterestPageFragmentActivity): the first records go out at once
		VivaApplication.getInstance().isFirstStartHomePage = true;
		PingBackUtil.JsonToString(new PingBackBean("00010001", "P01", "P02", "P03"), Drive.app());
		for (int i = 0; i < 100 && posted.isEmpty(); i++) {
			drive.idle(0);
		}
		drive.idle(0);
		return drive;
	}

	@Test
	public void postsTheEventGzippedToTheCollector() throws Exception {
		report(200);

		assertEquals(1, posted.size());
		JSONObject batch = new JSONObject(gunzip(posted.get(0)));
		assertEquals("android", batch.getJSONObject("header").getString("h8"));
		JSONObject record = batch.getJSONArray("records").getJSONObject(0);
		assertEquals("00010001", record.getString("b1"));
		assertEquals("P03", record.getString("b4"));
		assertEquals(0, FileUtil.instance().getPingBackDir().listFiles().length);
	}

	@Test
	public void keepsTheBatchWhenTheCollectorFails() throws Exception {
		report(500);

		assertEquals(1, posted.size());
		File[] left = FileUtil.instance().getPingBackDir().listFiles();
		assertEquals(1, left.length);
		assertTrue(left[0].getName().endsWith(".gzip"));
	}

	private static String gunzip(byte[] bytes) throws Exception {
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}
}
