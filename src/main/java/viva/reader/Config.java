/*
 * Holds app-wide settings and small helpers, persisting most values in the private
 * SharedPreferences file "save_red_point_or_others_config" through one reader (sp) and one shared
 * editor (edit) that the constructor opens. Each setter writes a key and commits it at once, and
 * each getter reads the same key with a default, so a setter and its getter must use matching key
 * strings. Text size and night mode are copied once from the older "pref_article_setting" file,
 * and a merge-count flag records that the copy happened. Other helpers decide login state from the
 * user DAO, choose whether to open the update screen, keep one progress dialog in a field, read
 * device fields by reflection, sort subscriptions and write to external storage. Other code
 * reaches the instance through VivaApplication.config.
 */
package viva.reader;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import viva.jcwb.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.fragment.UpdateActivity;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.me.UpdateInfoModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.store.VivaDBContract;
import viva.reader.util.Log;
import viva.reader.util.VivaGeneralUtil;
import viva.reader.widget.Dialog_Progress;

public class Config {
	public static final String KEY_THEME_OLD = "theme";
	public static final String KEY_TEXTSIZE = "textsize";
	public static final String PREF_ARTICLE_SETTING = "pref_article_setting";
	public static final int TASK_GET_REWARD_ERR = -7203;
	public static final int TASK_NOT_FINISH = -7204;
	public static final int IS_MEDIA = 10;

	public static final String REQ = "^[a-z]|[A-Z]|[0-9]|[\u2e80-\u9fff]|\u2026|[wap.]|[www.]|[blog.]|[bbs.]|[.com]|[.cn]|[.net]|[.org]|[http://]|[https://]|[ftp://]|[\uff08]|[\u2014\u2014]|[\uff09]|[(]|[)]|[?]|[@]|[(]|[:]|[;]|[\\w]|[\\w-]|[*]|[\\.]|[+]|[-]|[\u201c]|[_]|[=]|[\"]|[\u201d]|@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?$";

	public static String selfMapKey = "self_media";
	public String fileNameServer = "subInfo.txt";
	public String fileNameDB = "subInfoDB.txt";

	public static final String UTF_8 = "utf-8";
	public static final int CONNECT_OK = 200;
	public static final int CONNECT_ERR_404 = 404;

	public int toWhereIndexTag = -1;
	public boolean isDownloaderPage = false;
	public int count = 0;

	public static final String MINE_BROADCAST_FINAL = "viva.reader.mine_broadcast_final";
	public static final String MINE_ITEM_BROADCAST_FINAL = "viva.reader.mine_item_broadcast_final";
	public static final String MINE_KEY = "mine_key";
	public static final String DISCOVER_BROADCAST_FINAL = "viva.reader.discover_broadcast_final";
	public static final String DISCOVER_KEY = "discover_key";
	public static final String INTERNEST_KEY = "internest_key";
	public static final String INTERNEST_BROADCAST_FINAL = "viva.reader.internest_broadcast_final";
	public static final String THREE_VIEW_HEADER_BROADCAST_FINAL = "viva.reader.three_view_header_broadcast_final";
	public static final String MAG_BROADCAST_FINAL = "viva.reader.mag_broadcast_final";
	public static final String MAG_KEY = "mag_broadcast_key";
	public static final String PINGBACK_BROADCAST_FINAL = "viva.reader.pingback_broadcast_final";
	public static final String LOGIN_CHANGED_BROADCAST_FINAL = "viva.reader.login_changed_action_final";

	public static final String isNeedShow = "isNeedShowThreeViewRedPoint";// 主界面三个tab至少有一个显示红点

	public static final int FROM_OTHER = 1000;
	public static final int FROM_HOT_MEDIA = 1001;

	public static final int SLIDING_LAYOUT_EVENT_TAG = 1002;
	public static final int SLIDING_LAYOUT_RESUME_EVENT_TAG = 1003;

