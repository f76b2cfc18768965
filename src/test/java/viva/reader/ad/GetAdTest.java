package viva.reader.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.solnorix.activity.AdDetailActivity;
import com.solnorix.activity.AdInterActivity;
import com.solnorix.model.AdData;
import com.solnorix.utils.Utils;
import com.solnorix.view.AdView;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import viva.reader.activity.TabHome;
import viva.reader.ad.util.GetAd;
import viva.reader.start.Drive;

/**
 * The ad SDK as the app joins it through GetAd.
 */
@RunWith(RobolectricTestRunner.class)
public class GetAdTest {

	/**
	 * Runs after every test, failed ones included, so each test ends with GetAd.instance() told to
	 * exit and be destroyed.
	 */
	@After
	public void tearDown() {
		GetAd.instance().exitAdSDK();
		GetAd.instance().destory();
	}

	/** Launcher → first-run guide to its last page, tapped → TabHome; the ad list is fetched on the way. */
	private static TabHome firstStart(Drive drive) {
		drive.launch(null);
		drive.idle(0);
		ViewPager pager = (ViewPager) Drive.find("fragment_gradence_gift_pager");
		// Index count - 1 is the guide's last page; false jumps there without a scroll animation.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		drive.settle();
		drive.tap("gradence_last_item_imageview");
		return toHome(drive);
	}

	/** Waits for TabHome, closing an interstitial ad over it with back; counts the interstitials seen. */
	private static TabHome toHome(Drive drive) {
		// At most 8 rounds of one idle second each; after that the assertion below reports
		// whatever is in front.
		for (int i = 0; i < 8 && !(drive.front() instanceof TabHome); i++) {
			drive.idle(1);
			if (drive.front() instanceof AdInterActivity) {
				interstitials++;
				drive.back();
			}
		}
		assertTrue("front: " + drive.front(), drive.front() instanceof TabHome);
		return (TabHome) drive.front();
	}

	/**
	 * Shared by every call of toHome; only the cap test resets it, so the splash test's count is
	 * never read.
	 */
	private static int interstitials;

	/** The SDK fetches its ad images on threads of its own, which idle does not see: waits until they are saved. */
	private static void awaitAdImages(Drive drive) {
		java.io.File dir = com.solnorix.utils.FileUtils.getAdDir();
		long last = -1;
		for (long until = System.currentTimeMillis() + 15000; System.currentTimeMillis() < until;) {
			drive.idle(0);
			long size = 0;
			java.io.File[] files = dir.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				size += files[i].length();
			}
			// Done when two polls 500 ms apart find the same nonzero total size. An empty folder
			// never ends the wait early. After 15 s, or on interrupt, it returns without failing.
			if (size > 0 && size == last) {
				return;
			}
			last = size;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	@Test
	public void splashAdCountsDownAndATapOpensItsDetailThenHome() {
		Drive.startServer();
		Drive drive = new Drive();
		firstStart(drive).finish();
		drive.settle();
		awaitAdImages(drive);

		drive.launch(null);
		TextView countDown = (TextView) Drive.find("tv_count_down");
		assertNotNull("splash ad", countDown);
		// The countdown starts at 3 and shows 2 after one idle second.
		assertEquals("3", countDown.getText().toString());
		drive.idle(1);
		assertEquals("2", countDown.getText().toString());
		View ad = ((ViewGroup) countDown.getParent());
		AdData shown = ((AdView) ad.getParent()).getAdData();
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at (50, 50) in the ad view's own coordinates make a tap.
		ad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		ad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		drive.settle();
		assertTrue("front: " + drive.front(), drive.front() instanceof AdDetailActivity);
		// the detail page shares the ad through the app's share menu
		drive.tap("tv_share");
		assertTrue("front: " + drive.front(), drive.front() instanceof AdShareActivity);
		drive.tap("copy_line");
		ClipboardManager clipboard = (ClipboardManager) Drive.app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(shown.target, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertTrue("front: " + drive.front(), drive.front() instanceof AdDetailActivity);
		drive.back();
		toHome(drive);
	}

	@Test
	public void interstitialOnEnteringHomeAtMostItsDailyCap() {
		Drive.startServer();
		Drive drive = new Drive();
		interstitials = 0;
		firstStart(drive).finish();
		drive.settle();
		assertEquals(1, interstitials);
		// Assumes the server gives at least one interstitial for channel "".
		AdData inter = GetAd.instance().getAdDataByChannelAndTypeV2(Drive.app(), "", GetAd.INTER).get(0);
		// as if shown on other starts today, up to one below the cap
		for (int i = 2; i < inter.show_no; i++) {
			Utils.setShowCountInDay(inter, Drive.app());
		}
		drive.launch(null);
		toHome(drive).finish();
		drive.settle();
		assertEquals(2, interstitials);
		drive.launch(null);
		toHome(drive);
		assertEquals("no more today", 2, interstitials);
	}
}
