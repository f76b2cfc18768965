/*
 * Drives a login screen that offers phone-number-plus-SMS-code login and third-party login through
 * QQ, Sina and WeChat. Each route builds an AuthorizeModel whose type marks the route (4 phone, 3
 * QQ, 2 Sina, 5 WeChat) and passes it to changeLogin. changeLogin then runs HttpTask, which calls
 * HttpHelper.login off the main thread. On success, success() registers the user and refreshes the
 * stored avatar and name in a route-specific way before finishing; on failure a toast is shown and
 * the loading dialog is dropped. Timer ticks and network callbacks reach the views only through
 * the shared handler, which owns the countdown display, error toasts and the loading dialog.
 */
package viva.reader.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import viva.jcwb.R;
import viva.reader.VIVAMethod;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.me.MeFragmentNew;
import viva.reader.meta.Login;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.HttpHelper;
import viva.reader.network.HttpReq;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpResponse;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.store.VivaDBContract;
import viva.reader.util.AppUtil;
import viva.reader.util.CheckPhoneNumberUtils;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.UtilPopups;
import viva.reader.wxapi.WXUtil;

/**
 * 新登陆页面
 */
public class UserLoginActivityNew extends BaseFragmentActivity implements
		View.OnClickListener, View.OnFocusChangeListener {
	/**
	 * Request code for the WBAuthActivity started by sinaLogin; onActivityResult matches it to
	 * read the AuthorizeModel that activity returns.
	 */
	public static final int REQUEST_CODE_SINA = 1;
	/** 是否夜间模式 */
	private boolean isNightModel;
	private TextView tv_left;
	private TextView tv_right;
	private ImageView mark_del;
	private Button login_btn;
	private ImageView phone_number_del;
	private TextView line2;
	private TextView line1;
	private LinearLayout get_check_mark;
	private EditText input_mark;
	private EditText input_phone_number;
	private LinearLayout weixin_layout;
	private LinearLayout qq_layout;
	/**
	 * Message codes for handler: timer_del arrives once per countdown tick, and the others request
	 * error toasts or show and hide the loading dialog from background callbacks.
	 */
	private static final int timer_del = 1;
	private static final int inputMarkError = 2;
	private static final int showResultMsg = 3;
	private static final int getMarkErrorReget = 4;
	private static final int markErrorReget = 5;
	private static final int showLoginLoading = 6;
	private static final int WX_INFO_OK = 11;
	/**
	 * Seconds left before a new code can be requested; startTimer sets it to 60 and the timer
	 * thread decrements it before each timer_del message.
	 */
	private int count = 60;

	
	/**
	 * Set by the handler once count reaches zero so later timer ticks neither decrement nor post;
	 * startTimer clears it again.
	 */
	private boolean needCancelTimer;
	private LinearLayout sina_layout;
	public static String TAG = UserLoginActivityNew.class.getName();
	private Tencent mTencent;
	private UserInfo mInfo;
	private Button right;
	private Timer time;
	/**
	 * Static WeChat authorization code checked in onResume. It is set to null after WeChat user
	 * info arrives and to empty in onDestroy; TextUtils.isEmpty treats both values as no code.
	 */
	public static String WX_CODE = "";
	/**
	 * Receives the QQ login result, whether it comes from mTencent.login or from
	 * Tencent.onActivityResultData. onComplete copies openid, access_token and expires_in into a
	 * type-3 model and starts the server login. If any of those keys is absent, getString throws
	 * JSONException, which is only printed, and no login starts.
	 */
	IUiListener iUiListener = new IUiListener() {
		@Override
		public void onError(UiError arg0) {
		}
		@Override
		public void onComplete(Object arg) {
			AuthorizeModel authorizeModel = new AuthorizeModel();
			try {
				JSONObject arg0 = (JSONObject) arg;
				authorizeModel.setShare_id(arg0.getString("openid"));
				authorizeModel.setToken(arg0.getString("access_token"));
				authorizeModel.setTime(arg0.getLong("expires_in"));
				authorizeModel.setType(3);
				changeLogin(authorizeModel, UserLoginActivityNew.this);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onCancel() {
		
		}
	};
	/**
	 * Handled by dismissing the loading dialog.
	 */
	private static final int showLoginLoading2 = 12;
	/**
	 * Built when the activity is constructed on the main thread, so handleMessage runs there; the
	 * timer task and HTTP callbacks post here instead of touching views directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case timer_del:
				// While count is above zero the button stays disabled and shows the seconds left.
				// For example, startTimer sets 60, the first tick runs at once and shows 59, and
				// the 60th tick about 59 seconds later brings count to 0, so the else branch
				// restores the button.
				if (count > 0) {// 60s重新获取验证码
					get_check_mark.setClickable(false);
					get_check_mark.setEnabled(false);
					showReMins();
					tv_left.setText(count + "");
					// setBackground exists from API 16; older devices get the same drawable
					// through setBackgroundDrawable.
					if (Build.VERSION.SDK_INT >= 16) {
						if (isNightModel) {// 夜间
							get_check_mark
									.setBackground(getResources()
											.getDrawable(
													R.drawable.login_get_mark_sel_day));
						} else {
							get_check_mark
									.setBackground(getResources()
											.getDrawable(
													R.drawable.login_get_mark_sel_night));
						}
					} else {
						if (isNightModel) {// 夜间
							get_check_mark
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.login_get_mark_sel_day));
						} else {
							get_check_mark
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.login_get_mark_sel_night));
						}
					}
				} else {
					// The Timer is not cancelled here; needCancelTimer only silences its later
					// ticks until startTimer or onDestroy cancels it.
					count = 0;
					needCancelTimer = true;
					get_check_mark.setClickable(true);
					get_check_mark.setEnabled(true);
					showGetCodeLayout();
					if (Build.VERSION.SDK_INT >= 16) {
						get_check_mark.setBackground(getResources()
								.getDrawable(R.drawable.login_getmark_selector));
					} else {
						get_check_mark
								.setBackgroundDrawable(getResources()
										.getDrawable(
												R.drawable.login_getmark_selector));
					}
				}
				break;
			case inputMarkError:
				show(R.string.input_mark_error);
				break;
			case showResultMsg:
				String resultMsg = (String) msg.obj;
				show(resultMsg);
				break;
			case getMarkErrorReget:
				show(R.string.get_mark_error_please_click_reget);
				break;
			case markErrorReget:
				show(R.string.mark_error_please_click_reget);
				break;

			case showLoginLoading:
				VivaApplication.config.showDialogP(R.string.login_loading,UserLoginActivityNew.this);
				break;

			case showLoginLoading2:
				VivaApplication.config.dismissDialogP();
				break;
			// obj carries a WXUtil.WXUserInfo; non-null info starts the server login, and WX_CODE
			// is nulled in either case so the next onResume does not reuse the code.
			case WX_INFO_OK:
				WXUtil.WXUserInfo info = (WXUtil.WXUserInfo) msg.obj;
				if (info != null) {
					setWxImg(info);
				}
				VivaLog.d("info", "用户信息" + info);
				WX_CODE = null;
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Number read from the input at the last request(); the phone-auth callback uses it later as
	 * the share id.
	 */
	String phoneNumber;// 电话号码登录
	/**
	 * login_token of the stored user row for the current login id, read in request() and sent as
	 * the token of the phone-login model; it stays at its previous value if no row matches.
	 */
	String token = "";

	/**
	 * initView must run before initListener, because the listeners are attached to the views that
	 * initView looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isNightModel = VivaApplication.config.isNightMode();
		initView();
		initListener();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A non-empty WX_CODE means a WeChat code is waiting. The loading dialog is shown here,
		// and HttpTask skips its own dialog for type 5, so the dialog appears only once.
		if (!TextUtils.isEmpty(WX_CODE)) {
			handler.sendEmptyMessage(showLoginLoading);
			VivaLog.d("info", "--onResume--证明验证微信登录获取code成功");
			WXUtil.linkedWX(WX_CODE, handler,false);

		} else {
			VivaLog.d("info", "--onResume--证明验证微信登录获取code失败");
		}
	}
	private void initView() {
		// 禁用窗口的过渡动画
		overridePendingTransition(0, 0);
		setContentView(R.layout.new_fragment_me_login);
		right = (Button) findViewById(R.id.new_fragment_me_login_me_back);

		// Although its text is set to the login label below, a click on this title-bar button goes
		// to the back branch of onClick, which sends a pingback and finishes.
		findViewById(R.id.new_fragment_me_login_me_back).setOnClickListener(
				this);
		right.setText("登录");
 
		mTencent = VivaApplication.config.getTencent();
		// Only the JCWB configuration takes the header image from the theme attribute; the
		// TypedArray is recycled after its single read.
		if(AppConfig.isJCWB()){
			ImageView imgBg = (ImageView) findViewById(R.id.new_fragment_me_login_top_bg);
			TypedArray typedArray= obtainStyledAttributes(new int[]{R.attr.lifetime_me_fragment_login_top_bg});
			imgBg.setImageDrawable(typedArray.getDrawable(0));
			typedArray.recycle();
		}
		input_phone_number = (EditText) this
				.findViewById(R.id.new_fragment_me_login_input_phone_number_et);
		phone_number_del = (ImageView) this
				.findViewById(R.id.new_fragment_me_login_input_phone_number_right_del);
		// Both clear buttons start hidden; the text watchers show each one once its field has
		// text.
		phone_number_del.setVisibility(View.GONE);
		
		mark_del = (ImageView) this
				.findViewById(R.id.new_fragment_me_login_input_mark_right_del);
		mark_del.setVisibility(View.GONE);

		line1 = (TextView) this
				.findViewById(R.id.new_fragment_me_login_line1);
		get_check_mark = (LinearLayout) this
				.findViewById(R.id.new_fragment_me_login_get_check_mark_btn);
		tv_left = (TextView) this
				.findViewById(R.id.new_fragment_me_login_get_check_mark_btn_tv_left);
		tv_right = (TextView) this
				.findViewById(R.id.new_fragment_me_login_get_check_mark_btn_tv_right);
		tv_getCode = (TextView) this
				.findViewById(R.id.new_fragment_me_login_get_check_mark_btn_tv_show_getcode);

		input_mark = (EditText) this
				.findViewById(R.id.new_fragment_me_login_input_check_mark);
		line2 = (TextView) this.findViewById(R.id.new_fragment_me_login_line2);
		login_btn = (Button) this.findViewById(R.id.new_fragment_me_login_btn);
		sina_layout = (LinearLayout) this
				.findViewById(R.id.new_fragment_me_login_sina_layout);
		qq_layout = (LinearLayout) this
				.findViewById(R.id.new_fragment_me_login_qq_layout);
		weixin_layout = (LinearLayout) this
				.findViewById(R.id.new_fragment_me_login_weixin_layout);
	}

	/**
	 * Replaces the countdown pair with the plain get-code label; the handler calls it when count
	 * reaches zero.
	 */
	private void showGetCodeLayout() {
		tv_left.setVisibility(View.GONE);
		tv_right.setVisibility(View.GONE);
		tv_getCode.setVisibility(View.VISIBLE);
	}

	private TextView tv_getCode;

	/**
	 * Shows tv_left, which holds the seconds, together with tv_right, and hides the get-code label
	 * while the countdown runs.
	 */
	private void showReMins() {
		tv_left.setVisibility(View.VISIBLE);
		tv_right.setVisibility(View.VISIBLE);
		tv_getCode.setVisibility(View.GONE);
	}

	/**
	 * All three TextWatcher callbacks re-check their field so the clear button tracks its content.
	 * Clicks and focus changes on both fields lead to the same divider-highlight methods.
	 */
	private void initListener() {
		
		// 手机号输入监听
		
		input_phone_number.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				UserLoginActivityNew.this.showOrHideDelImg();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				UserLoginActivityNew.this.showOrHideDelImg();
			}

			public void afterTextChanged(Editable s) {
				UserLoginActivityNew.this.showOrHideDelImg();
			}
		});

		
		// 验证码输入监听
		input_mark.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				UserLoginActivityNew.this.showOrHideMarkDelImg();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				UserLoginActivityNew.this.showOrHideMarkDelImg();
			}

			public void afterTextChanged(Editable s) {
				UserLoginActivityNew.this.showOrHideMarkDelImg();
			}
		});
		input_phone_number.setOnFocusChangeListener(this);
		input_mark.setOnFocusChangeListener(this);
		input_phone_number.setOnClickListener(this);
		input_mark.setOnClickListener(this);
		phone_number_del.setOnClickListener(this);
		mark_del.setOnClickListener(this);
		get_check_mark.setOnClickListener(this);
		login_btn.setOnClickListener(this);
		get_check_mark.setOnClickListener(this);
		sina_layout.setOnClickListener(this);
		qq_layout.setOnClickListener(this);
		weixin_layout.setOnClickListener(this);
	}

	/**
	 * Shows the phone clear button only when the field holds at least one character.
	 */
	public void showOrHideDelImg() {
		if (TextUtils.isEmpty(input_phone_number.getText().toString())) {
			phone_number_del.setVisibility(View.GONE);
		} else {
			phone_number_del.setVisibility(View.VISIBLE);
		}
	}

	public void showOrHideMarkDelImg() {
		if (TextUtils.isEmpty(input_mark.getText().toString())) {
			mark_del.setVisibility(View.GONE);
		} else {
			mark_del.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_fragment_me_login_me_back:
			PingBackBean pb = new PingBackBean("011010003", "", "01109", "");
			PingBackUtil.JsonToString(pb, this);
			finish();
			break;
		// 手机号
		case R.id.new_fragment_me_login_input_phone_number_et:
			requestInputPhone();
			break;
		case R.id.new_fragment_me_login_input_phone_number_right_del:// X
			input_phone_number.setText("");
			break;
		// 验证码
		case R.id.new_fragment_me_login_get_check_mark_btn:// 获取验证码
			// The network check comes before the dialog, so an offline tap shows a toast and
			// leaves no dialog to dismiss; request(true) takes over dismissing the dialog it shows
			// here.
			addAnim(get_check_mark);
			if (!NetworkUtil.isNetConnected(this)) {
				show(R.string.network_not_available);
				return;
			}
			VivaApplication.config.showDialogP(R.string.get_phone_mark_code,
					this);
			// 发送电话号码
			request(true);
			break;
		case R.id.new_fragment_me_login_input_check_mark:
			requestInputMark();
			break;
		case R.id.new_fragment_me_login_input_mark_right_del:// X
			input_mark.setText("");
			break;
		// 登录按钮
		case R.id.new_fragment_me_login_btn:
			addAnim(login_btn);
			if (!NetworkUtil.isNetConnected(this)) {
				show(R.string.network_not_available);
				return;
			}
			// l1 marks phone login in the e73 pingback; the Sina, QQ and WeChat routes send l2, l3
			// and l4.
			pingBack("l1");
			request(false);
			break;

		// 微博登录
		case R.id.new_fragment_me_login_sina_layout:
			addAnim(sina_layout);
			sinaLogin();
			break;

		// 微信登录
		case R.id.new_fragment_me_login_weixin_layout:
			addAnim(weixin_layout);
			weixiLogin();
			break;

		// QQ登录
		case R.id.new_fragment_me_login_qq_layout:
			addAnim(qq_layout);
			qqLogin();
			break;

		default:
			break;

		}

	}

	/**
	 * When the checks find WeChat neither installed nor API-supported, a web page opens in a
	 * browser instead. Otherwise a SendAuth request for the snsapi_userinfo scope is sent with
	 * WXUtil.APP_KEY_MD5 as its state, and onResume later looks for the resulting code in WX_CODE.
	 */
	private void weixiLogin() {
		if (!NetworkUtil.isNetConnected(this)) {
			show(R.string.network_not_available);
			return;
		}
		pingBack("l4");
		IWXAPI api = WXUtil.getWechatAPI(this);
		if (!api.isWXAppInstalled() && !api.isWXAppSupportAPI()) {
			Intent localIntent = new Intent(Intent.ACTION_VIEW);
			localIntent.setData(Uri.parse("http://weixin.qq.com/m"));
			startActivity(localIntent);
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = WXUtil.APP_KEY_MD5;
		api.sendReq(req);
		VivaApplication.mapName.clear();
		VivaApplication.listATopic.clear();

	}

	/**
	 * Resets the magazine timestamps and the int preference to 0 and clears the app-wide topic
	 * collections, then starts QQ authorization; the result arrives through iUiListener.
	 */
	private void qqLogin() {
		if (!NetworkUtil.isNetConnected(this)) {
			show(R.string.network_not_available);
			return;
		}
		pingBack("l3");
		SharedPreferencesUtil.setMagazineTime(this, 0L);
		SharedPreferencesUtil.setTabMagazineTime(this, 0L);
		SharedPreferencesUtil.setInt(this, 0);
		VivaApplication.mapName.clear();
		VivaApplication.listATopic.clear();
		initQQ();
		VIVAMethod.instance().getNewMag(this);
	}

	/**
	 * Applies the same resets as qqLogin, then starts WBAuthActivity for a result under
	 * REQUEST_CODE_SINA; onActivityResult picks up the returned model.
	 */
	private void sinaLogin() {
		if (!NetworkUtil.isNetConnected(this)) {
			show(R.string.network_not_available);
			return;
		}
		pingBack("l2");
		SharedPreferencesUtil.setMagazineTime(this, 0L);
		SharedPreferencesUtil.setTabMagazineTime(this, 0L);
		SharedPreferencesUtil.setInt(this, 0);
		VivaApplication.mapName.clear();
		VivaApplication.listATopic.clear();
		startActivityForResult(new Intent(this, WBAuthActivity.class),
				REQUEST_CODE_SINA);
		VIVAMethod.instance().getNewMag(this);
	}

	/**
	 * 登录方式pingback e73
	 * 
	 * @param login_state_id
	 */
	public void pingBack(String login_state_id) {
		PingBackBean jsb = new PingBackBean("00040001", "", "01159", "");
		PingBackExtra extra = new PingBackExtra();
		// The route id goes into the pingback extra map under the key e73.
		extra.setMap("e73", login_state_id);
		jsb.setJsonBeanExtra(extra);
		PingBackUtil.JsonToString(jsb, this);

	}

	/**
	 * 点击输入验证码框，切换Line
	 */
	private void requestInputMark() {
		// Turns the code field's divider red and the phone divider grey (darker in night mode),
		// and shows only this field's clear button, and only if the field has text.
		phone_number_del.setVisibility(View.GONE);
		if (input_mark.getText().toString().length() > 0) {
			mark_del.setVisibility(View.VISIBLE);
		}
		if (isNightModel) {
			line1.setBackgroundColor(Color.parseColor("#1F1F1F"));
		} else {
			line1.setBackgroundColor(Color.parseColor("#BFBFBF"));
		}
		line2.setBackgroundColor(Color.parseColor("#F03737"));
	}

	/**
	 * 点击输入手机号，切换Line
	 */
	private void requestInputPhone() {
		// Mirror of requestInputMark for the phone field: its divider turns red, the code divider
		// grey, and only the phone clear button can show.
		mark_del.setVisibility(View.GONE);
		if (input_phone_number.getText().toString().length() > 0) {
			phone_number_del.setVisibility(View.VISIBLE);
		}
		if (isNightModel) {
			line2.setBackgroundColor(Color.parseColor("#1F1F1F"));
		} else {
			line2.setBackgroundColor(Color.parseColor("#BFBFBF"));
		}
		line1.setBackgroundColor(Color.parseColor("#F03737"));
	}

	/**
	 * Greys both dividers and hides both clear buttons; checkInputPhoneNumber calls it once a
	 * number passes.
	 */
	private void requestLoginBtn() {
		phone_number_del.setVisibility(View.GONE);
		mark_del.setVisibility(View.GONE);
		if (isNightModel) {
			line1.setBackgroundColor(Color.parseColor("#1F1F1F"));
			line2.setBackgroundColor(Color.parseColor("#1F1F1F"));
		} else {
			line1.setBackgroundColor(Color.parseColor("#BFBFBF"));
			line2.setBackgroundColor(Color.parseColor("#BFBFBF"));
		}
	}

	/**
	 * 焦点监听
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		// hasFocus is not checked, so this runs for the field that loses focus as well as the one
		// that gains it.
		switch (v.getId()) {
		case R.id.new_fragment_me_login_input_phone_number_et:
			requestInputPhone();
			break;
		case R.id.new_fragment_me_login_input_check_mark:
			requestInputMark();
			break;

		default:
			break;
		}
	}

	/**
	 * checkNumber returns an empty message for an acceptable number; only then are the highlights
	 * reset and true returned.
	 */
	public boolean checkInputPhoneNumber() {
		String resultMsg = CheckPhoneNumberUtils.checkNumber(input_phone_number
				.getText().toString());
		if (TextUtils.isEmpty(resultMsg)) {
			requestLoginBtn();
			return true;
		}
		return false;
	}

	/**
	 * Starts this activity for a result with request code 88; the result the caller sees is
	 * RESULT_OK, set in finish().
	 */
	public static void invoke(Activity context) {
		Intent i = new Intent(context, UserLoginActivityNew.class);
		context.startActivityForResult(i, 88);
	}

	/**
	 * Extra key under which the result Intent from the Sina auth activity carries the
	 * AuthorizeModel.
	 */
	public static final String KEY_AUTHORIZE_MODEL = "UserLoginActivityNew";

	/**
	 * context is used only by fail() for its toast; the background login itself uses this
	 * activity.
	 */
	public void changeLogin(AuthorizeModel authorizeModel, Context context) {
		AppUtil.startTask(new HttpTask(context, authorizeModel));
	}

	private void fail(Context context) {
		UtilPopups.instance().showTextToast(context, R.string.me_login_fail);
		VivaApplication.config.dismissDialogP();
	}

	/**
	 * 用户登录成功后添加不同类型图片
	 */
	private void success(Result<Login> loginResult, Context context,
			AuthorizeModel authorizeModel) {
		// Broadcasts the login, stores the returned Login, and may claim a gift pack. It then
		// refreshes avatar and name by route: type 3 queries QQ, type 2 runs GetSinaImageTask, and
		// other types use the stored row. There, user_type 4 copies its own image and name,
		// user_type 5 only toasts, and any other user_type leaves the activity open.
		setChangedLogin();
		VivaApplication.setUser(loginResult.getData());
		UserInfoModel userInfoPhone = DAOFactory.getUserDAO().getUser(
				Login.getLoginId(this));
		if (userInfoPhone.isHasGiftPacks()) {
			receiveGift(userInfoPhone.getLoginToken(), userInfoPhone
					.getUser_type() + "");
		}
		// finish() calls setResult(RESULT_OK) afterwards, which replaces this code when the
		// activity closes through it.
		setResult(20, getIntent());
		if (authorizeModel.getType() == 3) {
			setQQImage(authorizeModel);

		} else if (authorizeModel.getType() == 2) {
			setSinaImage(authorizeModel);
		} else {
			if (userInfoPhone.getUser_type() == 4) {
				setPhoneImage(userInfoPhone);
			} else if (userInfoPhone.getUser_type() == 5) {
				if(AppConfig.isViva()){
					Toast.makeText(VivaApplication.getAppContext(),R.string.me_login_viva_success,Toast.LENGTH_LONG).show();
				} else if(AppConfig.isJCWB()){
					Toast.makeText(VivaApplication.getAppContext(),R.string.lifetime_me_login_viva_success,Toast.LENGTH_LONG).show();
				}
				finish();
			}
		}
	}

	/**
	 * 设置电话图像，昵称
	 */
	private void setPhoneImage(UserInfoModel userInfoPhone) {
		// A result of 0 from updateUserInfo is treated as no existing row, so a new row is added
		// with user_type 4 and the sid of the current user; a toast and finish follow in both
		// cases.
		String image = userInfoPhone.getUser_image();
		String username = userInfoPhone.getUser_name();
		int result = DAOFactory.getUserDAO().updateUserInfo(
				Login.getLoginId(this), image, username);
		if (result == 0) {
			UserInfoModel info = new UserInfoModel();
			info.setId(Login.getLoginId(this));
			info.setUser_image(image);
			info.setUser_name(username);
			info.setUser_type(4);
			Login userInfo = VivaApplication.getUser(this);
			info.setSid(userInfo.getSid());
			DAOFactory.getUserDAO().addOrUpdateUser(info);
		}
		if(AppConfig.isViva()){
			Toast.makeText(VivaApplication.getAppContext(),R.string.me_login_viva_success,Toast.LENGTH_LONG).show();
		} else if(AppConfig.isJCWB()){
			Toast.makeText(VivaApplication.getAppContext(),R.string.lifetime_me_login_viva_success,Toast.LENGTH_LONG).show();
		}
		finish();
	}

	/**
	 * Asks QQ for the "all" scope; the outcome returns through iUiListener, directly or by way of
	 * onActivityResult.
	 */
	private void initQQ() {
		mTencent.login(this, "all", iUiListener);
	}

	/**
	 * Loads the QQ openid and token into mTencent so the UserInfo query is authorized. The reply
	 * writes figureurl_qq_2 and nickname to the user table only when it contains figureurl.
	 * Cancel, error and any exception finish the activity, while an invalid session or null openid
	 * returns without finishing.
	 */
	private void setQQImage(AuthorizeModel authorizeModel) {
		mTencent.setOpenId(authorizeModel.getShare_id());
		mTencent.setAccessToken(authorizeModel.getToken(),
				String.valueOf(authorizeModel.getTime()));

		if (mTencent.isSessionValid()) {
			if (mTencent.getOpenId() != null) {
				IUiListener iRequestListener = new IUiListener() {
					@Override
					public void onCancel() {
						finish();
					}

					@Override
					public void onComplete(Object arg) {
						try {
							VivaApplication.config.dismissDialogP();
							JSONObject arg0 = (JSONObject) arg;
							if (arg0.has("figureurl")) {
								String image = arg0.getString("figureurl_qq_2");
								String username = arg0.getString("nickname");
								int result = DAOFactory.getUserDAO()
										.updateUserInfo(
												Login.getLoginId(UserLoginActivityNew.this),
												image, username);
								if (result == 0) {
									UserInfoModel info = new UserInfoModel();
									info.setId(Login.getLoginId(UserLoginActivityNew.this));
									info.setUser_image(image);
									info.setUser_name(username);
									info.setUser_type(3);
									Login userInfo = VivaApplication
											.getUser(UserLoginActivityNew.this);
									info.setSid(userInfo.getSid());
									DAOFactory.getUserDAO()
											.addOrUpdateUser(info);
								}
								if(AppConfig.isViva()){
									Toast.makeText(VivaApplication.getAppContext(),R.string.me_login_viva_success,Toast.LENGTH_LONG).show();
								} else if(AppConfig.isJCWB()){
									Toast.makeText(VivaApplication.getAppContext(),R.string.lifetime_me_login_viva_success,Toast.LENGTH_LONG).show();
								}
							}
							finish();

						} catch (Exception e) {
							e.printStackTrace();
							finish();
						}
					}

					@Override
					public void onError(UiError arg0) {
						finish();
					}
				};
				mInfo = new UserInfo(this, mTencent.getQQToken());
				mInfo.getUserInfo(iRequestListener);
			}
		}
	}

	/**
	 * WeChat already supplies a nickname and avatar, so they go into the type-5 model and HttpTask
	 * writes them to the user row; no follow-up request is needed.
	 */
	private void setWxImg(WXUtil.WXUserInfo wxUserInfo) {
		AuthorizeModel authorizeModel = new AuthorizeModel();
		authorizeModel.setShare_id(wxUserInfo.openid);
		authorizeModel.setToken(wxUserInfo.access_token);
		authorizeModel.setTime(wxUserInfo.expires_in);
		authorizeModel.setRefreshToke(wxUserInfo.refresh_token);
		authorizeModel.setName(wxUserInfo.nickName);
		authorizeModel.setImage(wxUserInfo.headImgUrl);
		authorizeModel.setType(5);
		changeLogin(authorizeModel, this);
	}

	private void setSinaImage(AuthorizeModel authorizeModel) {
		GetSinaImageTask getSinaImageTask = new GetSinaImageTask();
		getSinaImageTask.execute(authorizeModel);
	}

	/**
	 * Every exit through finish dismisses the shared dialog, reports RESULT_OK and skips the
	 * transition animation, as initView does on entry.
	 */
	@Override
	public void finish() {
		VivaApplication.config.dismissDialogP();
		setResult(RESULT_OK);
		super.finish();
		overridePendingTransition(0, 0);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// QQ登录及应用吧的回调请求码
		if (requestCode == 11101
				|| requestCode == 10102) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					iUiListener);
		}

		// A null model in the returned Intent shows the auth-failed toast; a Sina result without
		// an Intent is ignored.
		if (requestCode == REQUEST_CODE_SINA && data != null) {
			AuthorizeModel authorizeModel = (AuthorizeModel) data
					.getSerializableExtra(KEY_AUTHORIZE_MODEL);
			if (authorizeModel != null) {
				changeLogin(authorizeModel, this);
			} else {
				UtilPopups.instance()
						.showTextToast(this, R.string.me_auth_fail);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Reset so that a later instance of this activity does not repeat a stale WeChat login.
		WX_CODE = "";
		UtilPopups.instance().cancelToast();
		// Stopping the Timer here ends the ticks that would otherwise keep posting to handler
		// after the activity is gone.
		if (time != null) {
			time.cancel();
			time.purge();
			time = null;
		}
		VivaApplication.config.dismissDialogP();
		super.onDestroy();
	}

	/**
	 * Sends the AuthorizeModel to the server off the main thread; onPreExecute and onPostExecute
	 * run on the main thread and drive the dialog and the outcome.
	 */
	class HttpTask extends AsyncTask<Void, Void, Result<Login>> {

		private Context context;
		private AuthorizeModel authorizeModel;

		public HttpTask(Context context, AuthorizeModel authorizeModel) {
			this.context = context;
			this.authorizeModel = authorizeModel;
		}

		@Override
		protected void onPreExecute() {
			// Type 5 comes from onResume, which has already shown the dialog.
			if(authorizeModel.getType() != 5){
				handler.sendEmptyMessage(showLoginLoading);
			}
		}

		@Override
		protected Result<Login> doInBackground(Void... params) {
			// commitUserSubCache runs before the login call, on the background thread.
			Login.commitUserSubCache(UserLoginActivityNew.this);
			return new HttpHelper().login(authorizeModel, true);
		}

		@Override
		protected void onPostExecute(Result<Login> loginResult) {
			// A non-zero code means failure. With code 0 and type 2, 3 or 5, success runs first
			// and then the share id, token, expiry and type go into the user row for the current
			// login id; type 4 skips this write.
			if (loginResult.getCode() != 0) {
				fail(context);
			} else {
				success(loginResult, context, authorizeModel);
				if (authorizeModel.getType() == 3
						|| authorizeModel.getType() == 2 || authorizeModel.getType() == 5 ) {
					ContentValues values = new ContentValues();
					values.put("share_id",
							authorizeModel.getShare_id());
					values.put("user_assesstoken",
							authorizeModel.getToken());
					values.put("user_expires_in",
							authorizeModel.getTime());
					values.put("user_type",
							authorizeModel.getType());
					// Optional columns are written only when non-empty, so an update keeps any
					// stored value for them.
					if (!TextUtils.isEmpty(authorizeModel.getRefreshToke())) {
						values.put("refresh_token",
								authorizeModel.getRefreshToke() + "");
					}
					if (!TextUtils.isEmpty(authorizeModel.getName())) {
						values.put("user_name",
								authorizeModel.getName());
					}
					if (!TextUtils.isEmpty(authorizeModel.getImage())) {
						values.put("user_image",
								authorizeModel.getImage());
					}
					VivaApplication.getAppContext().getContentResolver().update(
							VivaDBContract.USER_URI,
							values,
							"user_id =?",
							new String[] { Login
									.getLoginId(UserLoginActivityNew.this)
									+ "" });
				}
			}
		}

	}

	/**
	 * Fetches the Sina avatar and name in the background and stores them the way setPhoneImage
	 * does, as user_type 2. onPostExecute toasts and finishes whether or not data came back.
	 */
	class GetSinaImageTask extends AsyncTask<AuthorizeModel, Void, Void> {
		@Override
		protected Void doInBackground(AuthorizeModel... params) {
			Result<AuthorizeModel> r = new HttpHelper().getSinaImage(params[0]);
			AuthorizeModel authorizeModel = r.getData();
			if (authorizeModel != null) {
				int result = DAOFactory.getUserDAO().updateUserInfo(
						Login.getLoginId(UserLoginActivityNew.this),
						authorizeModel.getImage(), authorizeModel.getName());
				if (result == 0) {
					UserInfoModel info = new UserInfoModel();
					info.setId(Login.getLoginId(UserLoginActivityNew.this));
					info.setUser_image(authorizeModel.getImage());
					info.setUser_name(authorizeModel.getName());
					info.setUser_type(2);
					Login userInfo = VivaApplication
							.getUser(UserLoginActivityNew.this);
					info.setSid(userInfo.getSid());
					DAOFactory.getUserDAO().addOrUpdateUser(info);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			if(AppConfig.isViva()){
				Toast.makeText(VivaApplication.getAppContext(),R.string.me_login_viva_success,Toast.LENGTH_LONG).show();
			} else if(AppConfig.isJCWB()){
				Toast.makeText(VivaApplication.getAppContext(),R.string.lifetime_me_login_viva_success,Toast.LENGTH_LONG).show();
			}
			finish();
		}
	}
	/**
	 * Gives a short press effect by scaling from 97% to full size over 300 ms around the view's
	 * centre; a 200 by 80 pixel view, for example, scales about pivot (100, 40). Views with zero
	 * size scale about their corner.
	 */
	public void addAnim(View view) {
		int width = view.getWidth();
		int height = view.getHeight();
		AnimationSet set = new AnimationSet(true);
		ScaleAnimation scale = new ScaleAnimation(0.97f, 1f, 0.97f, 1f,
				width / 2, height / 2);
		set.addAnimation(scale);
		set.setDuration(300);
		set.setFillAfter(false);
		view.startAnimation(set);
	}

	/**
	 * Shared by get-code and login. It reads the stored login token, validates the number, then
	 * sends a GET to the getcode or phoneauth endpoint. The callback runs the countdown or starts
	 * HttpTask through changeLogin.
	 */
	private void request(final boolean isGetCode) {
		phoneNumber = input_phone_number.getText().toString();
		String phoneCode = input_mark.getText().toString();
		int current_id = Login.getLoginId(this);
		Cursor cursor = null;
		try {
			cursor = this.getContentResolver().query(VivaDBContract.USER_URI, null,
					"user_id =?",
					new String[] { current_id + "" }, null);
			// With no cursor or no matching row, token keeps its earlier value, which starts as
			// empty.
			if (cursor != null && cursor.moveToFirst()) {
				token = cursor.getString(cursor.getColumnIndex("login_token"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		String resultMsg = CheckPhoneNumberUtils.checkNumber(input_phone_number
				.getText().toString());
		// A rejected number shows checkNumber's message and closes any dialog opened by the
		// get-code click.
		if (!TextUtils.isEmpty(resultMsg)) {
			Message msg = handler.obtainMessage();
			msg.what = showResultMsg;
			msg.obj = resultMsg;
			handler.sendMessage(msg);
			VivaApplication.config.dismissDialogP();
		} else {
			// Fetching a code needs only the number; logging in needs the typed code as well.
			if (TextUtils.isEmpty(phoneCode) && !isGetCode) {
				handler.sendEmptyMessage(inputMarkError);
				VivaApplication.config.dismissDialogP();
				return;
			}
			final StringBuilder urlBuilder = new StringBuilder();
			if (isGetCode) {
				urlBuilder
						.append("https://203.0.113.10/x1-interface-v5/json/getcode.json?");
				urlBuilder.append(HttpReq.addPhoneParams(this, true, true, phoneNumber,
						null, null));
			} else {
				urlBuilder
						.append("https://203.0.113.10/x1-interface-v5/json/phoneauth.json?");
				urlBuilder.append(HttpReq.addPhoneParams(this, false, true, phoneNumber,
						phoneCode, null));
			}
			String url = urlBuilder.toString();
			// 得到链接
			VivaHttpRequest request = new VivaHttpRequest(url,
					VivaHttpRequest.GET);
			request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
				public void OnHttpCallback(VivaHttpResponse reponse) {
					// Only a 200 status is parsed; other statuses just dismiss the dialog, and a
					// 200 with an empty body does nothing.
					if (reponse.getResponseCode() == 200) {
						byte[] bytes = reponse.getBytes();
						if (bytes != null && bytes.length > 0) {
							String data = new String(bytes);
							VivaLog.d(TAG, "data: " + data);
							if (isGetCode) {
								VivaApplication.config.dismissDialogP();
								try {
									JSONObject jo = new JSONObject(data);
									int code = jo.getInt("code");
									// A code of -6304 shows the reget toast; any other code,
									// including failures with other values, starts the 60-second
									// countdown.
									if (code == -6304) {
										handler.sendEmptyMessage(getMarkErrorReget);
									} else {
										UserLoginActivityNew.this.startTimer();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							} else {
								// A result of 0 from mathCheckMarkResult counts as a verified
								// code, and the login proceeds as a type-4 model with the phone
								// number as share id and the stored login token.
								int code = CheckPhoneNumberUtils.mathCheckMarkResult(
										UserLoginActivityNew.this, data);
								if (code == 0) {
									AuthorizeModel authorizeModel = new AuthorizeModel();
									authorizeModel
											.setType(4);
									authorizeModel
											.setShare_id(phoneNumber);
									authorizeModel.setToken(token);
									changeLogin(authorizeModel,
											UserLoginActivityNew.this);
								} else {
									handler.sendEmptyMessage(markErrorReget);
									VivaApplication.config.dismissDialogP();
								}

							}
						}
					} else {
						VivaApplication.config.dismissDialogP();
					}
				}
			});
			VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
		}
	}

	private void show(String msg) {
		UtilPopups.instance().showTextToast(VivaApplication.getAppContext(), msg);
	}

	private void show(int msgId) {
		UtilPopups.instance().showTextToast(VivaApplication.getAppContext(), msgId);
	}

	/**
	 * Sends a gift-claim request whose response is ignored. The visitor id is appended only when a
	 * visitor row exists; token and type come from the logged-in user.
	 */
	private void receiveGift(String token, String type) {
		UserInfoModel userVis = DAOFactory.getUserDAO().getVistor();
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder
				.append("http://203.0.113.10/x1-interface-v5/json/receivelotteryinfo.json?");
		urlBuilder.append(HttpReq.buildPublicParams(this, null, false));
		if (userVis != null) {
			urlBuilder.append("&letteryuid=" + userVis.getId());
		}
		urlBuilder.append("&token=").append(token).append("&type=")
				.append(type);
		urlBuilder.append("&receivetype=0");
		urlBuilder.append("&awardtype=1");
		final String url = urlBuilder.toString();
		VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
		request.setOnHttpResponse(new VivaHttpRequest.OnHttpCallback() {
			public void OnHttpCallback(VivaHttpResponse reponse) {
			}
		});
		VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(),
				request);
	}

	/**
	 * 登陆后页面需要更改
	 */
	private void setChangedLogin() {
		// Flags MeFragmentNew to fetch user info again.
		MeFragmentNew.isGetUserInfo = true;
		// 发送登录广播
		VivaApplication.getInstance().loginChangedBroadCast();
	}

	/**
	 * Cancels any earlier Timer first so its ticks stop, then resets the flag and count to 60 and
	 * schedules ticks at once and every 1000 ms; the handler does all view work.
	 */
	private void startTimer() {
		if (time != null) {
			count = 0;
			time.cancel();
			time.purge();
			time = null;
		}
		time = new Timer();
		needCancelTimer = false;
		count = 60;
		time.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!needCancelTimer) {
					count--;
					handler.sendEmptyMessage(timer_del);
				}
			}
		}, 0, 1000);
	}

}
