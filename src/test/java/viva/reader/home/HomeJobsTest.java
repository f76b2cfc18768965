package viva.reader.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static viva.reader.start.Drive.view;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import net.simonvt.menudrawer.MenuDrawer;
import viva.reader.activity.BrandActivity;
import viva.reader.activity.BrandListActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.ResultBrandActivity;
import viva.reader.activity.TabHome;
import viva.reader.adapter.TopicInfoListAdapter;
import viva.reader.app.VivaApplication;
import viva.reader.home.topic.TopicWebViewActivity;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.start.Drive;
import viva.reader.widget.XListView;

/**
 * The jobs of the home path, each from the launcher against the stand-in server and by taps: the start, a channel's
 * feed and its carousel, the city channel, self-media accounts, the channel editor, a channel page, a brand page and
 * its issue list, and the tasks these credit.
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
		if (v == null || !v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) {
			return null;
		}
		android.graphics.Rect shown = new android.graphics.Rect();
		// a view that a user sees whole, not a sliver at the screen's edge
		if (v.hasOnClickListeners() && v.getGlobalVisibleRect(shown) && shown.height() == v.getHeight()) {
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

	/** Drags the list down by dy pixels, as a finger would. */
	private static void pull(ListView list, float dy) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, 10 + dy * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 10 + dy, 0));
	}

	/** The views with this id in every window, top window last. */
	private static List<View> all(String name) {
		List<View> out = new ArrayList<View>();
		for (View root : Drive.windows()) {
			all(root, Drive.app().getResources().getIdentifier(name, "id", Drive.app().getPackageName()), out);
		}
		return out;
	}

	private static void all(View v, int id, List<View> out) {
		if (v.getId() == id) {
			out.add(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			all(((ViewGroup) v).getChildAt(i), id, out);
		}
	}

	/**
	 * The view with this id that is on screen, waiting up to 5 s for it (a feed shows once it is in): a pager keeps
	 * the pages beside its own laid out and shown too, and scrolls to a new page as it draws (computeScroll, here).
	 */
	@SuppressWarnings("unchecked")
	private <T extends View> T onScreen(String name) {
		for (int wait = 0; wait < 5; wait++) {
			List<View> found = all(name);
			for (int i = found.size() - 1; i >= 0; i--) {
				boolean current = found.get(i).isShown();
				for (View c = found.get(i); current && c.getParent() instanceof View; c = (View) c.getParent()) {
					if (c.getParent() instanceof ViewPager) {
						ViewPager pager = (ViewPager) c.getParent();
						pager.computeScroll();
						pager.computeScroll();
						current = c.getLeft() == pager.getScrollX();
					}
				}
				if (current) {
					return (T) found.get(i);
				}
			}
			drive.idle(1);
		}
		throw new AssertionError("no " + name + " on screen");
	}

	/** The titles of the items in a feed. */
	private static List<String> titles(ListView feed) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < feed.getAdapter().getCount(); i++) {
			Object o = feed.getAdapter().getItem(i);
			if (o instanceof TopicItem && ((TopicItem) o).getTitle() != null) {
				out.add(((TopicItem) o).getTitle());
			}
		}
		return out;
	}

	/** No "完成任务" prompt shows: no task of the list counts that action. */
	private static void noTaskDone() {
		for (String s : Drive.texts()) {
			assertFalse(s, s.contains("完成任务"));
		}
	}

	/** The start → TabHome → the keyword searched from the channel editor. */
	private void search(String keyword) {
		drive.startHome();
		drive.search(keyword);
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
		drive.tap("activity_homepage_channel_topbar_user_header_layout");
		drive.idle(2);
		assertTrue("drawer opened from the avatar", drawer.isMenuVisible());
		// the back key goes to the tab: it closes the drawer; with the hint gone, and after a screen over the tab has
		// closed (the tab lays itself out again on resume), it asks for a second press, which ends the app
		drive.back();
		drive.idle(1);
		assertFalse("drawer closed by back", drawer.isMenuVisible());
		drive.tap("点击打开文章");
		drive.scroll("channel_listview");
		drive.tap("activity_homepage_channel_topbar_user_header_layout");
		drive.tap("设置");
		drive.back();
		drive.back();
		assertFalse("drawer closed by back after 设置", drawer.isMenuVisible());
		drive.back();
		assertTrue(drive.front() instanceof TabHome);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		drive.back();
		assertNull("the app ended", drive.front());
	}

	private static boolean subscribed(int id, int type) {
		for (Subscription sub : VivaApplication.getUser(Drive.app()).getmSubScription()) {
			if (sub.getId() == id && sub.getType() == type) {
				return true;
			}
		}
		return false;
	}

	/** Only this account's posts, and some. */
	private static void ownPosts(String account, List<String> titles) {
		assertFalse(titles.toString(), titles.isEmpty());
		for (String t : titles) {
			assertTrue(account + ": " + titles, t.startsWith(account + "："));
		}
	}

	@Test
	public void selfMedia_subscribeAccountsEachTabAndPageItsOwnPosts() {
		TabHome home = drive.startHome();
		drive.tap("自媒体");
		drive.idle(1);
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof SelfMediaActivity);
		assertTrue("self-media accounts", ((ListView) view("media_dis_list_fg")).getAdapter().getCount() > 1);
		for (int i = 0; i < 2; i++) {
			Subscription account = (Subscription) ((ListView) view("media_dis_list_fg")).getAdapter().getItem(i);
			assertFalse(subscribed(account.getId(), account.getType()));
			drive.tap("media_dis_book_cb", i + 1);
			drive.idle(0);
			assertTrue("subscribed", subscribed(account.getId(), account.getType()));
		}
		// their tabs
		drive.tap("数码控");
		drive.idle(1);
		ownPosts("数码控", titles(onScreen("channel_listview")));
		drive.tap("吃货日记");
		drive.idle(1);
		ownPosts("吃货日记", titles(onScreen("channel_listview")));
		// an account's page, from the list
		drive.tap("自媒体");
		drive.tap("吃货日记的自媒体");
		drive.idle(1);
		assertTrue("front: " + drive.front(), drive.front() instanceof InterestActivity);
		ownPosts("吃货日记", titles(onScreen("channel_listview")));
	}

	private static List<String> tags() {
		RadioGroup group = view("activity_homepage_maincotains_secondary_categroy");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++) {
			names.add(String.valueOf(((TextView) group.getChildAt(i)).getText()));
		}
		return names;
	}

	/** Long-presses the cell at from in the grid and drags it onto the cell at to, as a finger would. */
	private void drag(GridView grid, int from, int to) {
		View a = grid.getChildAt(from), b = grid.getChildAt(to);
		float x = a.getLeft() + a.getWidth() / 2f, y = a.getTop() + a.getHeight() / 2f;
		float tx = b.getLeft() + b.getWidth() / 2f, ty = b.getTop() + b.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		drive.idle(1);
		for (int i = 1; i <= 10; i++) {
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + (tx - x) * i / 10, y + (ty - y) * i / 10, 0));
			drive.idle(0.05);
		}
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, tx, ty, 0));
		drive.settle();
	}

	@Test
	public void channelEditor_addThenEditModeReorderKeptAfterRestart() {
		drive.startHome();
		List<String> before = tags();
		drive.tap("+");
		drive.idle(1);
		// "more channels" (the channel list vivacitys.json answered): add the first one
		GridView more = view("no_order_interest_gridView");
		String added = ((Subscription) more.getAdapter().getItem(0)).getName();
		assertFalse(before.contains(added));
		drive.tap(added);
		drive.idle(0);
		// the edit toggle has its word; edit mode hides "more channels"
		drive.tap("编辑");
		assertNull("more channels in edit mode", Drive.find("no_order_interest_gridView"));
		// a long press on the second channel and a drag onto the third
		drag((GridView) view("dgv_interest"), 1, 2);
		drive.tap("iv_interest_switch");
		drive.idle(1);
		List<String> after = tags();
		assertEquals(before.get(2), after.get(1));
		assertEquals(before.get(1), after.get(2));
		assertEquals(added, after.get(after.size() - 1));
		// the app opened again
		drive.startAgain();
		drive.toHome();
		assertEquals(after, tags());
	}

	/** A channel that the channel list gives with an empty name is kept among "more channels" when the editor opens. */
	@Test
	public void channelEditor_opensWithAChannelOfEmptyName() {
		com.google.gson.JsonObject blank = standin.Store.get().byId("channels", 8).deepCopy();
		blank.addProperty("id", 99);
		blank.addProperty("name", "");
		standin.Store.get().arr("channels").add(blank);
		try {
			drive.startHome();
			drive.tap("+");
			drive.idle(1);
			GridView more = view("no_order_interest_gridView");
			Subscription last = (Subscription) more.getAdapter().getItem(more.getAdapter().getCount() - 1);
			assertEquals(99, last.getId());
			assertEquals("", last.getName());
		} finally {
			standin.Store.get().arr("channels").remove(blank);
		}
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
	public void feedAds_adRowAndFocusAdInTheChannelsOneCarousel() throws InterruptedException {
		drive.startHome();
		drive.idle(1);
		// the carousel turns every 5 s of the machine's time (TipGallery's Timer), not while its page is paused
		android.widget.Gallery carousel = view("template101_flipper");
		int page = carousel.getSelectedItemPosition();
		Thread.sleep(5500);
		drive.idle(0);
		assertTrue("turned by itself", carousel.getSelectedItemPosition() > page);
		drive.tap("我的订阅");
		page = carousel.getSelectedItemPosition();
		Thread.sleep(5500);
		drive.idle(0);
		assertEquals("stopped while paused", page, carousel.getSelectedItemPosition());
		drive.back();
		XListView list = view("channel_listview");
		int feed = -1, video = -1, carousels = 0;
		boolean focus = false, own = false;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof TopicItem && ((TopicItem) o).getAdData() != null) {
				boolean mp4 = "MP4".equals(((TopicItem) o).getAdData().getmAdData().style_code);
				if (mp4) {
					video = i;
				} else if (feed < 0) {
					feed = i;
				}
			}
			if (o instanceof TopicBlock && ((TopicBlock) o).getTemplate() == 101) {
				carousels++;
				for (TopicItem it : ((TopicBlock) o).getTopicItems()) {
					focus |= it.getBannerData() != null;
					own |= "今日要闻（焦点）".equals(it.getTitle());
				}
			}
		}
		assertTrue("feed ad row", feed > 0);
		assertEquals("one carousel", 1, carousels);
		assertTrue("the channel's focus items and the focus ad in it", own && focus);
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
	public void city_anotherCityOpensInPlaceWithItsOwnFeed() {
		drive.startHome();
		int pos = tags().indexOf("北京");
		assertTrue("the city channel among the tags", pos > 0);
		drive.tap("北京");
		assertEquals("北京", ((TextView) onScreen("channel_city_name")).getText().toString());
		assertTrue(titles(onScreen("channel_listview")).contains("故宫初雪"));
		drive.tap("channel_city_change");
		ListView cities = view("dlg_city_list");
		assertEquals(3, cities.getAdapter().getCount());
		drive.tap("上海");
		drive.idle(1);
		// the new city opens by itself, in the old one's place, with its own feed
		assertEquals("上海", tags().get(pos));
		assertEquals("上海", ((TextView) onScreen("channel_city_name")).getText().toString());
		List<String> feed = titles(onScreen("channel_listview"));
		assertTrue(feed.toString(), feed.contains("外滩灯光秀") && !feed.contains("故宫初雪"));
		// two quick taps as steps: the frames drawn after each bring the pager to the second one's page
		drive.step("tap 汽车");
		drive.step("tap 上海");
		ViewPager pager = view("activity_homepage_container");
		View page = view("channel_city_name");
		while (page.getParent() != pager) {
			page = (View) page.getParent();
		}
		assertEquals("上海's page shown", page.getLeft(), pager.getScrollX());
	}

	@Test
	public void channelPage_fromSearchFollowCreditsNoOtherTaskAndUnfollow() {
		search("旅");
		drive.tap("旅行");
		drive.idle(1);
		assertTrue("front: " + drive.front(), drive.front() instanceof InterestActivity);
		XListView feed = onScreen("channel_listview");
		assertTrue("the channel's feed", titles(feed).contains("旅行第1条"));
		assertFalse(subscribed(5, 1));
		drive.tap("activity_interest_order_textView");
		drive.idle(0);
		assertTrue("followed", subscribed(5, 1));
		// a follow is no share (分享1篇文章 once had its number)
		noTaskDone();
		assertEquals(Drive.app().getString(viva.jcwb.R.string.cancel_care), ((TextView) view("activity_interest_order_textView")).getText());
		drive.tap("activity_interest_order_textView");
		drive.idle(0);
		assertFalse("unfollowed", subscribed(5, 1));
	}

	@Test
	public void brandPage_fromSearchSubscribeShareIssueListAndDownloadCreditNoTask() {
		search("城市");
		drive.tap("城市画报");
		drive.idle(1);
		assertTrue("front: " + drive.front(), drive.front() instanceof BrandActivity);
		assertEquals("城市画报", ((TextView) view("template_zhuanti_header_caption")).getText().toString());
		boolean was = subscribed(201, 2);
		drive.tap("fragment_brand_order_textView");
		drive.idle(0);
		assertEquals("subscription toggled", !was, subscribed(201, 2));
		drive.tap("template_zhuanti_header_recommendbutton");
		drive.idle(0);
		assertTrue("share menu", ((BrandActivity) drive.front()).getSupportFragmentManager()
				.findFragmentById(android.R.id.content) instanceof viva.reader.fragment.ShareMenuFragment);
		drive.back();
		// 往期: the footer of the brand's issue rows
		drive.tap("查看更多");
		drive.idle(1);
		assertTrue("front: " + drive.front(), drive.front() instanceof BrandListActivity);
		assertEquals(201, drive.front().getIntent().getIntExtra(BrandListActivity.KEY_BRANDID, 0));
		android.widget.ExpandableListView issues = view("activity_magazines_listview");
		assertTrue("issues", issues.getExpandableListAdapter().getGroupCount() > 0);
		view("magazine_list_item_cover_img").performClick();
		Intent read = shadowOf(Drive.app()).getNextStartedActivity();
		assertEquals("viva.reader.activity.VPlayerActivity", read.getComponent().getClassName());
		// a download is no sign-in (签到 once had its number)
		drive.tap("magazine_list_item_download");
		drive.idle(1);
		noTaskDone();
	}

	/** A pull on a brand page right after it loaded is held back (one load in 5 s), and the list stops refreshing. */
	@Test
	public void resultBrandPage_pullSoonAfterLoadStopsRefreshing() {
		drive.startHome();
		drive.open(new Intent(Drive.app(), ResultBrandActivity.class).putExtra("brandid", 201));
		drive.idle(0);
		assertEquals("城市画报", ((TextView) view("template_zhuanti_header_caption")).getText().toString());
		XListView list = view("result_fragment_brand_listview");
		pull(list, 600);
		drive.idle(0);
		assertFalse("refresh stopped", list.mPullRefreshing);
	}

	/** A topic page is loaded over HTTPS, and a link on it opens in WebActivity. */
	@Test
	public void topicPage_loadsOverHttpsAndOpensLinks() {
		drive.open(new Intent(Drive.app(), TopicWebViewActivity.class).putExtra("requesttype", 1).putExtra("requestid", "42"));
		WebView web = view("topic_webview");
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://static.magazine-reader.example/h5/special/index.html?"));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://static.magazine-reader.example/h5/special/a.html");
		assertNotNull(shadowOf(Drive.app()).getNextStartedActivity());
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
		// the next screenful, past the carousel at the top
		drive.scroll("channel_listview");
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

	/** A poster row (template 108) of a video item (stypeid 4) binds and shows its video badge. */
	@Test
	public void feed_posterRowOfAVideoItemShowsItsBadge() {
		TopicItem item = new TopicItem();
		item.setTemplate(108);
		item.setStypeid(4);
		item.setTitle("视频");
		TopicBlock block = new TopicBlock();
		block.setTopicItems(new ArrayList<TopicItem>(java.util.Arrays.asList(item)));
		TopicInfoListAdapter adapter = new TopicInfoListAdapter(Drive.app(), java.util.Arrays.asList(block), "", false);
		View row = adapter.getView(0, null, new android.widget.FrameLayout(Drive.app()));
		assertEquals(View.VISIBLE, row.findViewById(viva.jcwb.R.id.template108_video_imageview).getVisibility());
	}

	/** A channel added in the editor counts its subscriber once; reopening the editor sends it again and leaves the count. */
	@Test
	public void channelEditor_reopeningKeepsSubscriberCount() {
		drive.startHome();
		int before = standin.Store.get().count("subCounts", "1-5", 0);
		drive.tap("activity_homepage_maincontains_openorder_button");
		drive.idle(1);
		drive.tap("旅行");
		drive.idle(0);
		drive.tap("iv_interest_switch");
		drive.idle(1);
		drive.tap("activity_homepage_maincontains_openorder_button");
		drive.idle(1);
		View editor = view("dgv_interest");
		drive.back();
		drive.idle(1);
		drive.frames();
		assertFalse("back left the editor, no longer drawn", editor.isAttachedToWindow());
		assertTrue(drive.front() instanceof TabHome);
		assertTrue(subscribed(5, 1));
		assertEquals(before + 1, standin.Store.get().count("subCounts", "1-5", 0));
	}

	/** Each tab keeps its own screen: going from 问答 to 社区 and back finds the same Q&A screen. */
	@Test
	public void tabs_qaAndCommunityKeepTheirScreens() {
		TabHome home = drive.startHome();
		drive.tap("问答");
		drive.idle(1);
		android.app.Activity qa = home.getLocalActivityManager().getCurrentActivity();
		assertTrue(qa instanceof lifetimes.questions.AgentActivity);
		drive.tap("社区");
		drive.idle(1);
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof CommunityActivity);
		drive.tap("问答");
		drive.idle(1);
		assertTrue("the same Q&A screen", qa == home.getLocalActivityManager().getCurrentActivity());
	}
}
