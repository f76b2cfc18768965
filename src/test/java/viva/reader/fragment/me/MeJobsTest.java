/*
 * Runs the "me" drawer's user jobs end to end under Robolectric, each test tapping through the
 * real screens and then checking both the UI and the server's Store. Before each test, start
 * resets server data, builds a new Drive and opens the drawer from TabHome's avatar. Tests share
 * the Drive, the Store, the local user row read through DAOFactory, and Robolectric's toast and
 * activity shadows. Helpers wrap repeated sequences: login fills the phone form, loggedIn also
 * reopens the drawer so the name refreshes, cell paces taps on grid cells, and await polls for
 * work done on the app's own request thread.
 */
package viva.reader.fragment.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.HttpsTunnel;
import standin.Json;
import standin.StandInServer;
import standin.Store;
import viva.reader.activity.HelperActivity;
import viva.reader.activity.LuckyguyActicity;
import viva.reader.activity.MeActivityNew;
import viva.reader.activity.MeHandleFragmentActivity;
import viva.reader.activity.MyCommentActivity;
import viva.reader.activity.SettingActivity;
import viva.reader.activity.SubscriptionActivity;
import viva.reader.activity.TabHome;
import viva.reader.activity.TaskAcitvity;
import viva.reader.activity.UserLoginActivityNew;
import viva.reader.activity.VShoppingActivity;
import viva.reader.db.DAOFactory;
import viva.reader.db.HotArticleDaoSqlImpl;
import viva.reader.meta.Login;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.NetworkManager;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.app.VivaApplication;
import viva.reader.start.Drive;
import viva.reader.util.FileUtil;
import viva.reader.util.UploadCallback;
import viva.reader.util.VivaGeneralUtil;

