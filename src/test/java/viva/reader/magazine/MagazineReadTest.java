package viva.reader.magazine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import viva.jcwb.R;
import viva.reader.activity.VPlayerActivity;
import viva.reader.start.Drive;

/** Reading a magazine online, as a brand's issue list opens it, in the old and the new format. */
@RunWith(RobolectricTestRunner.class)
public class MagazineReadTest {

	/** The start → TabHome → the brand's issue list → the cover of its n-th issue. */
	private VPlayerActivity open(Drive drive, int n) {
		drive.startHome();
		drive.issueList("城市", "城市画报");
		drive.tap("magazine_list_item_cover_img", n);
		drive.idle(1);
		return (VPlayerActivity) drive.front();
	}

	@Test
	public void readOldFormatOnline() throws Exception {
		Drive.startServer();
		Drive drive = new Drive();
		VPlayerActivity player = open(drive, 1);
		// the catalog page, one page per article of the issue, and the insert-page ad the ad server has for it
		assertEquals(5, player.mAdapter.getCount());
		File dir = new File(viva.reader.util.FileUtil.instance().getVmagDir(), "20101");
		String catalog = read(new File(dir, "catalog_0.html"));
		assertTrue(catalog, catalog.contains("actionForwardPage('page_0.html')"));
		// a hot spot of the first page turns to the next one, which comes after the ad page
		player.actionForwardPage("page_1.html");
		drive.idle(1);
		assertEquals(3, ((android.support.v4.view.ViewPager) player.findViewById(R.id.viewpager)).getCurrentItem());
		assertTrue(read(new File(dir, "page_1.html")).contains("images/page_1_1.png"));
		assertTrue(new File(dir, "images/page_1_1.png").length() > 0);
	}

	@Test
	public void readNewFormatOnline() throws Exception {
		Drive.startServer();
		Drive drive = new Drive();
		VPlayerActivity player = open(drive, 2);
		assertEquals(4, player.mAdapter.getCount());
		File dir = new File(viva.reader.util.FileUtil.instance().getVmagDir(), "20102");
		assertTrue(new File(dir, "catalog/index.html").exists());
		player.actionForwardPage("a2/p1.html");
		drive.idle(1);
		assertEquals(2, ((android.support.v4.view.ViewPager) player.findViewById(R.id.viewpager)).getCurrentItem());
		assertTrue(new File(dir, "a2/images/pic_1.png").exists());
	}

	@Test
	public void theAdapterNamesTheArticleOfThePageShown() throws Exception {
		Drive.startServer();
		Drive drive = new Drive();
		VPlayerActivity player = open(drive, 1);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) player.findViewById(R.id.viewpager);
		// the first page is article a1's; after the ad page comes a2's
		pager.setCurrentItem(1);
		drive.idle(1);
		assertEquals("a1", player.mAdapter.getZineId());
		pager.setCurrentItem(3);
		drive.idle(1);
		assertEquals("a2", player.mAdapter.getZineId());
	}

	@Test
	public void openedAgainAndAgainAMagazineLoadsOnOneWorkThread() {
		for (int i = 0; i < 3; i++) {
			new TaskThread(null, null);
		}
		int workers = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("work-thread".equals(t.getName())) {
				workers++;
			}
		}
		assertEquals(1, workers);
	}

	static String read(File f) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
	}
}
