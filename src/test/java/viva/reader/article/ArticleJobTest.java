package viva.reader.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonObject;

import standin.Store;
import viva.jcwb.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.CommentActivity;
import viva.reader.activity.MeHandleFragmentActivity;
import viva.reader.activity.PictureActivity;
import viva.reader.activity.VPlayerActivity;
import viva.reader.activity.VideoActivity;
import viva.reader.activity.WebActivity;
import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.network.HttpHelper;
import viva.reader.start.Drive;
import viva.reader.util.FileUtil;
import viva.reader.widget.CollectMenu;
import viva.reader.widget.HeatNumberView;

/**
 * The jobs of the article screens against the stand-in server: read an article, a gallery, comments, heat,
 * collect, web and video pages.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleJobTest {
	private static final String ARTICLE = "1001";
	private static final String GALLERY = "1004";
	private Drive drive;

	@Before
	public void start() {
		Drive.startServer();
		drive = new Drive();
		drive.startHome();
	}

	/** Taps the 头条 feed's item with this title, the feed scrolled to it. */
	private void tapInFeed(String title) {
		drive.idle(1);
		// At most 10 scrolls; if the title never shows, the tap below fails.
		for (int i = 0; i < 10 && Drive.find(title) == null; i++) {
			drive.scroll("channel_listview");
		}
		drive.tap(title);
		drive.idle(0);
	}

	/** The article ARTICLE, from the feed. */
	private ArticleActivity openArticle() {
		tapInFeed("今日要闻");
		return (ArticleActivity) drive.front();
	}

	/** Waits for what the app's own task pool (AppUtil) sends the server, which Drive.idle does not watch. */
	private void await(java.util.function.BooleanSupplier done) {
		// Bounded at 50 idle rounds and returns without failing, so each caller asserts
		// afterwards.
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
			drive.idle(0);
		}
	}

	/** The likes given to the comments of the article. */
	private static int likes() {
		int n = 0;
		for (JsonObject c : Store.get().list("comments")) {
			// Only comments on ARTICLE count; each entry of a comment's likes map is one like.
			if (ARTICLE.equals(c.get("itemId").getAsString())) {
				n += Store.get().map("likes." + c.get("id").getAsString()).size();
			}
		}
		return n;
	}

	/** The group of the comment list that shows the comment with this id, or -1. */
	private static int group(ExpandableListView list, String id) {
		// Returns -1 when no group matches; callers check for that with >= 0.
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			if (id.equals(((CommentListNewModel.CommentListNewModelItem) list.getExpandableListAdapter().getGroup(i)).getId())) {
				return i;
			}
		}
		return -1;
	}

	private static String text(int id) {
		// Looks the view up by its resource entry name, the name Drive.find takes.
		return String.valueOf(((TextView) Drive.find(Drive.app().getResources().getResourceEntryName(id))).getText());
	}

	/** A feed item opens the article: title, body page, related items, hot comments, font size and night setting. */
	@Test
	public void readArticleFromFeed() throws Exception {
		// Posted first, so the article has at least one comment for the hot list to show.
		new HttpHelper().commitComment(ARTICLE, "1", "", "头条评论", "今日要闻", "", "", "", 1, "", 0, "", "");
		// Font size 3 shows as a text zoom of 160, checked below.
		VivaApplication.config.setFontSize(3);
		// Night mode gives the #2e2e2e background. It is set back at the end of this test.
		VivaApplication.config.setNightMode(true);
		ArticleActivity article = openArticle();
		assertEquals("今日要闻", text(R.id.title));
		WebView web = (WebView) article.findViewById(R.id.article_webview);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("article.vhtml?id=" + ARTICLE));
		assertEquals(160, web.getSettings().getTextZoom());
		assertEquals(Color.parseColor("#2e2e2e"), ((ColorDrawable) article.findViewById(R.id.article_scroll).getBackground()).getColor());
		ViewGroup related = (ViewGroup) article.findViewById(R.id.relative_list_container);
		assertTrue(related.getChildCount() > 0);
		assertEquals(View.VISIBLE, article.findViewById(R.id.article_comment_container_ll).getVisibility());
		ExpandableListView hot = (ExpandableListView) article.findViewById(R.id.article_comment_list_lv);
		assertTrue(hot.getExpandableListAdapter().getGroupCount() > 0);
		// the setting panel changes the background of the open article
		drive.tap("article_setting");
		drive.tap("black1");
		assertEquals(Color.parseColor("#3c3a33"), ((ColorDrawable) article.findViewById(R.id.article_scroll).getBackground()).getColor());
		VivaApplication.config.setNightMode(false);
	}

	/** An article the server does not know shows the offline page, and the comment menu waits. */
	@Test
	public void missingArticleShowsErrorPage() {
		// no feed, search or link leads to an article the server does not know: opened by its id
		ArticleActivity.invoke(drive.front(), "999999", "1", -1, false, "", "");
		drive.idle(0);
		ArticleActivity article = (ArticleActivity) drive.front();
		assertEquals("file:///android_asset/web_file.html",
				shadowOf((WebView) article.findViewById(R.id.article_webview)).getLastLoadedUrl());
		drive.tap("comment");
		assertTrue(drive.front() instanceof ArticleActivity);
		// The tap leaves the article in front and only shows the wait toast.
		assertEquals(Drive.app().getString(R.string.wait_loading_content), ShadowToast.getTextOfLatestToast());
	}

	/** A gallery pages through its pictures and saves one. */
	@Test
	public void galleryPagesAndSaves() {
		tapInFeed("周末好去处");
		drive.idle(1);
		PictureActivity gallery = (PictureActivity) drive.front();
		assertEquals(GALLERY, gallery.getIntent().getStringExtra(PictureActivity.KEY_ID));
		String first = text(R.id.page_index);
		assertTrue(first, first.startsWith("1 / "));
		drive.swipe("viewpager");
		drive.idle(1);
		assertTrue(text(R.id.page_index).startsWith("2 / "));
		// saving waits for the picture to load, as the screen asks
		await(() -> VivaApplication.isFinish);
		drive.tap("download");
		drive.idle(0);
		assertEquals(Drive.app().getString(R.string.save_picture_succ), ShadowToast.getTextOfLatestToast());
		File saved = FileUtil.instance().getSavePhotoDir();
		assertTrue(saved.listFiles().length > 0);
	}

	/** A gallery shows its first picture's description as it opens. */
	@Test
	public void galleryShowsFirstDescription() {
		tapInFeed("周末好去处");
		drive.idle(1);
		assertEquals("周末好去处（1/4）", text(R.id.desc));
	}

	/** Comments: an empty one is refused, one is posted, a reply, a like, one thread. */
	@Test
	public void commentsPostReplyLikeThread() {
		openArticle();
		drive.tap("comment");
		assertTrue(drive.front() instanceof CommentActivity);
		// Spaces alone count as an empty comment.
		drive.type("comment_menu_edit", "   ");
		drive.tap("comment_menu_commit");
		assertEquals(Drive.app().getString(R.string.input_comment_articlecotent), ShadowToast.getTextOfLatestToast());
		int before = Store.get().list("comments").size();
		drive.type("comment_menu_edit", "写得真好");
		drive.tap("comment_menu_commit");
		drive.idle(0);
		assertEquals(before + 1, Store.get().list("comments").size());
		ExpandableListView list = (ExpandableListView) drive.front().findViewById(R.id.comment_list);
		// New comments are appended to the store's list, so the one just posted sits at index
		// before.
		assertTrue(group(list, Store.get().list("comments").get(before).get("id").getAsString()) >= 0);
		// reply: the comment icon of a row opens the reply to that comment
		drive.tap("community_comment");
		drive.type("comment_menu_edit", "同意");
		drive.tap("comment_menu_commit");
		drive.idle(0);
		JsonObject reply = Store.get().list("comments").get(before + 1);
		assertEquals("同意", reply.get("content").getAsString());
		assertFalse(reply.get("replyTo").getAsString().isEmpty());
		// like a comment of the article
		int liked = likes();
		drive.tap("community_hot");
		await(() -> likes() > liked);
		assertEquals(liked + 1, likes());
		// a thread with more than ten replies opens whole from its last row
		String mine = Store.get().list("comments").get(before).get("id").getAsString();
		for (int i = 0; i < 11; i++) {
			// Sent straight through HttpHelper as replies to mine, to reach 11, more than ten.
			new HttpHelper().commitComment(mine, "1", "", "回复" + i, "", "", "", "", 2, mine, 0, "", "");
		}
		drive.back();
		drive.tap("comment");
		drive.idle(0);
		list = (ExpandableListView) drive.front().findViewById(R.id.comment_list);
		int group = group(list, mine);
		int last = list.getExpandableListAdapter().getChildrenCount(group) - 1;
		// Scrolls so the thread's last child row is laid out and can be tapped.
		list.setSelection(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, last)));
		drive.idle(0);
		drive.tap("查看11条评论");
		await(() -> drive.front() instanceof AllCommentFragement);
		assertTrue(drive.front() instanceof AllCommentFragement);
		assertNotNull(Drive.find("写得真好"));
		// Replies show as "name: text".
		assertTrue(Drive.texts().stream().anyMatch(t -> t.endsWith(": 回复0")));
	}

	/** Heat an article: a press of the heat button sends its ticks to heat.json. */
	@Test
	public void heatArticle() {
		ArticleActivity article = openArticle();
		int before = Store.get().count("heat", ARTICLE, 0);
		View button = article.findViewById(R.id.button_heat);
		HeatNumberView label = (HeatNumberView) article.findViewById(R.id.label_heat_degree);
		int shown = label.getTotalNumber();
		float x = button.getWidth() / 2f, y = button.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The button is held 0.3 s, matching the 300 ms between the down and up event times.
		drive.idle(0.3);
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y, 0));
		drive.idle(2);
		// The ticks go out through AppUtil's pool, so the store is polled.
		await(() -> Store.get().count("heat", ARTICLE, 0) > before);
		assertTrue(Store.get().count("heat", ARTICLE, 0) > before);
		assertTrue(label.getTotalNumber() > shown);
	}

	/** From the start, collect a self-media article, see it in My collection, remove it. */
	@Test
	public void collectSeeAndRemove() {
		drive.tap("自媒体");
		drive.idle(1);
		drive.tap("数码控");
		drive.idle(1);
		drive.tap("数码控：第1篇");
		drive.idle(0);
		ArticleActivity article = (ArticleActivity) drive.front();
		drive.tap("collect");
		drive.idle(0.5);
		assertTrue(((CollectMenu) article.findViewById(R.id.collect)).isCollected());
		int uid = Login.getLoginId(Drive.app());
		await(() -> Store.get().map("collect." + uid).size() == 1);
		assertEquals(1, Store.get().map("collect." + uid).size());
		// Two backs lead from the article back to the home page.
		drive.back();
		drive.back();
		drive.tap("activity_homepage_channel_topbar_user_header_layout");
		drive.idle(1);
		drive.tap("我的收藏");
		drive.idle(0);
		assertTrue(drive.front() instanceof MeHandleFragmentActivity);
		assertNotNull(Drive.find("数码控：第1篇"));
		// A width of 0 would mean the control was not laid out.
		assertTrue("the row's remove control shows", Drive.find("template103_collect").getWidth() > 0);
		// removed with the row's collect toggle; leaving My collection sends it
		drive.tap("template103_collect");
		// The removal is sent only on leaving, so the back comes before the wait.
		drive.back();
		await(() -> Store.get().map("collect." + uid).isEmpty());
		assertTrue(Store.get().map("collect." + uid).isEmpty());
	}

	/** The article's page links open in the in-app web page, its videos in the video page. */
	@Test
	public void webAndVideoPages() {
		ArticleActivity article = openArticle();
		// The page script reaches the app through the interface named "Android"; calling it here
		// acts as the page would.
		ArticleJsHandler js = (ArticleJsHandler) shadowOf((WebView) article.findViewById(R.id.article_webview))
				.getJavascriptInterface("Android");
		String link = "http://203.0.113.10/x1-interface-v5/vhtml/article.vhtml?id=1002";
		js.open_url(link);
		drive.idle(0);
		assertTrue(drive.front() instanceof WebActivity);
		assertEquals(link, shadowOf((WebView) drive.front().findViewById(R.id.webview)).getLastLoadedUrl());
		drive.back();
		String video = "http://203.0.113.10/x1-interface-v5/files/video/clip.mp4";
		js.v5_video(video, "", "");
		drive.idle(0);
		assertTrue(drive.front() instanceof VideoActivity);
		VideoView view = (VideoView) drive.front().findViewById(R.id.videoview);
		assertEquals(video, shadowOf(view).getVideoURIString());
		assertTrue(view.isPlaying());
	}

	/** From the feed, an article's 查看原文 opens its original link, a magazine article's its issue in the reader. */
	@Test
	@Config(qualifiers = "w360dp-h2400dp")
	public void originalLinkAndMagazineIssue() {
		// The 2400dp-tall screen lays out more rows at once; this test taps feed items without
		// scrolling.
		drive.idle(1);
		drive.tap("今日要闻");
		drive.idle(0);
		assertTrue("front: " + drive.front(), drive.front() instanceof ArticleActivity);
		drive.tap("查看原文");
		drive.idle(0);
		assertTrue("front: " + drive.front(), drive.front() instanceof WebActivity);
		assertEquals("http://203.0.113.10/x1-wap/article.jsp?id=1001", shadowOf((WebView) drive.front().findViewById(R.id.webview)).getLastLoadedUrl());
		drive.back();
		// The first back closes the web page, the second the article.
		drive.back();
		drive.tap("城市新变化");
		drive.idle(0);
		assertTrue(Drive.texts().contains("来自《城市画报》"));
		drive.tap("查看原文");
		drive.idle(0);
		assertTrue("front: " + drive.front(), drive.front() instanceof VPlayerActivity);
		assertEquals("20101", drive.front().getIntent().getStringExtra(VPlayerActivity.KEY_VMAG_ID));
	}
}
