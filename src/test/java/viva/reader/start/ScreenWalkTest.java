/*
 * A single test that starts the local server and walks the app from its first-run guide through an
 * article, a vote, a gallery, the city dialog, the other tabs and the settings, every tap going
 * through Drive.touch, so a control that cannot be hit fails the test with the window's view tree
 * printed.
 */
package viva.reader.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The walk from the start by touch on a phone of 360 by 740 dp, drawn with native graphics: each control touched
 * fails the walk when it is 0 px, not wholly on the screen or under another clickable view (Drive.touch).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-port-xhdpi")
public class ScreenWalkTest {

	@Test
	public void walkFromTheStartByTouch() {
		// Its port is not used; without the server class on the classpath the walk runs with no
		// proxy set.
		Drive.startServer();
		Drive drive = new Drive();
		drive.launch(null);
		drive.idle(0);
		// Three swipes from page 0 reach page 3, where the guide's last image is touched.
		for (int page = 0; page < 3; page++) {
			drive.swipe("fragment_gradence_gift_pager");
		}
		drive.touch("gradence_last_item_imageview");
		drive.idle(1);
		drive.touch("layout_close");
		drive.idle(1);
		drive.touch("点击打开文章");
		// a vote cast and its result, and a gallery to its last page
		drive.touch("投票：你最喜欢的冬季运动");
		drive.idle(0);
		drive.touch("vote_theme");
		drive.touch("vote_item_text");
		drive.touch("list_vote_text");
		drive.scroll("vote_list");
		drive.idle(1);
		drive.touch("vote_button");
		drive.idle(1);
		drive.touch("vote_count_desc");
		drive.touch("vote_back");
		drive.scroll("channel_listview");
		drive.touch("周末好去处");
		drive.idle(1);
		// Four swipes move the gallery from its first page four pages on.
		for (int page = 0; page < 4; page++) {
			drive.swipe("viewpager");
		}
		drive.idle(1);
		drive.touch("back");
		// the channel editor's search box, the city dialog
		drive.touch("activity_homepage_maincontains_openorder_button");
		drive.idle(1);
		drive.touch("mag_search_tv");
		drive.back();
		drive.back();
		drive.touch("北京");
		drive.idle(1);
		drive.touch("切换城市");
		drive.idle(1);
		drive.touch("city_empty_top_view");
		// the other tabs
		drive.touch("问答");
		drive.touch("提问");
		drive.scroll("q_add_scroll");
		drive.touch("提交");
		drive.back();
		drive.touch("自媒体");
		drive.touch("media_dis_book_cb");
		drive.touch("社区");
		drive.idle(1);
		// A long press on the post, which brings up the menu whose item is touched next.
		drive.hold("community_square_content");
		drive.touch("复制");
		drive.touch("资讯");
		// the me drawer: feedback, and the settings' about page with its dialog
		drive.touch("activity_homepage_channel_topbar_user_header_layout");
		drive.idle(1);
		drive.touch("我的意见");
		drive.touch("fragment_feedback_input_remain_qq");
		drive.touch("look_all");
		drive.back();
		drive.back();
		drive.touch("me_layout_new_top_right_setting_layout_setting");
		drive.touch("关于");
		drive.touch("app_qq");
		drive.idle(0);
		drive.touch("dialog_button_left");
	}
}
