package viva.reader.fragment.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;

import viva.reader.activity.MeActivityNew;
import viva.reader.activity.TabHome;
import viva.reader.activity.UserLoginActivityNew;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.start.Drive;

/**
 * The jobs of the "me" drawer (issue 7) against the stand-in server: log in and out, profile, sign-in and lucky
 * wheel, tasks, shops, feedback, settings, subscriptions and the lists the drawer reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {
	private static final String PHONE = "13800138000";
	private Drive drive;

	/** From the launcher to the drawer: TabHome's avatar when TabHome runs, else the drawer's own activity. */
	@Before
	public void start() {
		Drive.startServer();
		drive = new Drive();
		drive.launch((String) null);
		drive.idle(3);
		if (drive.front() instanceof TabHome) {
			drive.tap("activity_homepage_channel_topbar_user_header_layout");
		} else {
			drive.launch(MeActivityNew.class.getName());
		}
		drive.idle(0);
	}

	private int userType() {
		return DAOFactory.getUserDAO().getUser(Login.getLoginId(Drive.app())).getUser_type();
	}

	private void login() {
		drive.tap(name());
		drive.type("new_fragment_me_login_input_phone_number_et", PHONE);
		drive.tap("new_fragment_me_login_get_check_mark_btn");
		drive.idle(0);
		drive.type("new_fragment_me_login_input_check_mark", "123456");
		drive.tap("new_fragment_me_login_btn");
		drive.idle(1);
	}

	private static String name() {
		return String.valueOf(((android.widget.TextView) Drive.find("me_layout_new_user_name")).getText());
	}

	@Test
	public void phoneLoginWrongAndRightCodeThenLogout() {
		assertEquals(1, userType());
		drive.tap(name());
		assertTrue(drive.front() instanceof UserLoginActivityNew);
		drive.type("new_fragment_me_login_input_phone_number_et", PHONE);
		drive.tap("new_fragment_me_login_get_check_mark_btn");
		drive.idle(0);
		drive.type("new_fragment_me_login_input_check_mark", "111111");
		drive.tap("new_fragment_me_login_btn");
		drive.idle(0);
		assertEquals("验证码错误，请重新获取", ShadowToast.getTextOfLatestToast());
		assertTrue(drive.front() instanceof UserLoginActivityNew);
		assertEquals(1, userType());

		drive.tap("new_fragment_me_login_get_check_mark_btn");
		drive.idle(0);
		drive.type("new_fragment_me_login_input_check_mark", "123456");
		drive.tap("new_fragment_me_login_btn");
		drive.idle(1);
		assertTrue(drive.front() instanceof MeActivityNew);
		assertEquals(4, userType());
		assertEquals("用户8000", DAOFactory.getUserDAO().getUser(Login.getLoginId(Drive.app())).getNickName());

		drive.tap("设置");
		drive.tap("退出登录");
		drive.tap("确定");
		drive.idle(1);
		assertEquals(1, userType());
	}
}
