package viva.reader.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Environment;

import standin.Routes;
import standin.Store;
import viva.reader.meta.me.UpdateInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.start.Drive;

/**
 * The update job: the upgrade answer (upgrade.json) names a package file; UpdateService fetches it from that address, and a
 * package that is not signed like the installed app is thrown away, not offered for installing.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

	@Test
	public void fetchesTheNamedFileAndDropsAPackageOfAnotherSigner() throws Exception {
		// Proxy and trust settings must be in place before HttpHelper makes its first request.
		Drive.startServer();
		final AtomicInteger fetched = new AtomicInteger();
		// counts the fetches and serves the stand-in's own file
		Routes.add("files/download/viva.apk", r -> {
			fetched.incrementAndGet();
			r.file(new File(Store.dataDir(), "files/download/viva.apk"), null);
		});
		// The leading "/" still gives a folder under external storage, through
		// DeviceShadows.PublicDirectory.
		File dir = Environment.getExternalStoragePublicDirectory("/download");
		dir.mkdirs();

		Drive drive = new Drive();
		UpdateInfoModel answer = new HttpHelper().checkUpdata().getData();
		// what UpdateActivity does with an http address of a package
		UpdateService.startService(Drive.app(), answer.getUrl());
		drive.settle();
		// Waits at most 5 s (100 × 50 ms) until the file has been fetched and no viva.apk is left
		// in the folder.
		for (int i = 0; i < 100 && (fetched.get() == 0 || new File(dir, "viva.apk").exists()); i++) {
			Thread.sleep(50);
		}
		drive.idle(0);

		assertEquals(1, fetched.get());
		assertFalse(new File(dir, "viva.apk").exists());
		// No activity was started to install the dropped package.
		assertNull(shadowOf(Drive.app()).getNextStartedActivity());
	}
}
