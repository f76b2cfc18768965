/*
 * Exercises the ad SDK's AdManager, views and activities under Robolectric against the server
 * Drive starts, reading back the requests that server kept in Store lists. setUp starts the
 * server, creates a plain host Activity and runs initAdSDK, blocking until its listener answers.
 * tearDown calls exitAdSDK on whichever manager is current. Tests take ads from the fetched list,
 * build views or start the SDK's activities, and check started intents, view contents and the
 * reports the server got. Because the SDK answers asynchronously, the waits poll, and each pause
 * idles the main looper and then sleeps 50 ms.
 */
package com.solnorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solnorix.activity.AdDetailActivity;
import com.solnorix.activity.AdInterActivity;
import com.solnorix.activity.MediaPlayActivity;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.utils.Utils;
import com.solnorix.view.AdView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import standin.Store;
import viva.reader.start.Drive;

/**
 * The ad SDK against the stand-in ad server, called the way viva.reader.ad.util.GetAd calls it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdSdkTest {
	private Context app;
	/**
	 * Replaced after an exit in the failing-init test, which is why tearDown exits the current
	 * value rather than the first one.
	 */
	private AdManager am;
	private Activity host;
	/**
	 * Ads passed to the share and jump-app callbacks, in call order.
	 */
	private final List<AdData> shared = new ArrayList<AdData>();
	private final List<AdData> jumped = new ArrayList<AdData>();
	/**
	 * One listener is handed to every view and activity that takes one, so both lists count calls
	 * across the whole test.
	 */
	private final OnShareListener listener = new OnShareListener() {
		public void onShare(AdData adData) {
			shared.add(adData);
		}

		public void onJumpApp(Context context, AdData adData) {
			jumped.add(adData);
		}
	};

	@Before
	public void setUp() {
		// The server must be up before init sends its first request.
		Drive.startServer();
		app = Drive.app();
		host = Robolectric.setupActivity(Activity.class);
		am = AdManager.getInstance(app);
		assertTrue("init succeeded", init("http://ads.example/sdk"));
	}

	/** As GetAd.initAdSdkAppId; the result the SDK reports. */
	private boolean init(String baseUrl) {
		// result[0] marks that the listener ran and result[1] holds its success flag, an array
		// because the anonymous listener can only write through a final reference.
		final boolean[] result = new boolean[2];
		List<NameValuePair> userInfo = new ArrayList<NameValuePair>();
		// These pairs travel with the init request, and the first test reads the area back from
		// the server's record.
		userInfo.add(new BasicNameValuePair("area", "北京"));
		userInfo.add(new BasicNameValuePair("channel", "-1.-4"));
		userInfo.add(new BasicNameValuePair("version", "1.0"));
		am.initAdSDK(baseUrl, userInfo, new AdManager.OnInitResultListener() {
			public void onResult(boolean success, String errorMsg) {
				result[0] = true;
				result[1] = success;
			}
		}, "jcwb");
		// Up to 300 polls of 50 ms, about 15 s, after which the test fails if no answer came.
		for (int i = 0; i < 300 && !result[0]; i++) {
			pause(50);
		}
		assertTrue("init answered", result[0]);
		return result[1];
	}

	@After
	public void tearDown() {
		am.exitAdSDK();
	}

	@Test
	public void initFetchesTheAdListAndTheSplashAdCountsDown() {
		// The newest request kept on the init path must carry the app id given to initAdSDK, the
		// SDK version and the area pair from init().
		JsonObject init = last("adInit", "/sdk/init");
		assertEquals("jcwb", init.get("appId").getAsString());
		assertEquals("6.0", init.get("sdkv").getAsString());
		assertEquals("北京", init.get("area").getAsString());

		AdView open = am.getOpenView(app);
		assertNotNull(open);
		assertEquals("F_OPEN", open.getAdData().type);
		// Ids are looked up by name through Utils.getId rather than through R fields.
		TextView countDown = (TextView) open.findViewById(Utils.getId(app, "tv_count_down"));
		assertEquals(String.valueOf(open.getAdData().second), countDown.getText().toString());
		// One idled second of the main looper must lower the countdown by exactly one, from second
		// to second - 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(String.valueOf(open.getAdData().second - 1), countDown.getText().toString());
		// the image was cached from the server during init
		ImageView image = (ImageView) ((ViewGroup) open.findViewById(Utils.getId(app, "layout_container"))).getChildAt(0);
		// Up to 100 polls of 50 ms while the cached image is set.
		for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
			pause(50);
		}
		assertNotNull(image.getDrawable());
	}

	@Test
	public void initFailsWhenTheAdServerDoesNotAnswerAndKeepsTheLastList() {
		// The SDK from setUp is exited, and a fresh manager is initialised against a path the
		// server does not answer, so init must report failure.
		am.exitAdSDK();
		am = AdManager.getInstance(app);
		assertFalse(init("http://ads.example/none"));
		// After the failed init no INTER ad is listed for the empty channel, yet getOpenView still
		// builds the splash.
		assertTrue(am.getAdDataByChannelAndTypeV2(app, "", "INTER").isEmpty());
		// the splash still comes from the list cached by the last answer
		assertNotNull(am.getOpenView(app));
	}

	@Test
	public void interstitialShowsAtMostItsDailyCapAndClosesItself() {
		AdData inter = am.getAdDataByChannelAndTypeV2(app, "", "INTER").get(0);
		// A show_no of 0 is read as a cap of 3. The loop tries cap + 2 times and resets the
		// enter-home and valid flags before each try, so the count reflects the cap alone.
		int cap = inter.show_no == 0 ? 3 : inter.show_no;
		Intent shown = null;
		int count = 0;
		for (int i = 0; i < cap + 2; i++) {
			am.setEnterHome(false);
			am.setInterValid(true);
			am.showInterView(host, listener);
			Intent next = shadowOf(host).getNextStartedActivity();
			// getNextStartedActivity removes one intent per call. Only AdInterActivity starts are
			// counted, and the last one is kept to open the page.
			if (next != null && AdInterActivity.class.getName().equals(next.getComponent().getClassName())) {
				count++;
				shown = next;
			}
		}
		assertEquals(cap, count);

		// The page built from the last intent holds one ad view and must have finished itself
		// after the ad's second value in seconds of looper time.
		Activity page = Robolectric.buildActivity(AdInterActivity.class, shown).setup().get();
		ViewGroup container = (ViewGroup) page.findViewById(Utils.getId(page, "layout_container"));
		assertEquals(1, container.getChildCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(inter.second));
		assertTrue(page.isFinishing());
	}

	@Test
	public void clickIsReportedAndForwardedByItsAction() {
		AdData base = am.getAdDataByChannelAndTypeV2(app, "1", "FOOT_BAN").get(0);

		// Each case clicks a Gson copy of one banner ad with its action changed, so the ads the
		// SDK holds stay as fetched.
		AdData detail = copy(base);
		// The click link joins two tracking URLs with *viva*. Besides the click report, the server
		// must get the second URL, whose n=2 makes the quoted value "2" that waitFor looks for.
		detail.clk_link = "http://ads.example/sdk/track?n=1*viva*http://ads.example/sdk/track?n=2";
		Intent intent = click(detail);
		assertEquals(AdDetailActivity.class.getName(), intent.getComponent().getClassName());
		waitFor("adReports", "/sdk/report", "click");
		waitFor("adReports", "/sdk/track", "2");
		// the detail page loads the target and shares the ad through the app's listener
		Activity page = Robolectric.buildActivity(AdDetailActivity.class, intent).setup().get();
		// The detail page's WebView is the first child of the webview container and must have
		// loaded the ad's target.
		assertEquals(detail.target, shadowOf((android.webkit.WebView) ((ViewGroup) page.findViewById(Utils.getId(page, "webview"))).getChildAt(0)).getLastLoadedUrl());
		page.findViewById(Utils.getId(page, "tv_share")).performClick();
		assertEquals(1, shared.size());

		AdData browser = copy(base);
		browser.action_code = "OP_O";
		browser.target = "ads.example/landing";
		intent = click(browser);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://ads.example/landing", intent.getDataString());

		AdData store = copy(base);
		// DOWN must open the ad's android_info link.
		store.action_code = "DOWN";
		store.android_info = "http://ads.example/app";
		assertEquals("http://ads.example/app", click(store).getDataString());

		AdData call = copy(base);
		// CALL must start ACTION_CALL on a tel: URI built from phone_no.
		call.action_code = "CALL";
		call.phone_no = "10086";
		intent = click(call);
		assertEquals(Intent.ACTION_CALL, intent.getAction());
		assertEquals("tel:10086", intent.getDataString());

		AdData jump = copy(base);
		// OP_A starts nothing and hands the ad to onJumpApp instead.
		jump.action_code = "OP_A";
		assertNull(click(jump));
		assertEquals(1, jumped.size());
	}

	@Test
	public void telLinkOnTheAdPageOpensTheDialer() {
		Activity page = Robolectric.buildActivity(AdDetailActivity.class).setup().get();
		WebView web = webViewOf(page);
		// The WebViewClient is called directly with a tel: URL and must start the dialer with
		// ACTION_DIAL rather than load it.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086");
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		assertEquals("tel:10086", intent.getDataString());
	}

	@Test
	public void cancelledFileChooserGivesTheAdPageNoFile() {
		Activity page = Robolectric.buildActivity(AdDetailActivity.class).setup().get();
		WebView web = webViewOf(page);
		final List<Uri[]> got = new ArrayList<Uri[]>();
		shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
			public void onReceiveValue(Uri[] value) {
				got.add(value);
			}
		}, null);
		// With null chooser params, the file chooser still starts an activity. Returning
		// RESULT_CANCELED for it must call the callback exactly once, with null.
		shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(1, got.size());
		assertNull(got.get(0));
	}

	private static WebView webViewOf(Activity page) {
		return (WebView) ((ViewGroup) page.findViewById(Utils.getId(page, "webview"))).getChildAt(0);
	}

	@Test
	public void placementsBuildTheirViewsFromServerAdsAndReportShows() {
		// For each placement, the first channel 1 ad must build one child in layout_container. The
		// server must then get a show report naming that ad's space.
		for (String type : new String[] { "FEED", "T_FOCUS", "FOOT_BAN" }) {
			List<AdData> ads = am.getAdDataByChannelAndTypeV2(app, "1", type);
			assertFalse(type, ads.isEmpty());
			AdView view = AdView.getAdViewByAdViewType(host, type);
			view.setAdData(ads.get(0));
			view.create();
			ViewGroup container = (ViewGroup) view.findViewById(Utils.getId(app, "layout_container"));
			assertEquals(type, 1, container.getChildCount());
			waitFor("adReports", "/sdk/report", "show", ads.get(0).space);
		}
		// The hot view for channel 1 must build with a popup listener that does nothing, and
		// magazine id 20101 must list exactly one ad, which builds one child.
		assertNotNull(am.getHotView(host, "1", new com.solnorix.view.AdHotView.OnShowPopupListener() {
			public void onPopupShow(View popupView) {
			}
		}, null));
		List<AdData> mag = am.getMagData(app, "20101");
		assertEquals(1, mag.size());
		AdView magView = am.getMagView(host, mag.get(0));
		assertEquals(1, ((ViewGroup) magView.findViewById(Utils.getId(app, "layout_container"))).getChildCount());
	}

	@Test
	public void interestFeedbackIsReported() {
		AdView feed = AdView.getAdViewByAdViewType(host, "FEED");
		feed.setAdData(am.getAdDataByChannelAndTypeV2(app, "1", "FEED").get(0));
		feed.create();
		host.setContentView(feed);
		// The smile icon opens the SDK's popup, kept in mPopupWindow. Its btn2 must close it, set
		// the field to null and send an interest report holding "bad".
		feed.findViewById(Utils.getId(app, "iv_smile")).performClick();
		assertNotNull(am.mPopupWindow);
		am.mPopupWindow.getContentView().findViewById(Utils.getId(app, "btn2")).performClick();
		assertNull(am.mPopupWindow);
		waitFor("adReports", "/sdk/interest", "bad");
	}

	@Test
	public void videoAdPlaysInlineAndFullScreen() {
		// Every player reports a 10 s duration.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(10000, 0);
			}
		});
		// the channel's feed ad as a video
		AdData video = copy(am.getAdDataByChannelAndTypeV2(app, "1", "FEED").get(0));
		// The copy is switched to the MP4 style with an empty url and a file name.
		video.style_code = "MP4";
		video.content.theme = "MP4";
		video.content.url = "";
		video.content.fileName = "ad_video.mp4";
		AdView feed = AdView.getAdViewByAdViewType(host, "FEED");
		feed.setAdData(video);
		feed.setShareListener(listener);
		feed.create();
		host.setContentView(feed);
		feed.findViewById(Utils.getId(app, "iv_start")).performClick();
		AlertDialog cellular = ShadowAlertDialog.getLatestAlertDialog();
		// A confirmation dialog may come up before playback. If it is showing, its positive button
		// is pressed and the looper idled so playback goes on.
		if (cellular != null && cellular.isShowing()) {
			cellular.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		ViewGroup inline = (ViewGroup) feed.findViewById(Utils.getId(app, "layout_player"));
		assertEquals(1, inline.getChildCount());
		// The surface callback is fired by hand, after which a play report for the ad's space must
		// reach the server.
		surfaceCreated(inline.getChildAt(0));
		waitFor("adReports", "/sdk/play", video.space);

		MediaPlayActivity.forward(host, video, listener, 0);
		Intent full = shadowOf(host).getNextStartedActivity();
		assertEquals(MediaPlayActivity.class.getName(), full.getComponent().getClassName());
		// Reports are counted before the full-screen page opens, so the second wait accepts only a
		// play report sent after that point.
		int before = Store.get().list("adReports").size();
		Activity page = Robolectric.buildActivity(MediaPlayActivity.class, full).setup().get();
		surfaceCreated(page.getWindow().getDecorView());
		waitFor(before, "adReports", "/sdk/play", video.space);
	}

	@Test
	public void videoAdWhoseSourceKeepsFailingIsNotReloadedForever() {
		// Counts players built, held in an array so the listener can update it.
		final int[] built = new int[1];
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(10000, 0);
			}
		});
		// the first 50 players built fail, as on a broken source
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, final ShadowMediaPlayer shadow) {
				if (++built[0] <= 50) {
					// The error is posted to the main looper rather than raised inside the create
					// callback, so it arrives after the SDK has set the player up.
					new Handler(Looper.getMainLooper()).post(() -> shadow.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
				}
			}
		});
		AdData video = copy(am.getAdDataByChannelAndTypeV2(app, "1", "FEED").get(0));
		video.content.url = "";
		video.content.fileName = "ad_video.mp4";
		MediaPlayActivity.forward(host, video, listener, 0);
		Activity page = Robolectric.buildActivity(MediaPlayActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		surfaceCreated(page.getWindow().getDecorView());
		shadowOf(Looper.getMainLooper()).idle();
		// One idle must leave exactly four players, the first and three rebuilt, even though up to
		// 50 would fail, so the SDK stops rebuilding by itself.
		assertEquals("the first player and three rebuilt", 4, built[0]);
	}

	/** The player's surface appears, as it does when the view is drawn. */
	private static void surfaceCreated(View root) {
		// The fake holder's callbacks are the ones registered on sv_player, and calling
		// surfaceCreated on each takes the place of drawing the view.
		SurfaceView surface = (SurfaceView) root.findViewById(Utils.getId(root.getContext(), "sv_player"));
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
	}

	/** Clicks an ad in a foot banner; returns the intent it started, or null. */
	private Intent click(AdData ad) {
		// The view type follows the ad's own type. handlerClick runs the click path without a
		// touch, and only the next started intent is returned, or null when the action started
		// none.
		AdView view = AdView.getAdViewByAdViewType(host, ad.type);
		view.setAdData(ad);
		view.setShareListener(listener);
		view.handlerClick();
		return shadowOf(host).getNextStartedActivity();
	}

	private static AdData copy(AdData ad) {
		// A JSON round trip gives a new AdData with new nested objects, so edits such as
		// video.content.url leave the listed ad unchanged.
		Gson gson = new Gson();
		return gson.fromJson(gson.toJson(ad), AdData.class);
	}

	private static JsonObject last(String list, String path) {
		List<JsonObject> kept = Store.get().list(list);
		// Scans from the newest record back and returns the latest request on that path, or null
		// when none was kept.
		for (int i = kept.size() - 1; i >= 0; i--) {
			if (path.equals(kept.get(i).get("path").getAsString())) {
				return kept.get(i);
			}
		}
		return null;
	}

	/** Waits until the server kept a request on that path whose parameters hold all the given values. */
	private static void waitFor(String list, String path, String... values) {
		waitFor(0, list, path, values);
	}

	/** The same, among the requests kept after the first {@code from}. */
	private static void waitFor(int from, String list, String path, String... values) {
		// Up to 200 polls of 50 ms, about 10 s. Each poll copies the list before taking subList,
		// so the scan reads a fixed snapshot.
		for (int i = 0; i < 200; i++) {
			List<JsonObject> kept = new ArrayList<JsonObject>(Store.get().list(list));
			// from skips the records kept before the count the caller took.
			for (JsonObject o : kept.subList(from, kept.size())) {
				if (path.equals(o.get("path").getAsString()) && holds(o, values)) {
					return;
				}
			}
			pause(50);
		}
		throw new AssertionError("server never got " + path + " with " + java.util.Arrays.toString(values));
	}

	private static boolean holds(JsonObject o, String... values) {
		// Matching works on the JSON text, and each value must appear in quotes, so "2" matches a
		// parameter equal to 2 but not one equal to 12 or 20.
		String all = o.toString();
		for (String v : values) {
			if (!all.contains("\"" + v + "\"")) {
				return false;
			}
		}
		return true;
	}

	private static void pause(long ms) {
		// Idles the main looper before sleeping, so callbacks posted to the main thread run
		// between sleeps. An interrupt is restored on the thread rather than dropped.
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
