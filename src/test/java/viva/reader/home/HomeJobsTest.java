package viva.reader.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static viva.reader.start.Drive.view;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import net.simonvt.menudrawer.MenuDrawer;
import viva.reader.activity.BrandActivity;
import viva.reader.activity.BrandListActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.TabHome;
import viva.reader.app.VivaApplication;
import viva.reader.meta.guidance.Subscription;
import viva.reader.start.Drive;
import viva.reader.widget.XListView;

/**
 * The jobs of the home path, each from the launcher against the stand-in server: the start, a channel's feed,
 * self-media, the channel editor, a channel page, a brand page and its issue list.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	private Drive drive;

	@Before
	public void setUp() {
		Drive.startServer();
		viva.reader.util.CommonUtils.resetInstance();
		drive = new Drive();
	}

	private static View clickable(View v) {
		if (v == null || !v.isShown()) {
			return null;
		}
		if (v.hasOnClickListeners()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = clickable(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void click(String name) {
		view(name).performClick();
		drive.settle();
	}

	/** Drags the list down by dy pixels, as a finger would. */
	private static void pull(ListView list, float dy) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, 10 + dy * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
	}

	@Test
	public void start_guideThenTabHomeWithFourTabsAndDrawerOnAvatar() {
		TabHome home = drive.startHome();
		assertEquals(4, home.getTabWidget().getTabCount());
		boolean shortcut = false;
		for (Intent i : shadowOf(Drive.app()).getBroadcastIntents()) {
			shortcut |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction());
		}
		assertTrue("shortcut broadcast", shortcut);
		MenuDrawer drawer = (MenuDrawer) home.findViewById(net.simonvt.menudrawer.R.id.md__drawer);
		assertFalse(drawer.isMenuVisible());
		click("activity_homepage_channel_topbar_user_header_layout");
		drive.idle(2);
		assertTrue("drawer opened from the avatar", drawer.isMenuVisible());
	}

	private static boolean subscribed(int id, int type) {
		for (Subscription sub : VivaApplication.getUser(Drive.app()).getmSubScription()) {
			if (sub.getId() == id && sub.getType() == type) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void selfMedia_tabListsAccountsAndSubscribesOne() {
		TabHome home = drive.startHome();
		home.getTabHost().setCurrentTab(2);
		drive.idle(1);
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof SelfMediaActivity);
		ListView list = view("media_dis_list_fg");
		drive.idle(1);
		assertTrue("self-media accounts", list.getAdapter().getCount() > 1);
		Subscription account = (Subscription) list.getAdapter().getItem(0);
		assertFalse(subscribed(account.getId(), account.getType()));
		android.widget.CheckBox book = (android.widget.CheckBox) list.getChildAt(0).findViewById(viva.jcwb.R.id.media_dis_book_cb);
		book.performClick();
		drive.idle(0);
		assertTrue(book.isChecked());
		assertTrue("subscribed", subscribed(account.getId(), account.getType()));
	}

	private static List<String> tags() {
		RadioGroup group = view("activity_homepage_maincotains_secondary_categroy");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++) {
			names.add(String.valueOf(((TextView) group.getChildAt(i)).getText()));
		}
		return names;
	}

	@Test
	public void channelEditor_reorderAndAddKeptAfterRestart() {
		TabHome home = drive.startHome();
		List<String> before = tags();
		click("activity_homepage_maincontains_openorder_button");
		drive.idle(1);
		viva.reader.adapter.BookAdapter mine = (viva.reader.adapter.BookAdapter) ((android.widget.GridView) view("dgv_interest")).getAdapter();
		mine.exchange(1, 2);
		// "more channels" (the channel list vivacitys.json answered): add the first one
		android.widget.GridView more = view("no_order_interest_gridView");
		String added = ((viva.reader.meta.guidance.Subscription) more.getAdapter().getItem(0)).getName();
		assertFalse(before.contains(added));
		more.performItemClick(more.getChildAt(0), 0, 0);
		drive.idle(0);
		click("iv_interest_switch");
		drive.idle(1);
		List<String> after = tags();
		assertEquals(before.get(2), after.get(1));
		assertEquals(before.get(1), after.get(2));
		assertEquals(added, after.get(after.size() - 1));
		// restart: the home screen and the launcher again
		home.finish();
		drive.settle();
		drive.launch(null);
		drive.toHome();
		assertEquals(after, tags());
	}

	/** Waits until the ad server was told that the ad of that space was shown. */
	private void reportedShow(String space) {
		for (int i = 0; i < 50; i++) {
			for (com.google.gson.JsonObject o : new ArrayList<com.google.gson.JsonObject>(standin.Store.get().list("adReports"))) {
				if (o.toString().contains("\"show\"") && o.toString().contains("\"" + space + "\"")) {
					return;
				}
			}
			drive.idle(0.1);
		}
		throw new AssertionError("no show reported for " + space);
	}

	@Test
	public void feedAds_adRowAndFocusAdInChannelFeed() {
		drive.startHome();
		drive.idle(1);
		XListView list = view("channel_listview");
		int feed = -1, video = -1;
		boolean focus = false;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof viva.reader.meta.topic.TopicItem && ((viva.reader.meta.topic.TopicItem) o).getAdData() != null) {
				boolean mp4 = "MP4".equals(((viva.reader.meta.topic.TopicItem) o).getAdData().getmAdData().style_code);
				if (mp4) {
					video = i;
				} else if (feed < 0) {
					feed = i;
				}
			}
			if (o instanceof viva.reader.meta.topic.TopicBlock && ((viva.reader.meta.topic.TopicBlock) o).getTemplate() == 101) {
				for (viva.reader.meta.topic.TopicItem it : ((viva.reader.meta.topic.TopicBlock) o).getTopicItems()) {
					focus |= it.getBannerData() != null;
				}
			}
		}
		assertTrue("feed ad row", feed > 0);
		assertTrue("focus ad in the banner", focus);
		reportedShow("T_FOCUS");
		list.setSelection(feed);
		drive.settle();
		reportedShow("FEED");
		// the MP4 feed ad plays inline in its row
		assertTrue("video ad row", video > feed);
		list.setSelection(video);
		drive.settle();
		assertTrue("the video ad's view in the feed", holds(list, com.solnorix.widget.AdFeedMediaView.class));
	}

	private static boolean holds(View v, Class<?> cls) {
		if (cls.isInstance(v)) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (holds(((ViewGroup) v).getChildAt(i), cls)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void city_channelSwitchesToAnotherCity() {
		drive.startHome();
		int pos = tags().indexOf("北京");
		assertTrue("the city channel among the tags", pos > 0);
		((RadioGroup) view("activity_homepage_maincotains_secondary_categroy")).getChildAt(pos).performClick();
		cityLoaded();
		assertEquals("北京", ((TextView) view("channel_city_name")).getText().toString());
		click("channel_city_change");
		ListView cities = view("dlg_city_list");
		assertEquals(3, cities.getAdapter().getCount());
		cities.performItemClick(cities.getChildAt(1), 1, 1);
		drive.idle(1);
		assertEquals("上海", tags().get(pos));
		((RadioGroup) view("activity_homepage_maincotains_secondary_categroy")).getChildAt(pos).performClick();
		cityLoaded();
		assertEquals("上海", ((TextView) view("channel_city_name")).getText().toString());
	}

	/** Waits for the city channel's page: its "切换城市" header shows once its feed is in. */
	private void cityLoaded() {
		for (int i = 0; i < 5 && Drive.find("channel_city_name") == null; i++) {
			drive.idle(1);
		}
	}

	@Test
	public void channelPage_followAndUnfollow() {
		TabHome home = drive.startHome();
		Activity tab = home.getLocalActivityManager().getCurrentActivity();
		InterestActivity.invoke(tab, 5, 1, VivaApplication.getUser(tab).getUid(), 107, "5");
		drive.idle(1);
		assertTrue("front: " + drive.front(), drive.front() instanceof InterestActivity);
		XListView feed = view("channel_listview");
		assertTrue("the channel's feed", feed.getAdapter().getCount() > 2);
		assertFalse(subscribed(5, 1));
		click("activity_interest_order_textView");
		drive.idle(0);
		assertTrue("followed", subscribed(5, 1));
		assertEquals(Drive.app().getString(viva.jcwb.R.string.cancel_care), ((TextView) view("activity_interest_order_textView")).getText());
		click("activity_interest_order_textView");
		drive.idle(0);
		assertFalse("unfollowed", subscribed(5, 1));
	}

	@Test
	public void brandPage_subscribeShareAndIssueList() {
		TabHome home = drive.startHome();
		Activity tab = home.getLocalActivityManager().getCurrentActivity();
		BrandActivity.invoke(tab, 201, 2, VivaApplication.getUser(tab).getUid());
		drive.idle(1);
		assertTrue("front: " + drive.front(), drive.front() instanceof BrandActivity);
		assertEquals("城市画报", ((TextView) view("template_zhuanti_header_caption")).getText().toString());
		boolean was = subscribed(201, 2);
		click("fragment_brand_order_textView");
		drive.idle(0);
		assertEquals("subscription toggled", !was, subscribed(201, 2));
		click("template_zhuanti_header_recommendbutton");
		drive.idle(0);
		assertTrue("share menu", ((BrandActivity) drive.front()).getSupportFragmentManager()
				.findFragmentById(android.R.id.content) instanceof viva.reader.fragment.ShareMenuFragment);
		BrandListActivity.invoke(drive.front(), 201, "城市画报");
		drive.idle(1);
		assertTrue("front: " + drive.front(), drive.front() instanceof BrandListActivity);
		android.widget.ExpandableListView issues = view("activity_magazines_listview");
		assertTrue("issues", issues.getExpandableListAdapter().getGroupCount() > 0);
		view("magazine_list_item_cover_img").performClick();
		Intent read = shadowOf(Drive.app()).getNextStartedActivity();
		assertEquals("viva.reader.activity.VPlayerActivity", read.getComponent().getClassName());
	}

	@Test
	public void feed_showsChannelRefreshesLoadsMoreAndOpensItem() {
		drive.startHome();
		drive.idle(1);
		XListView list = view("channel_listview");
		int first = list.getAdapter().getCount();
		assertTrue("feed rows", first > 2);
		pull(list, 600);
		assertTrue("pulled down: refreshing", list.mPullRefreshing);
		drive.idle(0);
		assertFalse("refresh done", list.mPullRefreshing);
		list.performItemClick(list.mFooterView, list.getAdapter().getCount() - 1, 0);
		drive.idle(0);
		assertTrue("load more adds rows", list.getAdapter().getCount() > first);
		// past the focus banner and the feed ad row at the top
		list.setSelection(5);
		drive.settle();
		View item = null;
		for (int i = 0; item == null && i < list.getChildCount(); i++) {
			item = clickable(list.getChildAt(i));
		}
		assertNotNull("an item to tap", item);
		item.performClick();
		// TopicItemClickUtil sends the tap to the item's screen (taken here, not opened: it is another part's)
		Intent next = shadowOf(Drive.app()).getNextStartedActivity();
		assertNotNull("an item opens its screen", next);
		assertNotNull(next.getComponent());
	}

	/** A channel added in the editor counts its subscriber once; reopening the editor sends it again and leaves the count. */
	@Test
	public void channelEditor_reopeningKeepsSubscriberCount() {
		drive.startHome();
		int before = standin.Store.get().count("subCounts", "1-5", 0);
		click("activity_homepage_maincontains_openorder_button");
		drive.idle(1);
		drive.tap("旅行");
		drive.idle(0);
		click("iv_interest_switch");
		drive.idle(1);
		click("activity_homepage_maincontains_openorder_button");
		drive.idle(1);
		click("iv_interest_switch");
		drive.idle(1);
		assertTrue(subscribed(5, 1));
		assertEquals(before + 1, standin.Store.get().count("subCounts", "1-5", 0));
	}
}
