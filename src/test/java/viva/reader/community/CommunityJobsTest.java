package viva.reader.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static viva.reader.start.Drive.view;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import standin.Store;

import viva.reader.activity.ReflashListActivity;
import viva.reader.activity.SearchActivity;
import viva.reader.activity.ComicPageActivity;
import viva.reader.activity.ComicPictureActivity;
import viva.reader.activity.TabHome;
import viva.reader.activity.VoteActivity;
import viva.reader.app.VivaApplication;
import viva.reader.fragment.community.TaCommunityActivity;
import viva.reader.activity.UserLoginActivityNew;
import viva.reader.meta.Login;
import viva.reader.meta.community.CommunitySquareAllModel;
import viva.reader.start.Drive;

/**
 * The community, votes, search, comics and topics, each from the launcher against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {

	private Drive drive;

	@Before
	public void setUp() {
		Drive.startServer();
		drive = new Drive();
	}

	private TabHome startCommunity() {
		TabHome home = drive.startHome();
		home.getTabHost().setCurrentTab(3);
		drive.idle(1);
		return home;
	}

	/** The requests run on plain threads: runs the looper until the text shows. */
	private void waitFor(String text) {
		long until = System.currentTimeMillis() + 15000;
		while (!Drive.texts().contains(text)) {
			assertTrue("no \"" + text + "\" in " + Drive.texts(), System.currentTimeMillis() < until);
			drive.idle(0);
		}
	}

	/** On the sign-in screen a guest is sent to: signs in by phone, which returns to the screen before. */
	private void signIn() {
		assertTrue("a guest is sent to sign in", drive.front() instanceof UserLoginActivityNew);
		drive.type("new_fragment_me_login_input_phone_number_et", "13800008000");
		drive.tap("new_fragment_me_login_get_check_mark_btn");
		drive.idle(0);
		drive.type("new_fragment_me_login_input_check_mark", "123456");
		drive.tap("new_fragment_me_login_btn");
		drive.idle(1);
	}

	/** The likes the server keeps, over all posts. */
	private static int likes() {
		int n = 0;
		for (JsonObject c : new java.util.ArrayList<JsonObject>(Store.get().list("comments"))) {
			n += Store.get().map("likes." + c.get("id").getAsString()).size();
		}
		return n;
	}

	private void click(String name) {
		view(name).performClick();
		drive.settle();
	}

	private void type(String name, String text) {
		EditText field = view(name);
		field.requestFocus();
		field.setText(text);
		drive.settle();
	}

	private static String text(String name) {
		return String.valueOf(((TextView) view(name)).getText());
	}

	/** The square's posts; like one, reply to it; the experts, and following one (after signing in). */
	@Test
	public void squareLikeReplyExpertsFollow() {
		startCommunity();
		waitFor("说得很好，支持！");
		int likes = likes();
		click("community_hot");
		drive.idle(0);
		assertEquals("the first post liked", likes + 1, likes());

		click("community_comment");
		type("comment_menu_edit", "同感，写得好");
		click("comment_menu_commit");
		waitFor(text("me_layout_new_user_name") + " : 同感，写得好");
		boolean sent = false;
		for (JsonObject c : Store.get().list("comments")) {
			sent |= "同感，写得好".equals(c.get("content").getAsString());
		}
		assertTrue("reply kept by the server", sent);

		drive.tap("V达人");
		waitFor("您的排名：未进入排名");
		android.widget.ListView experts = view("community_master_list");
		assertTrue(experts.getAdapter().getCount() >= 4);
		click("master_guanzhu");
		signIn();
		assertTrue(drive.front() instanceof TabHome);
		int me = Login.getLoginId(Drive.app());
		// the tab's page, resumed when the sign-in screen over TabHome closed, shows the new account
		assertEquals(Store.get().user(me).get("nickName").getAsString(), text("me_layout_new_user_name"));
		click("master_guanzhu");
		drive.idle(0);
		assertTrue("following the first expert", Store.get().map("follows." + me).containsKey("2001"));
	}

	/** The keyboard shown: the input bar's frame gets shorter, which KeyboardListenRelativeLayout reads as the keyboard. */
	private static void keyboard(View bar) {
		bar.layout(bar.getLeft(), bar.getTop(), bar.getRight(), bar.getBottom() - 1);
	}

	/** A reply typed to a post, another post's reply begun and its question cancelled: the reply goes to the first post. */
	@Test
	@Config(qualifiers = "w360dp-h2400dp")
	public void replyKeepsItsPostWhenSwitchCancelled() {
		startCommunity();
		waitFor("说得很好，支持！");
		android.widget.ExpandableListView list = view("community_square_ListView");
		String post = ((CommunitySquareAllModel) list.getExpandableListAdapter().getGroup(0)).getCommentObject().getCommunityMessageId();
		click("community_comment");
		type("comment_menu_edit", "我也这么想");
		View bar = view("comment_menu_layout");
		keyboard(bar);
		Drive.find("community_comment", 2).performClick();
		drive.settle();
		assertTrue("asked", Drive.texts().stream().anyMatch(t -> t.startsWith("回复") && t.endsWith(":")));
		drive.back();
		keyboard(bar);
		click("comment_menu_commit");
		String to = null;
		for (int i = 0; i < 50 && to == null; i++) {
			drive.idle(0);
			for (JsonObject c : new java.util.ArrayList<JsonObject>(Store.get().list("comments"))) {
				if ("我也这么想".equals(c.get("content").getAsString())) to = c.get("itemId").getAsString();
			}
		}
		assertEquals("the reply stays on the first post", post, to);
	}

	/** A post's author opens that user's page: posts, follows and fans; follow and unfollow. */
	@Test
	public void userPagePostsFollowsFansFollow() {
		startCommunity();
		waitFor("说得很好，支持！");
		drive.tap("阅读达人小王");
		drive.idle(1);
		assertTrue("front: " + drive.front(), drive.front() instanceof TaCommunityActivity);
		List<String> texts = Drive.texts();
		assertTrue(texts.toString(), texts.contains("期待后续报道。"));
		assertTrue(texts.contains("时尚达人Lily"));

		assertTrue("the follow control shows", view("community_layout_attention").getWidth() > 0);
		click("community_layout_attention");
		signIn();
		assertTrue(drive.front() instanceof TaCommunityActivity);
		int me = Login.getLoginId(Drive.app());
		click("community_layout_attention");
		drive.idle(0);
		assertTrue("followed", Store.get().map("follows." + me).containsKey("2001"));
		click("community_layout_attention");
		drive.idle(0);
		assertFalse("unfollowed", Store.get().map("follows." + me).containsKey("2001"));
	}

	/** A signed-in reader's friends feed holds the posts of those followed, not the hint. */
	@Test
	@Config(qualifiers = "w360dp-h2400dp")
	public void friendsFeedOfFollowed() {
		TabHome home = drive.startHome();
		click("me_layout_new_user_name");
		signIn();
		for (int i = 0; i < 3 && drive.front() != home; i++) {
			drive.back();
		}
		// followed earlier
		Store.get().map("follows." + Login.getLoginId(Drive.app())).put("2002", new com.google.gson.JsonPrimitive(System.currentTimeMillis() / 1000));
		home.getTabHost().setCurrentTab(3);
		waitFor("说得很好，支持！");
		List<String> texts = Drive.texts();
		assertFalse(texts.toString(), texts.contains("还没有好友动态，去关注几位达人吧"));
		assertEquals("in the square and among friends", 2, java.util.Collections.frequency(texts, "这个消息很有用。"));
		assertEquals("only in the square", 1, java.util.Collections.frequency(texts, "说得很好，支持！"));
	}

	/** The page's background, picked among the recommended ones after signing in. */
	@Test
	public void changeBackgroundFromRecommended() {
		TabHome home = drive.startHome();
		click("me_layout_new_user_name");
		signIn();
		for (int i = 0; i < 3 && drive.front() != home; i++) {
			drive.back();
		}
		home.getTabHost().setCurrentTab(3);
		waitFor("说得很好，支持！");
		click("vcomm_lv_empty_header");
		drive.tap("推荐背景");
		drive.idle(0);
		GridView grid = view("community_gridView");
		assertEquals("a new account's default marked", View.VISIBLE, grid.getChildAt(0).findViewById(viva.jcwb.R.id.vcomm_bg_selected).getVisibility());
		// the first cell is the bundled default, the others the server's backgrounds in order
		grid.getChildAt(2).findViewById(viva.jcwb.R.id.vcomm_bg_image_iv).performClick();
		drive.idle(0);
		JsonObject me = Store.get().user(Login.getLoginId(Drive.app()));
		assertEquals(Store.get().arr("backgrounds").get(1).getAsJsonObject().get("url").getAsString(), me.get("background").getAsString());
		// the bundled default (bid 0) takes the page back to it
		click("vcomm_lv_empty_header");
		drive.tap("推荐背景");
		drive.idle(0);
		grid = view("community_gridView");
		grid.getChildAt(0).findViewById(viva.jcwb.R.id.vcomm_bg_image_iv).performClick();
		drive.idle(0);
		assertEquals("", me.get("background").getAsString());
	}

	/** A vote from the news feed: its options, a vote with nothing chosen refused, a vote, the result. */
	@Test
	@Config(qualifiers = "w360dp-h2400dp")
	public void vote() {
		drive.startHome();
		drive.idle(1);
		waitFor("投票：你最喜欢的冬季运动");
		drive.tap("投票：你最喜欢的冬季运动");
		drive.idle(0);
		assertTrue("front: " + drive.front(), drive.front() instanceof VoteActivity);
		List<String> texts = Drive.texts();
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("你最喜欢的冬季运动", "滑雪", "滑冰", "冬泳", "每周运动几次", "三次以上")));

		click("vote_button");
		assertEquals("请至少选择一项", ShadowToast.getTextOfLatestToast());
		assertTrue(Store.get().map("voted").isEmpty());

		drive.tap("滑雪");
		drive.tap("冬泳");
		drive.tap("一次");
		drive.tap("三次以上");
		click("vote_button");
		drive.idle(0);
		assertEquals(1, Store.get().map("voted").size());
		assertEquals("61=611,613;62=622", Store.get().map("voted").values().iterator().next().getAsJsonObject().get("detail").getAsString());
		// the result: 13, 8 and 4 of 25; the single choice moved from 一次 (5) to 三次以上 (7 + 1) counts once: 5 and 8 of 13
		texts = Drive.texts();
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("52%", "32%", "16%", "38%", "61%")));
	}

	/** A vote with a contact form whose optional first field is left empty: each field keeps its "id=value" entry. */
	@Test
	@Config(qualifiers = "w360dp-h2400dp")
	public void voteWithOptionalContactLeftEmpty() {
		JsonObject form = Store.get().byId("votes", 601).deepCopy();
		form.addProperty("id", 602);
		com.google.gson.JsonArray inputs = form.getAsJsonObject("input").getAsJsonArray("inputs");
		inputs.add(standin.Json.o("id", "71", "type", 1, "disp", "姓名", "value", "", "maxLen", 20, "require", 0, "verify", 0));
		inputs.add(standin.Json.o("id", "72", "type", 1, "disp", "电话", "value", "", "maxLen", 20, "require", 1, "verify", 1));
		Store.get().arr("votes").add(form);
		String key = null;
		try {
			drive.startHome();
			drive.idle(1);
			drive.open(new android.content.Intent(Drive.app(), VoteActivity.class).putExtra(VoteActivity.KEY_VOTE_ID, "602"));
			drive.idle(0);
			drive.tap("滑雪");
			drive.tap("一次");
			EditText phone = (EditText) Drive.find("vote_contact_template01_edittext", 2);
			phone.requestFocus();
			phone.setText("13800008000");
			drive.settle();
			click("vote_button");
			drive.idle(0);
			key = "602/" + Login.getLoginId(Drive.app());
			String info = Store.get().map("voted").get(key).getAsJsonObject().get("info").getAsString();
			assertEquals("71=;72=" + java.util.Base64.getEncoder().encodeToString("13800008000".getBytes()),
					new String(java.util.Base64.getDecoder().decode(info)));
		} finally {
			Store.get().arr("votes").remove(form);
			if (key != null) {
				Store.get().map("voted").remove(key);
			}
		}
	}

	/** A question sent without a template the app knows (1 to 4) shows as a text list with its options. */
	@Test
	@Config(qualifiers = "w360dp-h2400dp")
	public void voteWithAQuestionOfNoKnownTemplate() {
		JsonObject vote = Store.get().byId("votes", 601).deepCopy();
		vote.addProperty("id", 603);
		vote.getAsJsonArray("votes").get(1).getAsJsonObject().remove("template");
		Store.get().arr("votes").add(vote);
		try {
			drive.startHome();
			drive.idle(1);
			drive.open(new android.content.Intent(Drive.app(), VoteActivity.class).putExtra(VoteActivity.KEY_VOTE_ID, "603"));
			drive.idle(0);
			assertTrue(Drive.texts().toString(), Drive.texts().containsAll(java.util.Arrays.asList("每周运动几次", "一次", "三次以上")));
		} finally {
			Store.get().arr("votes").remove(vote);
		}
	}

	/** The activity list from the drawer's 精彩活动; a special topic's list from the news feed and its share menu. */
	@Test
	@Config(qualifiers = "w360dp-h2400dp")
	public void activityAndSpecialListsAndShare() {
		drive.startHome();
		drive.tap("精彩活动");
		drive.idle(0);
		assertTrue("front: " + drive.front(), drive.front() instanceof ReflashListActivity);
		waitFor("精彩活动1");
		assertFalse("no share on activity lists", Drive.texts().contains("分享"));
		drive.back();

		drive.tap("专题：冬季专题");
		drive.idle(0);
		assertTrue("front: " + drive.front(), drive.front() instanceof ReflashListActivity);
		waitFor("冬季出行（1）");
		drive.tap("分享");
		drive.idle(0);
		drive.tap("复制链接");
		android.content.ClipboardManager clip = (android.content.ClipboardManager) Drive.app().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		String link = String.valueOf(clip.getPrimaryClip().getItemAt(0).getText());
		assertTrue(link, link.contains("vhtml/specialshare.vhtml") && link.contains("specialid=701"));
	}

	/** Hot keywords (search from the channel editor behind the news tab's +); a keyword's results by kind; subscribing from a result. */
	@Test
	@Config(qualifiers = "w360dp-h1600dp")
	public void searchKeywordsResultsSubscribe() {
		drive.startHome();
		drive.tap("+");
		drive.tap("mag_search_tv");
		drive.idle(0);
		assertTrue("front: " + drive.front(), drive.front() instanceof SearchActivity);
		waitFor("美食");
		drive.tap("时尚");
		assertEquals("时尚", text("search_activity_inputkeyword"));
		type("search_activity_inputkeyword", "城市");
		click("search_activity_search");
		drive.idle(0);
		List<String> texts = Drive.texts();
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("杂志", "城市画报", "文章", "城市夜景")));
		assertTrue(texts.contains("来源：本站"));

		int before = VivaApplication.getUser(Drive.app()).getmSubScription().size();
		android.widget.CheckBox add = view("search_result_template_01_isadd");
		assertTrue("a new reader has the magazine among the defaults", add.isChecked());
		add.performClick();
		drive.idle(0);
		assertFalse(add.isChecked());
		assertEquals(before - 1, VivaApplication.getUser(Drive.app()).getmSubScription().size());
		add.performClick();
		drive.idle(0);
		assertTrue(add.isChecked());
		assertEquals(before, VivaApplication.getUser(Drive.app()).getmSubScription().size());

		drive.tap("城市画报");
		drive.idle(0);
		assertTrue("front: " + drive.front(), drive.front() instanceof viva.reader.activity.BrandActivity);
		drive.back();
		drive.tap("城市夜景");
		drive.idle(0);
		assertTrue("front: " + drive.front(), drive.front() instanceof viva.reader.activity.ArticleActivity);
		drive.back();
		type("search_activity_inputkeyword", "周末");
		click("search_activity_search");
		drive.idle(0);
		assertTrue(Drive.texts().contains("图集"));
		drive.tap("周末好去处");
		drive.idle(0);
		assertTrue("front: " + drive.front(), drive.front() instanceof viva.reader.activity.PictureActivity);
		drive.back();
		// by kind: 全部 finds a few of each kind, 图集 the galleries only
		type("search_activity_inputkeyword", "美食");
		click("search_activity_search");
		drive.idle(0);
		texts = Drive.texts();
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("美食志", "美食第1条（焦点）", "美食第4条")));
		assertFalse(texts.contains("美食第4条（24）"));
		drive.tap("search_activity_inputkeyword_left");
		drive.tap("图集");
		click("search_activity_search");
		drive.idle(0);
		texts = Drive.texts();
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("美食第4条", "美食第4条（24）")));
		assertFalse(texts.contains("美食志") || texts.contains("美食第1条（焦点）"));
	}

	/** The comics list, a comic's chapters, reading a chapter; comment, heat and collect. */
	@Test
	@Config(qualifiers = "w360dp-h2400dp")
	public void comics() {
		drive.startHome();
		drive.idle(1);
		// the news feed's comic block: boys' originals
		waitFor("男生");
		drive.tap("男生");
		drive.idle(0);
		waitFor("小猫日记");
		drive.tap("小猫日记");
		drive.idle(0);
		assertTrue("front: " + drive.front(), drive.front() instanceof ComicPageActivity);
		assertTrue(Drive.texts().containsAll(java.util.Arrays.asList("第1话  (4P)", "第2话  (4P)", "第3话  (4P)NEW", "开始阅读")));
		drive.tap("开始阅读");
		drive.idle(0);
		assertTrue("front: " + drive.front(), drive.front() instanceof ComicPictureActivity);
		assertTrue(Drive.texts().containsAll(java.util.Arrays.asList("小猫日记 第1话", "1 / 4")));
		drive.tap("收藏");
		drive.idle(0);
		int me = Login.getLoginId(Drive.app());
		assertTrue("collected", Store.get().map("collect." + me).containsKey("111-501"));
		ViewPager pages = view("viewpager");
		pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
		drive.idle(0);
		assertTrue(Drive.texts().containsAll(java.util.Arrays.asList("下一话", "上一话", "100")));
		int heat = Store.get().count("comicHeat", "501", 0);
		// a press held on the thermometer heats while it lasts
		View button = view("button_heat");
		long t = android.os.SystemClock.uptimeMillis();
		float x = button.getWidth() / 2f, y = button.getHeight() / 2f;
		button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 0; i < 10; i++) {
			drive.idle(0.1);
		}
		button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_UP, x, y, 0));
		drive.idle(3);
		assertTrue("heat sent", Store.get().count("comicHeat", "501", 0) > heat);
		// the bottom bar (shown by a tap on the page) opens the chapter's comments
		drive.front().findViewById(viva.jcwb.R.id.comment).performClick();
		drive.idle(0);
		assertTrue("front: " + drive.front(), drive.front() instanceof viva.reader.activity.CommentActivity);
		drive.type("comment_menu_edit", "小猫太可爱了");
		drive.tap("comment_menu_commit");
		drive.idle(0);
		boolean sent = false;
		for (JsonObject c : Store.get().list("comments")) {
			sent |= "小猫太可爱了".equals(c.get("content").getAsString()) && "5011".equals(c.get("itemId").getAsString());
		}
		assertTrue("comment on the chapter kept by the server", sent);
		// back on the chapter's last page, 下一话 opens chapter 2
		drive.back();
		drive.tap("下一话");
		drive.idle(0);
		assertTrue(Drive.texts().toString(), Drive.texts().contains("小猫日记 第2话"));
	}
}