	public static final String FROM_WHERE = "from_where";
	public static final String FROM_ME = "from_me";

	public static final int HIDE_MINE_RED_POINT = 175;

	public boolean isTrade = false;

	public boolean jumpDownInterest = false;
	public boolean jumpDownSelfMedia = false;

	public boolean isAdShare = false;

	public boolean isBackground = false;

	public int initSDKCount = 0;

	/**
	 * Both are set in the constructor and shared by every setter; commit() writes synchronously,
	 * so each setter blocks until its value is stored.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;

	Dialog_Progress.Builder dialog;

	public static final String NEED_SHOW = "need_show";

	/**
	 * The context is kept for getTencent and isNightMode; sp and edit must exist before any getter
	 * or setter runs, which is why they are opened here.
	 */
	public Config(Context context) {
		this.context = context;
		sp = context.getSharedPreferences("save_red_point_or_others_config",
				Context.MODE_PRIVATE);
		edit = sp.edit();
	}

	public void setJumpTrue() {
		jumpDownInterest = true;
		jumpDownSelfMedia = true;
	}

	public void setJumpFalse() {
		jumpDownInterest = false;
		jumpDownSelfMedia = false;
	}

	/**
	 * Returns 0 until setErrorBackCount has stored a value.
	 */
	public long getErrorBackCount() {
		return sp.getLong("error_back_to_server_count", 0);
	}

	public void setErrorBackCount(long count) {
		edit.putLong("error_back_to_server_count", count);
		edit.commit();
	}

	public static final int SHOW_PROGRESS = 250;

	/**
	 * 分享相应的model
	 * */
	public ShareModel shareModel;

	/**
	 * Copied from AppConfig when the instance is built; later changes to the field affect only
	 * this instance.
	 */
	public String adShareDefaultContent = AppConfig.adShareDefaultContent;

	/**
	 * Returns 0 until setWidth stores a positive value; callers that scale by it get 0 in that
	 * case.
	 */
	public int getWidth() {

		int windowWidth = sp.getInt("window_width", 0);

		return windowWidth;
	}

	/**
	 * Zero or negative widths are ignored, so an earlier stored width stays in place.
	 */
	public void setWidth(int windowWidth) {
		if (windowWidth > 0) {
			edit.putInt("window_width", windowWidth);
			edit.commit();
		}

	}

	public int getHeight() {

		int windowHeight = sp.getInt("window_height", 0);

		return windowHeight;
	}

	public void setHeight(int windowHeight) {
		if (windowHeight > 0) {
			edit.putInt("window_height", windowHeight);
			edit.commit();
		}
	}

	/**
	 * Per-tag clicked flags kept in memory only, so they are lost when the process restarts.
	 */
	private HashMap<Integer, Boolean> mem = new HashMap<Integer, Boolean>();