/**
 * The jobs of the "me" drawer against the stand-in server, from the launcher through TabHome's avatar
 * into the drawer: log in and out, profile, sign-in and lucky wheel, tasks, shops, feedback, settings,
 * subscriptions and my comments.
 */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {
	/**
	 * Typed into the login form by login and by phoneLoginWrongAndRightCodeThenLogout; both then
	 * expect the nickname 用户8000.
	 */
	private static final String PHONE = "13800138000";
	/**
	 * Created fresh in start for every test, so no screen state carries from one test to the next.
	 */
	private Drive drive;

	/** Launcher → first-run guide (paged to its end) → TabHome → avatar: the drawer shows MeActivityNew. */
	@Before
	public void start() {
		Drive.startServer();
		// Clears data that an earlier test changed, such as users, currency, feedback and counts,
		// before the app loads anything.
		StandInServer.reset();
		drive = new Drive();
		drive.startHome();
		click(Drive.view("activity_homepage_channel_topbar_user_header_layout"));
		// Gives the drawer a second to open before the test asserts that it shows.
		drive.idle(1);
		assertTrue(TabHome.isShowingWithSlidingLayout());
	}

	// ---- helpers ----

	private void click(View v) {
		v.performClick();
		// performClick runs the listener at once; settle then lets the work it posted run before
		// the caller checks results.
		drive.settle();
	}

	/**
	 * Taps a grid or list cell whose own click listener does the work (not the AdapterView's item click). The drawer
	 * takes one cell a half second of real time (MeFragmentNew's isClicked), so a tap comes no sooner, as a finger's.
	 */
	private void cell(String text) {
		try {
			// Real wall-clock time is needed because the drawer's throttle measures real time,
			// which idling the looper does not advance.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the test runner can still see the interrupt.
			Thread.currentThread().interrupt();
		}
		View v = Drive.find(text);
		// Climbs from the text view to the cell directly under the AdapterView, where the click
		// listener sits; if the text is in no AdapterView, the climb ends in an exception.
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		click(v);
	}

	/** Waits for what the app sends through its own request thread, which Drive.idle does not watch. */
	private void await(java.util.function.BooleanSupplier done) {
		// Polls at most 40 times at 0.2 s, about 8 s, and returns quietly on timeout, so every
		// caller asserts its condition again afterwards.
		for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
			drive.idle(0.2);
		}
	}

	private static String text(String id) {
		// String.valueOf turns a null text into "null" instead of throwing.
		return String.valueOf(((TextView) Drive.view(id)).getText());
	}

	private static int userType() {
		// Reads the local user row for the current login id: type 1 before a phone login, 4 after
		// it, and 1 again after logout.
		return DAOFactory.getUserDAO().getUser(Login.getLoginId(Drive.app())).getUser_type();
	}

	private static JsonObject serverUser() {
		// Reads the server's own record of the current user, so server effects are checked apart
		// from what the screen shows.
		return Store.get().user(Login.getLoginId(Drive.app()));
	}

	private void login() {
		// Taps whatever the name field currently shows, because logged out it holds a prompt
		// rather than a name.
		drive.tap(text("me_layout_new_user_name"));
		drive.type("new_fragment_me_login_input_phone_number_et", PHONE);
		drive.tap("new_fragment_me_login_get_check_mark_btn");
		// Lets the code request finish before the code is typed.
		drive.idle(0);
		drive.type("new_fragment_me_login_input_check_mark", "123456");
		drive.tap("new_fragment_me_login_btn");
		// Gives the login a second to complete and the login screen to close.
		drive.idle(1);
	}

	/** Logs in by phone, then closes and reopens the drawer (its listener refreshes the me page). */
	private void loggedIn() {
		login();
		// Closes and reopens the drawer, idling a second each way; the reopen fires the listener
		// that refreshes the name.
		TabHome.showOrHideSlidingLayout();
		drive.idle(1);
		TabHome.showOrHideSlidingLayout();
		drive.idle(1);
		assertEquals("用户8000", text("me_layout_new_user_name"));
	}

	private MeFragmentNew meFragment() {
		// TabHome hosts the drawer page as an activity in its LocalActivityManager, keyed by class
		// name.
		Activity me = ((TabHome) drive.front()).getLocalActivityManager().getActivity(MeActivityNew.class.getName());
		// Takes the first support fragment as MeFragmentNew; the cast fails if another fragment
		// comes first.
		return (MeFragmentNew) ((FragmentActivity) me).getSupportFragmentManager().getFragments().get(0);
	}

	// ---- jobs ----

	@Test
	public void phoneLoginWrongAndRightCodeThenLogout() {
		assertEquals(1, userType());
		// Cleared so that the tunnel check further down only sees tunnels this login opened.
		HttpsTunnel.TUNNELLED.clear();
		drive.tap(text("me_layout_new_user_name"));
		assertTrue(drive.front() instanceof UserLoginActivityNew);
		drive.type("new_fragment_me_login_input_phone_number_et", PHONE);
		drive.tap("new_fragment_me_login_get_check_mark_btn");
		drive.idle(0);
		drive.type("new_fragment_me_login_input_check_mark", "111111");
		drive.tap("new_fragment_me_login_btn");
		drive.idle(0);
		// A wrong code toasts and leaves the user on the login screen, with the user type
		// unchanged.
		assertEquals("验证码错误，请重新获取", ShadowToast.getTextOfLatestToast());
		assertTrue(drive.front() instanceof UserLoginActivityNew);
		assertEquals(1, userType());

		// A fresh code is requested before the right one is typed.
		drive.tap("new_fragment_me_login_get_check_mark_btn");
		drive.idle(0);
		drive.type("new_fragment_me_login_input_check_mark", "123456");
		drive.tap("new_fragment_me_login_btn");
		drive.idle(1);
		assertTrue(drive.front() instanceof TabHome);
		assertEquals(4, userType());
		// Shows the login went through an HTTPS tunnel to port 443.
		assertTrue(HttpsTunnel.TUNNELLED.contains("203.0.113.10:443"));
		assertEquals("用户8000", DAOFactory.getUserDAO().getUser(Login.getLoginId(Drive.app())).getNickName());

		drive.tap("设置");
		drive.tap("退出登录");
		drive.tap("确定");
		drive.idle(1);
		// Logout from settings, once confirmed, returns the user type to 1.
		assertEquals(1, userType());
	}

	@Test
	public void profileNicknameAndAvatar() {
		loggedIn();
		drive.tap("用户8000");
		drive.tap("修改昵称");
		drive.idle(0);
		drive.type("me_nickname_ed", "小明");
		drive.tap("保存");
		drive.idle(1);
		assertEquals("小明", Json.s(serverUser(), "nickName"));
		assertEquals("小明", text("me_layout_new_user_name"));

		// the picture comes back from the system's gallery and crop screens
		String before = Json.s(serverUser(), "headIcon");
		// Delivers an 8×8 bitmap under "data" as the crop screen's result, straight to the
		// fragment, skipping the gallery and crop screens.
		Intent crop = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		meFragment().onActivityResult(3, Activity.RESULT_OK, crop);
		// The upload runs on the app's request thread, so this polls until the server's headIcon
		// differs from the old value.
		await(() -> !before.equals(Json.s(serverUser(), "headIcon")));
		assertNotEquals(before, Json.s(serverUser(), "headIcon"));
	}

	/** An upload through the upload queue whose connection fails: its request hears the failure. */
	@Test
	public void failedUploadIsReportedToItsRequest() throws java.io.IOException {
		VivaHttpRequest request = new VivaHttpRequest("http://203.0.113.10/x1-interface-v5/json/changeheadicon.json", VivaHttpRequest.POST);
		request.setBody(new byte[] { 1 });
		// A one-element array lets the lambda store the response the test reads later.
		final VivaHttpResponse[] got = new VivaHttpResponse[1];
		request.setOnHttpResponse(rsp -> got[0] = rsp);
		// the proxy, through which every request goes, is a port nothing listens on: the connection is refused
		String proxy = System.getProperty("http.proxyPort");
		// Binding port 0 takes a free port, and closing the socket at the end of this block leaves
		// nothing listening there, so the proxy connection is refused.
		try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			VivaGeneralUtil.uploadFileRequest(Drive.app(), request, new UploadCallback() {
				public void onStart(long size) {}
				public void onProgressUpdate(long currentSize, long size) {}
				public VivaHttpResponse getHttpResult(VivaHttpRequest r) { return null; }
				public void onSucceed(Object result) {}
				public void onFailed() {}
				public void setCancel() {}
				public boolean getCancel() { return false; }
			});
			await(() -> got[0] != null);
		} finally {
			// Puts the proxy port back so later requests reach the server.
			System.setProperty("http.proxyPort", proxy);
		}
		// The null guard turns a timeout into a plain assertion failure against 0 instead of a
		// NullPointerException.
		assertEquals(NetworkManager.NC_REQUEST_SEND_FAILED, got[0] == null ? 0 : got[0].getResponseCode());
	}

	@Test
	public void signInOnCalendarClaimAwardAndSpinLuckyWheel() {
		loggedIn();
		drive.tap("签到");
		drive.idle(0);
		assertTrue(drive.front() instanceof MeHandleFragmentActivity);
		// Gold is read after the sign-in page opens but before the calendar tap.
		int gold = Json.i(serverUser(), "currency");
		cell("签到");
		drive.idle(0);
		assertTrue(Drive.texts().contains("已签"));
		// Signing in adds 5 gold on the server.
		assertEquals(gold + 5, Json.i(serverUser(), "currency"));
		drive.tap("领取奖励");
		drive.idle(0);
		assertTrue(Drive.texts().contains("奖励已领取"));
		// The award brings the shown gold to gold + 55, so claiming it adds 50 on top of the
		// sign-in's 5.
		assertEquals(String.valueOf(gold + 55), text("gold_num_sigen"));
		drive.tap("返回");
		assertEquals("已签到", text("me_layout_sign_name"));

		cell("幸运转盘");
		drive.idle(0);
		assertTrue(drive.front() instanceof LuckyguyActicity);
		WebView page = (WebView) Drive.find("lucky_webview");
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http"));
		// the wheel page hands the prize to the app through its viva:lottery: link
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "viva:lottery:login?uid=1&awardid=7&awardtype=1");
		// Calling the client's shouldOverrideUrlLoading directly acts as the page following that
		// link; the server then records awardid 7 as the first lotteryInfo entry.
		drive.idle(1);
		assertEquals("7", Json.s(Store.get().list("lotteryInfo").get(0), "awardid"));
	}

	@Test
	@Config(qualifiers = "w360dp-h2400dp")
	public void dailyTasksAndTaskGold() {
		loggedIn();
		int uid = Login.getLoginId(Drive.app());
		// The key uses the default time zone, so it must name the same day the app sees as today.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// Records a sign-in for this uid, both overall and for today, so the sign-in task is
		// already complete and its gold can be claimed.
		Store.get().count("signin", String.valueOf(uid), 1);
		Store.get().count("signin.day", uid + "/" + today, 1);
		int gold = Json.i(serverUser(), "currency");
		cell("每日任务");
		drive.idle(0);
		assertTrue(drive.front() instanceof TaskAcitvity);
		assertTrue(Drive.texts().contains("签到"));
		View row = (View) Drive.find("签到").getParent();
		// The claim is the progress view inside the 签到 row, not the row itself.
		click(row.findViewById(viva.jcwb.R.id.task_list_layout_show_item_detail_progress));
		await(() -> Json.i(serverUser(), "currency") > gold);
		// The expected gain is task 4's awardCount in the Store, so the test takes task 4 to be
		// the sign-in task.
		assertEquals(gold + Json.i(Store.get().byId("tasks", 4), "awardCount"), Json.i(serverUser(), "currency"));
	}

	@Test
	public void pointsMallAndPropertyShopBuyAndWear() {
		// Uses login without reopening the drawer; the shop cells do not depend on the name
		// refresh.
		login();
		cell("V币商城");
		drive.idle(0);
		assertTrue(drive.front() instanceof VShoppingActivity);
		String mall = shadowOf((WebView) Drive.find("vshopping_webview")).getLastLoadedUrl();
		// Passes the URL as the message, so a failure shows what was loaded.
		assertTrue(mall, mall.startsWith("http://"));
		drive.tap("返回");
		assertTrue(drive.front() instanceof TabHome);

		cell("道具商店");
		drive.idle(1);
		assertTrue(drive.front() instanceof MeHandleFragmentActivity);
		int gold = Json.i(serverUser(), "currency");
		// The gold shown on the shop page must match the server's value.
		assertEquals(String.valueOf(gold), text("me_layout_person_gold_number"));
		JsonObject goods = Store.get().arr("goods").get(0).getAsJsonObject();
		click((View) Drive.find(Json.s(goods, "name")).getParent());
		drive.tap("购买并佩戴");
		await(() -> Json.i(serverUser(), "currency") < gold);
		// Buying the first goods item lowers server gold by exactly that item's price.
		assertEquals(gold - Json.i(goods, "price"), Json.i(serverUser(), "currency"));
		// leaving with an unbought prop tried on asks first: 取消 stays, 离开 leaves wearing only what was bought
		JsonObject scarf = Store.get().arr("goods").get(3).getAsJsonObject();
		// Tries on goods item 3 without buying it, which makes leaving the page ask first.
		click((View) Drive.find(Json.s(scarf, "name")).getParent());
		drive.tap("me_property_back");
		drive.tap("取消");
		assertTrue(drive.front() instanceof MeHandleFragmentActivity);
		drive.tap("me_property_back");
		drive.tap("离开");
		await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("佩戴"));
		assertEquals("佩戴成功", ShadowToast.getTextOfLatestToast());
		assertTrue(drive.front() instanceof TabHome);
		Map<String, JsonElement> worn = Store.get().map("worn." + Login.getLoginId(Drive.app()));
		// Key "1" holds the bought item's id, and key "2" must be absent because the tried-on item
		// was never bought.
		assertEquals(Json.s(goods, "id"), Json.s(worn.get("1").getAsJsonObject(), "id"));
		assertFalse(worn.containsKey("2"));
	}

	@Test
	public void feedbackEmptyRefusedSentThreadAndFaq() throws Exception {
		// No login happens first, so feedback works while logged out.
		cell("我的意见");
		assertTrue(drive.front() instanceof MeHandleFragmentActivity);
		drive.tap("提交");
		drive.idle(0);
		assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
		// An empty submit only toasts; nothing reaches the feedback list.
		assertEquals(0, Store.get().list("feedback").size());

		drive.type("words_edit", "文章图片打不开了");
		drive.tap("提交");
		drive.idle(1);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());

		cell("我的意见");
		drive.tap("查看我的意见");
		drive.idle(1);
		assertTrue(Drive.texts().contains("文章图片打不开了"));
		drive.back();
		// Two backs: one from the feedback thread and one from the feedback page.
		drive.back();

		cell("常见问题");
		assertTrue(drive.front() instanceof HelperActivity);
		// Fetches the FAQ page itself and checks that every question in the Store's faq array
		// appears in it.
		String page = page(shadowOf((WebView) Drive.find("user_helper_wb")).getLastLoadedUrl());
		for (com.google.gson.JsonElement faq : Store.get().arr("faq")) {
			assertTrue(page, page.contains(Json.s(faq.getAsJsonObject(), "question")));
		}
	}

	/** The page a web view shows, fetched as the app's requests go (through the JVM proxy). */
	private static String page(String url) throws java.io.IOException {
		// URL.openStream honours the JVM's http.proxy properties, the same route the app's own
		// requests take.
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	@Test
	public void settingsPushThemeCacheAppsAboutUpdate() {
		drive.tap("设置");
		assertTrue(drive.front() instanceof SettingActivity);
		drive.tap("setting_remind_checkbox");
		// Reading with a default of true means false can only come from the checkbox writing it.
		assertFalse(Drive.app().getSharedPreferences("viva_setting_ispush", 0).getBoolean("ispush", true));

		drive.tap("精品应用");
		drive.idle(0);
		assertTrue(Drive.texts().contains("天气助手"));
		drive.back();
		drive.tap("关于");
		assertTrue(Drive.texts().contains("版本号：1.0"));
		drive.back();

		File cached = new File(FileUtil.instance().getCacheImageDir(), "x.png");
		cached.getParentFile().mkdirs();
		// Writes 288 zero bytes; the content does not matter, only that the file exists until the
		// cache is cleared.
		write(cached);
		drive.tap("清除缓存");
		drive.idle(0);
		assertFalse(cached.exists());

		// the stand-in offers version 1.1: UpdateActivity opens (in this JCWB build it closes at once), so no
		// "up to date" toast
		ShadowToast.reset();
		drive.tap("检查更新");
		drive.idle(0);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recommendedAppWithSecureLinkOpens() {
		String link = "https://203.0.113.10/x1-interface-v5/files/download/app3.apk";
		// Added before settings opens, so the recommended-apps list loads this entry.
		Store.get().arr("apps").add(Json.o("name", "安全下载", "desc", "https 链接",
				"icon", "http://203.0.113.10/x1-interface-v5/img/app1.png?w=60&h=60", "url", link));
		drive.tap("设置");
		drive.tap("精品应用");
		drive.idle(0);
		View row = Drive.find("安全下载");
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		// Fires the AdapterView's item click, unlike cell, because this list handles taps in its
		// item listener.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		Intent opened = shadowOf(Drive.app()).getNextStartedActivity();
		// The started intent's data must be the https link, unchanged.
		assertEquals(link, opened == null ? null : opened.getDataString());
	}

	@Test
	public void subscriptionsNewAndAllAndMyComments() {
		// the drawer does not reach these: 我的订阅 is part of the 头条 feed's entry row (template 20000), tapped once
		// the avatar has closed the drawer; nothing in the app starts MyCommentActivity, so its intent does
		drive.tap("activity_homepage_channel_topbar_user_header_layout");
		// This avatar tap closes the drawer that start opened.
		drive.idle(1);
		drive.tap("template20000_subscribe_layout");
		drive.idle(1);
		assertTrue(drive.front() instanceof SubscriptionActivity);
		// The issue list is taken as the first child of the frame layout's first child; a
		// different layout fails the cast.
		AdapterView<?> issues = (AdapterView<?>) ((ViewGroup) ((ViewGroup) Drive.view("me_sub_framelayout")).getChildAt(0)).getChildAt(0);
		assertTrue(issues.getCount() > 0);
		drive.tap("全部");
		drive.idle(0);
		AdapterView<?> brands = (AdapterView<?>) ((ViewGroup) ((ViewGroup) Drive.view("me_sub_framelayout")).getChildAt(0)).getChildAt(0);
		assertTrue(brands.getCount() > 0);
		// Opens the first brand row.
		click(brands.getChildAt(0));
		drive.idle(0);
		assertTrue(drive.front() instanceof viva.reader.activity.BrandListActivity);
		drive.back();
		drive.back();

		// a comment this user wrote on an article
		JsonObject comment = new JsonObject();
		comment.addProperty("uid", Login.getLoginId(Drive.app()));
		comment.addProperty("content", "写得好");
		comment.addProperty("itemId", "1001");
		comment.addProperty("type", "1");
		// The comment carries this user's uid, so the screen lists it as one of the user's own
		// comments.
		Store.get().list("comments").add(comment);
		drive.front().startActivity(new Intent(drive.front(), MyCommentActivity.class));
		drive.idle(1);
		assertTrue(drive.front() instanceof MyCommentActivity);
		assertTrue(Drive.texts().toString(), Drive.texts().contains("写得好"));
	}

	/** 热门文章 in the drawer: after a load-more, deleting the second row deletes that article and keeps the other rows. */
	@Test
	public void hotArticlesDeleteARowAfterLoadMore() {
		HotArticleDaoSqlImpl dao = (HotArticleDaoSqlImpl) DAOFactory.getHotArticleDao();
		// 25 stored articles newer than the stand-in's, a page being 20
		for (int i = 0; i < 25; i++) {
			TopicItem item = new TopicItem();
			item.setId(9000 + i);
			item.setTitle("热文" + i);
			item.setTime(1900000000000L + i);
			TopicBlock block = new TopicBlock();
			block.setId(9000 + i);
			block.setTopicItems(new ArrayList<TopicItem>(Arrays.asList(item)));
			dao.addHotArticle(block, Drive.app());
		}
		FragmentActivity me = (FragmentActivity) ((TabHome) drive.front()).getLocalActivityManager().getActivity(MeActivityNew.class.getName());
		HotArticleFragment hot = new HotArticleFragment();
		// Swaps the hot-article fragment into me_framelayout in place of the drawer's page.
		me.getSupportFragmentManager().beginTransaction().replace(viva.jcwb.R.id.me_framelayout, hot).commit();
		drive.idle(1);
		// Calls onLoadMore directly, as reaching the end of the list would.
		hot.onLoadMore(hot.listView);
		drive.idle(1);
		int rows = hot.adapter.getCount();
		// the second row, 热文23
		hot.onItemLongClick(hot.listView, null, 2, 1);
		// Confirms the delete in the dialog the long press opened.
		click(Drive.view("tv_del_msg"));
		drive.idle(1);

		assertEquals(rows - 1, hot.adapter.getCount());
		List<Integer> stored = new ArrayList<Integer>();
		// Reads up to 100 stored rows, enough for all 25 added here.
		for (TopicBlock b : dao.getHotArticle(new ArrayList<TopicBlock>(), Drive.app(), 0, 100)) {
			stored.add(b.getId());
		}
		assertFalse(stored.contains(9023));
		// 9003 came from the load-more page, so it shows rows beyond the first page survive the
		// delete.
		assertTrue(stored.contains(9003));
	}

	private static void write(File f) {
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
			out.write(new byte[288]);
		} catch (java.io.IOException e) {
			// Rethrows as unchecked so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}
}
