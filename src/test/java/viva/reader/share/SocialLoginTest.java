package viva.reader.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Context;

import com.google.gson.JsonObject;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import standin.Json;
import standin.Store;
import viva.reader.activity.SettingActivity;
import viva.reader.activity.UserLoginActivityNew;
import viva.reader.app.AppConfig;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.start.Drive;
import viva.reader.wxapi.WXUtil;

/**
 * Job: log in with Weibo, QQ and WeChat from the login screen (the SDK stand-ins sign in the account asked
 * about), the app then logs in to its back end with the token; then log out from the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {
	private Drive drive;
	private Context app;

	@Before
	public void start() {
		Drive.startServer();
		drive = new Drive();
		drive.launch(null);
		drive.idle(0);
		app = Drive.app();
	}

	@Test
	public void weiboQqWechatLoginThenBackEndLoginAndLogout() {
		login("new_fragment_me_login_sina_layout");
		// User type: 2 after Weibo, 3 after QQ, 5 after WeChat, 1 after logout.
		assertEquals(2, user().getUser_type());
		assertEquals(SsoHandler.UID, AccessTokenKeeper.readAccessToken(app).getUid());
		// Token form "wb.<app key>.<uid>"; the QQ one is "qq.<app id>.<openid>".
		assertEquals("wb." + AppConfig.SINA_APP_KEY + "." + SsoHandler.UID, user().getUser_assesstoken());
		// the name and avatar come from Weibo's users/show (https, api.weibo.com)
		assertEquals("微博用户0001", user().getUser_name());
		assertTrue(user().getUser_image(), user().getUser_image().contains(SsoHandler.UID));

		login("new_fragment_me_login_qq_layout");
		assertEquals(3, user().getUser_type());
		assertEquals("qq." + AppConfig.QQ_APP_ID + "." + Tencent.openIdFor(AppConfig.QQ_APP_ID), user().getUser_assesstoken());
		assertTrue(user().getUser_name(), user().getUser_name().startsWith("QQ用户"));

		login("new_fragment_me_login_weixin_layout");
		SendAuth.Req auth = (SendAuth.Req) WXAPIFactory.SENT.get(WXAPIFactory.SENT.size() - 1);
		assertEquals("snsapi_userinfo", auth.scope);
		// state must carry WXUtil.APP_KEY_MD5, the value the test expects back.
		assertEquals(WXUtil.APP_KEY_MD5, auth.state);
		// the login screen traded WeChat's code for a token and the profile (https, api.weixin.qq.com), then logged
		// in to the back end with them
		assertEquals(5, user().getUser_type());
		assertEquals("微信用户", user().getUser_name());
		JsonObject issued = Store.get().map("wx_tokens").get(user().getUser_assesstoken()).getAsJsonObject();
		assertEquals(WXUtil.getWXAPP_ID(), Json.s(issued, "appid"));
		assertEquals(Json.s(issued, "openid"), user().getShare_id());

		drive.launch(SettingActivity.class.getName());
		drive.tap("setting_logout");
		// The logout asks for confirmation; the right dialog button confirms it.
		drive.tap("dialog_button_right");
		drive.idle(0);
		assertEquals(1, user().getUser_type());
	}

	@Test
	public void wechatCodeNeverIssuedGetsNoLogin() {
		// Set before the launch: the login screen reads WX_CODE when it starts, and this code was
		// never issued.
		UserLoginActivityNew.WX_CODE = "wx." + WXUtil.getWXAPP_ID() + ".forged";
		drive.launch(UserLoginActivityNew.class.getName());
		drive.idle(0);
		// WeChat refuses the code, the app's retry with the stored refresh token is refused too
		JsonObject last = Store.get().list("wechat").get(Store.get().list("wechat").size() - 1);
		// The last WeChat call being the refresh shows the retry ran after the code was refused.
		assertEquals("/sns/oauth2/refresh_token", Json.s(last, "path"));
		assertEquals(1, user().getUser_type());
	}

	private void login(String button) {
		drive.launch(UserLoginActivityNew.class.getName());
		drive.tap(button);
		drive.idle(0);
	}

	private UserInfoModel user() {
		// Looked up again on each call, so the values follow the most recent login or logout.
		return DAOFactory.getUserDAO().getUser(Login.getLoginId(app));
	}
}