	/**
	 * Leaves the map empty, after which getAllMemKey returns false for every tag until setMemKey
	 * is called again.
	 */
	public void clearMap() {

		if (mem != null) {
			Set<Map.Entry<Integer, Boolean>> entries = mem.entrySet();
			Iterator<Map.Entry<Integer, Boolean>> iter = entries.iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, Boolean> next = iter.next();
				mem.put(next.getKey(), false);
			}
			mem.clear();
		}

	}

	public void setMemKey(int formWhereTag, boolean isClicked) {
		mem.put(formWhereTag, isClicked);

	}

	/**
	 * Tags never set read as false; values always come from a primitive boolean, so unboxing the
	 * stored entry does not meet null.
	 */
	public boolean getAllMemKey(int formWhereTag) {

		if (mem.containsKey(formWhereTag)) {
			return mem.get(formWhereTag);
		}
		return false;

	}

	/**
	 * Returns 0 until setDensity has stored a positive density.
	 */
	public float getDensity() {
		return sp.getFloat("window_density", 0);
	}

	public void setDensity(float density) {
		if (density > 0) {
			edit.putFloat("window_density", density);
			edit.commit();
		}

	}

	public int getDensityDpi() {
		return sp.getInt("window_densityDpi", 0);
	}

	public void setDensityDpi(int densityDpi) {
		if (densityDpi > 0) {
			edit.putInt("window_densityDpi", densityDpi);
			edit.commit();
		}
	}

	private Tencent mTencent = null;
	private Context context;

	/**
	 * Created lazily on the first call with the app id from AppConfig and the constructor's
	 * context, then cached for later calls.
	 */
	public Tencent getTencent() {
		if (mTencent == null) {
			mTencent = Tencent.createInstance(AppConfig.QQ_APP_ID, context);
		}
		return mTencent;
	}

	private final String CURRENT_CITY_NAME = "current_city_name";

	public void setMeLayoutItemArr(String mArray) {
		edit.putString("me_layout_item_array", mArray);
		edit.commit();
	}

	public String getMeLayoutItemArr() {
		return sp.getString("me_layout_item_array", "");
	}

	/**
	 * Null or empty tokens are skipped, so the previous token is kept rather than cleared.
	 */
	public void setWxAccessToken(String param) {
		if (!TextUtils.isEmpty(param)) {
			edit.putString("wx_access_token", param);
			edit.commit();
		}
	}

	public String getWxAccessToken() {
		return sp.getString("wx_access_token", "");
	}

	/**
	 * Same rule as the token: empty ids do not overwrite a stored one.
	 */
	public void setWxOpenId(String param) {
		if (!TextUtils.isEmpty(param)) {
			edit.putString("wx_openid", param);
			edit.commit();
		}
	}

	public String getWxOpenId() {
		return sp.getString("wx_openid", "");
	}

	public static final int WX_PARSE_USERINFO_FINISH = 11;
	public static final int WX_PARSE_USERINFO_ERRO = 12;
	public static final int WX_GET_OPENID_FINISH = 13;

	public static final int WX_CHECK_TOKEN_OK = 200;
	public static final int WX_CHECK_TOKEN_ERR = 404;

	public static final String APP_SHARED_MERGE_TEXT_SIZE_COUNT = "app_shared_merge_text_size_count";

	/**
	 * On the first call the merge count is 0, so the size is read from the old file (default 2),
	 * e.g. 3, then setFontSize(3) stores it here and sets the count to 1; later calls read only
	 * this file. If the old read throws, the default 2 is stored instead.
	 */
	public int getDefaultFontSize(Context context) {
		int textsize = 2;
		if (sp.getInt(APP_SHARED_MERGE_TEXT_SIZE_COUNT, 0) == 0) {
			try {
				textsize = context.getSharedPreferences(PREF_ARTICLE_SETTING,
						Context.MODE_PRIVATE).getInt(KEY_TEXTSIZE, 2);
			} catch (Exception e) {
				Log.w("config", e.getMessage());
			}
			setFontSize(textsize);
		} else {
			textsize = getFontSize();
		}

		return textsize;
	}

	/**
	 * 设置字体大小，小号，中号，大号，超大号
	 * 
	 * @param textSize
	 */
	public void setFontSize(int textSize) {
		// Marking the merge first means any explicit size change also ends the one-time copy, so
		// the old file is never read afterwards.
		setMergeTextSizeCount();
		edit.putInt(KEY_TEXTSIZE, textSize).commit();
	}

	private int getFontSize() {
		return sp.getInt(KEY_TEXTSIZE, 2);
	}

	private void setMergeTextSizeCount() {
		edit.putInt(APP_SHARED_MERGE_TEXT_SIZE_COUNT, 1).commit();
	}

	public static final String APP_SHARED_MERGE_THEME_COUNT = "app_shared_merge_theme_count";

	/**
	 * Same one-time copy as text size: while the theme merge count is 0, the flag comes from the
	 * old file under the same key and is written here, which sets the count to 1.
	 */
	public boolean isNightMode() {
		boolean isNightMode = false;
		if (sp.getInt(APP_SHARED_MERGE_THEME_COUNT, 0) == 0) {
			try {
				isNightMode = context.getSharedPreferences(
						PREF_ARTICLE_SETTING, Context.MODE_PRIVATE)
						.getBoolean(KEY_THEME_OLD, false);
			} catch (Exception e) {
				Log.w("config", e.getMessage());
			}
			setNightMode(isNightMode);
		} else {
			isNightMode = isNightModeNew();
		}

		return isNightMode;
	}

	private void setMergeThemeCount() {
		edit.putInt(APP_SHARED_MERGE_THEME_COUNT, 1).commit();
	}

	private boolean isNightModeNew() {
		return sp.getBoolean(KEY_THEME_OLD, false);
	}

	public void setNightMode(boolean isNightMode) {
		setMergeThemeCount();
		edit.putBoolean(KEY_THEME_OLD, isNightMode);
		edit.commit();
	}

	public void setTabIsNeedShow(String key, boolean isNeedshow) {
		edit.putBoolean(key, isNeedshow);
		edit.commit();
	}

	public boolean getTabIsNeedShow(String key) {
		return sp.getBoolean(key, false);
	}

	/**
	 * Index 0 maps to INTERNEST_KEY, 1 to MAG_KEY, 2 to DISCOVER_KEY and 3 to MINE_KEY; any other
	 * index writes nothing.
	 */
	public void saveTabState(int index, boolean isNeedshow) {
		if (index == 0) {
			setTabIsNeedShow(INTERNEST_KEY, isNeedshow);
		} else if (index == 1) {
			setTabIsNeedShow(MAG_KEY, isNeedshow);
		} else if (index == 2) {
			setTabIsNeedShow(DISCOVER_KEY, isNeedshow);
		} else if (index == 3) {
			setTabIsNeedShow(MINE_KEY, isNeedshow);
		}
	}

	/**
	 * updateLogic reads this flag through VivaApplication.config, not through the instance it is
	 * called on.
	 */
	public boolean showUpdate = false;

	/**
	 * 判断是否是第一次进入
	 * 
	 * @param context
	 * @return true不是，false是第一次
	 */
	public boolean isNotFirst(Context context) {

		// The guide counts as shown when the version code stored under "isShowguild" is at least
		// the current one; e.g. current 20 and stored 18 mean it is still first entry, so the
		// method returns false.
		SharedPreferences sh = context.getSharedPreferences("guild",
				Context.MODE_PRIVATE);

		boolean isFirst = true;
		if (VivaApplication.getVersionCode(context) > sh.getInt("isShowguild", 0)) {
			isFirst = true;
		} else {
			isFirst = false;
		}

		boolean isFirstOpen = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("isFirst", true);

		// Both checks must pass: default preferences "isFirst" must be false and the stored
		// version must be current.
		if (isFirstOpen || isFirst) {
			return false;
		}
		return true;
	}

	/**
	 * 更新判断逻辑
	 * */
	public boolean updateLogic(Context context) {

		boolean isHaveShow = false;

		// While the update screen is already showing, nothing is checked and false is returned.
		if (!UpdateActivity.isShowing) {
			UpdateInfoModel uModel = VivaApplication.getUser(context)
					.getUpdateInfoModel();
			if (uModel != null && uModel.isUpd()) {
				// Type 0 prompts are limited per version; forced types skip this block and go
				// straight to the dataType check.
				if (uModel.getType() == 0) {// 非强制更新

					SharedPreferences sp = context.getSharedPreferences(
							"update_preference", Context.MODE_PRIVATE);
					// A new version has no key yet, so the whole file is cleared, dropping counts
					// kept for older versions.
					if (!sp.contains(uModel.getVersion())) {
						sp.edit().clear().commit();
					}
					int times = sp.getInt(uModel.getVersion(), 0);
					// The count is read here but not raised in this method; once it is 3 or more
					// the optional prompt is not shown.
					if (times > 2) {
						return isHaveShow;
					}

				}
				int dataType = uModel.getDataType();
				// Only data types 1 and 2 open the update screen; other values fall through and
				// return false.
				if (dataType == 2 || dataType == 1) {

					if (!VivaApplication.config.showUpdate) {

						// The model travels as a Serializable extra under "updatemodel", and
						// FROM_ME is false to mark that the launch did not come from the me
						// screen.
						Intent in = new Intent(context, UpdateActivity.class);
						in.putExtra(FROM_ME, false);
						Bundle b = new Bundle();
						b.putSerializable("updatemodel", uModel);
						in.putExtras(b);
						context.startActivity(in);

						isHaveShow = true;
					}

				}

			}
		}
		return isHaveShow;
	}

	public static final String UPDATE_ACTION = "update_launcher_action";
	public static final String USER_HEADER_CHANGED = "user_header_is_changed";
	public static final String OPEN_FROM_PUSH = "content_open_from_push";
	public static final String COMMUNITY_NOTIFY = "community_notify";

	/**
	 * 定义发送广播类型的常量
	 * */
	public static final int TEXTSIZE_SMALL = 1;
	public static final int TEXTSIZE_LARGE = 2;
	public static final int TEXTSIZE_HUGE = 3;
	public static final int TEXTSIZE_VERY = 7;
	public static final int TEXTSIZE_SURPASS = 8;
	public static final int TEXTSIZE_MEDIUM = 9;

	public static final int CLICK_ME_ITEM = 0xFF00;

	public static final int IS_FROM_INTERNEST = 1;

	public static final int IS_FROM_MAG = 2;

	public static final int IS_FROM_DISCOVER = 3;

	public static final int IS_FROM_COMMUNITY = 4;

	public static final int IS_FROM_SELF_MEDIA_TRADE = 5;

	public static final int IS_FROM_OTHER = -1;

	public static final int IS_TO_OTHER = -1;

	public static final int VISIBLE = 0x00000000;

	public static final int GONE = 0x00000008;

	public static final int MYCOLLECTION_FRAGMENT = 1;// me界面未登录时的收藏页面

	public static final int SIGNE_FRAGMENT = 2;// me界面签到页面

	public static final int PROPERTYSHOP_FRAGMENT = 3;// me界面的积分兑换页面

	public static final int FEEDBACK_FRAGMENT = 4;// me界面的意见反馈页面

	/**
	 * 更新me界面用户信息
	 * */
	public boolean saveMeItemState(UserInfoModel user) {

		// The key is the user id followed by "popularize"; nothing is stored for empty text, and
		// the return value tells whether a write happened.
		boolean isKeepStatus = false;
		if (!TextUtils.isEmpty(user.getPopularize())) {
			edit.putString(user.getId() + "popularize", user.getPopularize());
			edit.commit();

			isKeepStatus = true;
		}

		return isKeepStatus;

	}

	public String getMeItemState(UserInfoModel user) {
		return sp.getString(user.getId() + "popularize", "");
	}

	public void setEveryTaskState(boolean needShow) {
		edit.putBoolean("everyDayTaskRedPoint", needShow);
		edit.commit();
	}

	/**
	 * Defaults to true, so the daily-task red point shows until setEveryTaskState(false) is
	 * called.
	 */
	public boolean getEveryTaskState() {
		return sp.getBoolean("everyDayTaskRedPoint", true);
	}

	/**
	 * The me-tab red point shows when either the daily-task flag or the per-user flag from
	 * getNeedShow is set.
	 */
	public boolean mathMeTabRedPointNeedShow() {

		return getEveryTaskState() || getNeedShow();

	}

	public void setNeedShow(UserInfoModel user, boolean needShow) {
		// The flag is written only for users with popularize text, under the user id followed by
		// "needShow".
		if (!TextUtils.isEmpty(user.getPopularize())) {
			edit.putBoolean(user.getId() + "needShow", needShow);
			edit.commit();
		}
	}

	/**
	 * Reads the flag for the currently logged-in user; with no stored user it returns false.
	 */
	public boolean getNeedShow() {
		UserInfoModel user = DAOFactory.getUserDAO().getUser(
				Login.getLoginId(VivaApplication.getAppContext()));
		if (user == null) {
			return false;
		}

		return sp.getBoolean(user.getId() + "needShow", false);
	}

	public void setUserType(int type) {
		edit.putInt("userinfo_type", type);
		edit.commit();
	}

	public int getUserType() {
		return sp.getInt("userinfo_type", 0);
	}

	/**
	 * Nothing happens for a null context; the image URL comes from the user row for the logged-in
	 * id and stays empty if the query fails or finds no row.
	 */
	public void loadHeadIcon(Context context, ImageView user_header) {
		if (context != null) {
			MeUserInfo mMeInfo = new MeUserInfo();
			Cursor cursor = null;
			try {
				String uid = Login.getLoginId(VivaApplication.getAppContext())
						+ "";
				cursor = context
						.getContentResolver()
						.query(VivaDBContract.USER_URI,
								null,
								"user_id =?",
								new String[] { uid }, null);

				if (cursor != null && cursor.moveToFirst()) {

					mMeInfo.mImgUrl = cursor
							.getString(cursor
									.getColumnIndex("user_image"));

				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The cursor is closed in finally so it is released whether the query succeeds or
				// throws.
				if (cursor != null) {
					cursor.close();
				}
			}

			// With no target view, a present URL is still fetched into a new ImageView that is
			// never shown, with rounding requested through the "round" extra.
			if (user_header == null) {
				Bundle b = new Bundle();
				b.putBoolean("round", true);
				if (!TextUtils.isEmpty(mMeInfo.mImgUrl)) {
					VivaGeneralUtil.downloadImageStet(VivaApplication
							.getAppContext(), new ImageView(context),
							mMeInfo.mImgUrl, R.drawable.ic_launcher, true, 0, b);
				}
			} else {
				UserInfoModel user = DAOFactory.getUserDAO().getUser(
						Login.getLoginId(context));

				// Only user types above 1 get the downloaded picture; other or missing users
				// always get the launcher icon.
				if (user != null && user.getUser_type() > 1) {

					if (TextUtils.isEmpty(mMeInfo.mImgUrl)) {
						user_header.setImageResource(R.drawable.ic_launcher);
					} else {
						Bundle b = new Bundle();
						b.putBoolean("round", true);
						VivaGeneralUtil.downloadImageStet(VivaApplication
								.getAppContext(), user_header, mMeInfo.mImgUrl,
								R.drawable.ic_launcher, true, 0, b);

					}
				} else {
					user_header.setImageResource(R.drawable.ic_launcher);
				}

			}

		}

	}

	/**
	 * True only for user types 2, 3, 4 or 5; a missing user or types 0 and 1 count as logged out.
	 */
	public boolean isLogin() {
		boolean isLogin = false;
		UserInfoModel user = DAOFactory.getUserDAO().getUser(
				Login.getLoginId(VivaApplication.getAppContext()));
		if (user != null) {
			int userType = user.getUser_type();

			if (userType == 2 || userType == 3 || userType == 4 || userType == 5) {
				isLogin = true;
			}

		}
		return isLogin;
	}

	/**
	 * 35 percent of the stored screen height, rounded; e.g. 1920 gives 672. If no height was
	 * stored yet the result is 0.
	 */
	public int getListHeaderHeight() {
		int headViewHeight = (int) Math.round(VivaApplication.config
				.getHeight() * 0.35);
		return headViewHeight;
	}

	public void setLayoutParams(RelativeLayout mHeader) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, getListHeaderHeight());
		mHeader.setLayoutParams(lp);
	}

	/**
	 * AbsListView params are used because this view is added as a list header, where the list
	 * needs its own params type.
	 */
	public void setNullLayoutHeight(View nullHeader) {
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, getListHeaderHeight());
		nullHeader.setLayoutParams(lp);
	}

	public void setCommunityRedState(boolean state) {

		edit.putBoolean("community_red_point_state", state);
		edit.commit();

	}

	/**
	 * Defaults to true, so the community red point shows until it is set false.
	 */
	public boolean getCommunityRedState() {
		return sp.getBoolean("community_red_point_state", true);
	}

	/**
	 * str is a string resource id. Any earlier dialog is dismissed first, so the field holds at
	 * most one live dialog. A null context falls back to BaseFragmentActivity.my, and the context
	 * must be an Activity for the cast to succeed; nothing is shown while that activity is
	 * finishing.
	 */
	public void showDialogP(int str, Context context) {

		if (dialog != null) {
			dialog.dismiss();
		}

		if (context == null) {
			context = BaseFragmentActivity.my;
		}
		if (!((Activity) context).isFinishing()) {
			dialog = new Dialog_Progress.Builder(context);
			dialog.setMessage(VivaApplication.getAppContext().getString(str));
			try {
				dialog.create().show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Same steps as the resource-id version, but the message text is used as given.
	 */
	public void showDialogP(String message, Context context) {
		if (dialog != null) {
			dialog.dismiss();
		}

		if (context == null) {
			context = BaseFragmentActivity.my;
		}

		if (!((Activity) context).isFinishing()) {
			dialog = new Dialog_Progress.Builder(context);
			dialog.setMessage(message);

			try {
				dialog.create().show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Safe to call when no dialog was ever shown, since the null check skips the dismiss.
	 */
	public void dismissDialogP() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Names of the Build fields copied into infos; devicesNeedRecevierTouchEvent walks the same
	 * four names.
	 */
	private String[] devicesInfo = { "BRAND", "MANUFACTURER", "PRODUCT",
			"DEVICE" };

	private final String DEVICES = "Sony";
	// 用来存储设备信息
	public Map<String, String> infos = new HashMap<String, String>();

	/**
	 * Build's fields are static, so field.get(null) reads them; a field whose read or toString
	 * fails is skipped after its stack trace is printed.
	 */
	public void collectDeviceInfo() {
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				if (!TextUtils.isEmpty(field.getName())) {
					if (field.getName().equals(devicesInfo[0])
							|| field.getName().equals(devicesInfo[1])
							|| field.getName().equals(devicesInfo[2])
							|| field.getName().equals(devicesInfo[3])) {
						infos.put(field.getName(), field.get(null).toString());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true at the first collected value equal to DEVICES; before collectDeviceInfo has
	 * run, infos is empty and the result is false.
	 */
	public boolean devicesNeedRecevierTouchEvent() {

		boolean needRearTouch = false;

		if (!infos.isEmpty()) {
			for (int i = 0; i < devicesInfo.length; i++) {
				String fieldName = devicesInfo[i];
				if (infos.containsKey(fieldName)) {
					String value = infos.get(fieldName);
					if (!TextUtils.isEmpty(value)) {
						if (value.equals(DEVICES)) {
							return true;
						}
					}
				}
			}
		}

		return needRearTouch;
	}

	/**
	 * The id is stored as a long under "pre_login_id"; getPreLoginId returns 0 before any call.
	 */
	public void setPreLoginId(int param) {
		edit.putLong("pre_login_id", param);
		edit.commit();
	}

	public long getPreLoginId() {
		return sp.getLong("pre_login_id", 0l);
	}

	public static final String CITY_CACHE_DATA = "viva_city_cache_data";
	public static final String CITY_ADD_IN_SYN = "city_add_in_syn";

	public void writeCities(String cities) {
		edit.putString(CITY_CACHE_DATA, cities);
		edit.commit();
	}

	/**
	 * Unlike the other string getters, this returns null when no cities have been written.
	 */
	public String getCites() {
		return sp.getString(CITY_CACHE_DATA, null);
	}

	/**
	 * Empty names are ignored, so the previous city stays; getCurrentCity returns "" before any
	 * city is set.
	 */
	public void setCurrentCity(String cityName) {
		if (!TextUtils.isEmpty(cityName)) {
			edit.putString(CURRENT_CITY_NAME, cityName).commit();
		}
	}

	public String getCurrentCity() {
		return sp.getString(CURRENT_CITY_NAME, "");
	}

	/**
	 * Sorts the list in place by ascending special index; Collections.sort is stable, so entries
	 * with equal indexes keep their order.
	 */
	public void sort(ArrayList<Subscription> sub) {
		MyCompair comparator = new MyCompair();
		Collections.sort(sub, comparator);
	}

	class MyCompair implements Comparator {

		/**
		 * Returns -1, 0 or 1 by comparing special indexes; a null argument compares as equal to
		 * anything.
		 */
		@Override
		public int compare(Object o1, Object o2) {
			int result = 0;
			if (o1 != null && o2 != null) {

				Subscription subscription1 = (Subscription) o1;
				Subscription subscription2 = (Subscription) o2;
				if (subscription1 != null && subscription2 != null) {
					if (subscription1.getSpecialIndex() > subscription2.getSpecialIndex()) {
						result = 1;
					} else if (subscription1.getSpecialIndex() < subscription2.getSpecialIndex()) {
						result = -1;
					}
				}
			}

			return result;
		}

	}

	public static boolean isExit = false;
	public static boolean USER_LOGOUT = false;

	/**
	 * Checks up to 100 running tasks for one whose top and base activities both belong to this
	 * app's package and that holds more than one activity; the package string depends on
	 * AppConfig.isJCWB().
	 */
	public boolean isAppRunning(Context context) {
		boolean isAppRunning = false;
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = activityManager
				.getRunningTasks(100);
		if (AppConfig.isJCWB()) {
			String MY_PKG_NAME = "viva.jcwb";
			for (ActivityManager.RunningTaskInfo info : list) {
				if (info.topActivity.getPackageName().length() == MY_PKG_NAME
						.length()
						&& info.topActivity.getPackageName().equals(MY_PKG_NAME)
						&& info.baseActivity.getPackageName().equals(
								MY_PKG_NAME) && info.numActivities > 1) {
					isAppRunning = true;
					break;
				}
			}
		} else {
			String MY_PKG_NAME = "viva.reader";
			for (ActivityManager.RunningTaskInfo info : list) {
				if (info.topActivity.getPackageName().length() == MY_PKG_NAME
						.length()
						&& info.topActivity.getPackageName().equals(MY_PKG_NAME)
						&& info.baseActivity.getPackageName().equals(
								MY_PKG_NAME) && info.numActivities > 1) {
					isAppRunning = true;
					break;
				}
			}
		}

		return isAppRunning;
	}

	/**
	 * Removes the named file from the "jcwb/tester" folder on external storage.
	 */
	public void deleteFile(String fileName) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(),
				"jcwb/tester");
		File log = new File(dir, fileName);

		if (log.exists()) {
			log.createNewFile();

		}

		log.delete();

	}

	/**
	 * Appends the text's bytes, in the platform default charset, to the named file under
	 * "jcwb/tester", creating the folder if needed. Nothing is written when external storage is
	 * not mounted, errors are printed, and the method always returns null.
	 */
	public String saveLoginInfo2File(String buffer, String fileName) {
		try {

			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File dir = new File(Environment.getExternalStorageDirectory(),
						"jcwb/tester");
				if (!dir.exists())
					dir.mkdirs();
				File log = new File(dir, fileName);

				if (log.exists()) {
					log.createNewFile();

				}
				FileOutputStream fos = new FileOutputStream(log, true);
				fos.write(buffer.getBytes());
				fos.close();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
