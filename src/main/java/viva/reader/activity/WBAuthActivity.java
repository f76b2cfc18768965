/*
 * Runs Weibo single sign-on authorization on a blank white screen and returns the outcome to the
 * caller. onCreate builds the auth object from the app key, a redirect address and a scope list,
 * then starts SsoHandler.authorize. The Weibo client replies through onActivityResult, which must
 * forward to the handler so that AuthListener is called. A valid token is stored and returned in
 * an AuthorizeModel with WBAuth_RESULT_CODE. A cancel, an exception or an invalid session just
 * finishes without setting a result.
 */
package viva.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import viva.jcwb.R;
import viva.reader.app.AppConfig;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.share.AccessTokenKeeper;
import viva.reader.util.Log;

/**
 * 授权后回调：
 * <p>成功：返回至 UserLoginActivityNew.</p>
 * <p>失败：finish.</p>
 */
public class WBAuthActivity extends Activity {

    /**
     * Log tag.
     */
    private static final String TAG = WBAuthActivity.class.getSimpleName();

    /**
     * Auth 授权回调
     * ResultCode
     */
    public static final int WBAuth_RESULT_CODE = 256;

    /**
     * 授权成功
     */
    public static final String KEY_ABAuth_SUCCEED = "key_wbauth_succeed";

    /**
     * SSO 授权认证实例
     */
    private WeiboAuth mWeiboAuth;

    /**
     * SSO 授权成功后返回的 Token
     */
    private Oauth2AccessToken mAccessToken;

    /**
     * 注意：SsoHandler 仅当 SDK 支持 SSO 时有效
     */
    private SsoHandler mSsoHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity shows only an empty full-screen white layout while the Weibo client handles
        // the login.
        LinearLayout view = new LinearLayout(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        view.setLayoutParams(params);
        view.setBackgroundResource(R.color.white);
        setContentView(view);

        Log.i(TAG, "sina auth start!");
        mWeiboAuth = new WeiboAuth(this, AppConfig.SINA_APP_KEY, "http://www.sina.com",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // The handler must exist before any result arrives, because onActivityResult forwards to
        // it.
        mSsoHandler = new SsoHandler(WBAuthActivity.this, mWeiboAuth);
        mSsoHandler.authorize(new AuthListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
        Log.d(TAG, "sina auth onActivityResult!");
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 授权失败
     */
    private void onFail() {
        // Finishes without calling setResult, so the caller receives the default canceled result
        // with no data.
        finish();
    }

    /**
     * 微博认证授权回调类。
     * 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用 {@link SsoHandler#authorizeCallBack} 后，
     * 该回调才会被执行。
     * 2. 非 SSO 授权时，当授权结束后，该回调就会被执行。
     * 当授权成功后，请保存该 access_token、expires_in、uid 等信息到SharedPreferences 中。
     */
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            Log.d(TAG, "sina auth onComplete!");

            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // A token that is not a valid session is handled like any other failure.
            if (mAccessToken.isSessionValid()) {
                // 保存 Token 到 SharedPreferences
                AccessTokenKeeper.writeAccessToken(WBAuthActivity.this, mAccessToken);
                Log.d("token", "access token saved");

                // The model carries the token, expiry time and Weibo uid under the extra key
                // UserLoginActivityNew, so the caller must use that key and match result code 256.
                AuthorizeModel model = new AuthorizeModel();
                model.setType(2);
                model.setToken(mAccessToken.getToken());
                model.setTime(mAccessToken.getExpiresTime());
                model.setShare_id(mAccessToken.getUid());
                Intent i = new Intent();
                i.putExtra("UserLoginActivityNew", model);
                setResult(WBAuth_RESULT_CODE, i);
                finish();


            } else {
                // 当您注册的应用程序签名不正确时，就会收到 Code，请确保签名正确
                String code = values.getString("code");
                onFail();
            }
        }

        @Override
        public void onCancel() {
            // A user cancelling in the Weibo flow ends the activity the same way as a failure.
            onFail();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // The exception is not reported, and the activity just closes.
            onFail();
        }
    }
}
