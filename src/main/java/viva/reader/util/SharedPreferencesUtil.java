/*
 * Static helpers that keep small pieces of app state in Android SharedPreferences: reading
 * bookmarks, video-ad pacing, first-run and theme flags, per-user subscription lists, channel
 * lists, request timestamps, measured UI heights, cookies and comic comment drafts. Several stores
 * are used: the default preferences, a file named by the bare uid, a "viva_" plus uid file, and
 * named files such as "ChannelData", "KeyboardHeight" and "UpdateCount" plus a type. Subscription
 * lists are stored as comma-joined "userId_type_id" tokens and channel lists as comma-joined
 * "id=vivaCity=name" tokens, so each save method and its matching read method must keep the same
 * format. Each preference write here ends with Editor.commit(), which writes synchronously on the
 * calling thread.
 */
package viva.reader.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.app.VivaApplication;
import viva.reader.meta.guidance.Subscription;

/**
 * Holds no state of its own; each method opens the preference file it needs on every call through
 * the supplied Context.
 */
public class SharedPreferencesUtil {
	/**
	 * 保存阅读标记
	 * 
	 * @param context
	 * @param pageNo
	 */
	public static void setBookmark(Context context, int uid, String magId, int pageNo) {
		// Each user gets a separate file ("viva_" plus the uid), and the magazine id string is the
		// key, so bookmarks for the same magazine do not collide across users; a null magId
		// becomes the key "null" through string concatenation.
		SharedPreferences sp = context.getSharedPreferences("viva_" + uid, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("" + magId, pageNo);
		editor.commit();
	}

	/**
	 * 取阅读标记
	 * 
	 * @param context
	 * @return
	 */
	public static int getBookmark(Context context, int uid, String magId) {
		SharedPreferences sp = context.getSharedPreferences("viva_" + uid, Activity.MODE_PRIVATE);
		// Returns -1 when no bookmark was ever saved for this user and magazine, which lets
		// callers tell "never opened" apart from page 0.
		return sp.getInt("" + magId, -1);
	}

	/**
	 * 保存是否缓存了杂志的状态
	 * 
	 * @param context
	 * @param isCopy
	 */
	public static void setCopyState(Context context, boolean isCopy) {
		// Uses its own file "vivamag_copy" holding a single boolean, shared only with
		// getCopyState.
		SharedPreferences sp = context.getSharedPreferences("vivamag_copy", Activity.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("magCopy", isCopy);
		editor.commit();
	}

	/**
	 * 检查是否缓存了杂志
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getCopyState(Context context) {
		SharedPreferences sp = context.getSharedPreferences("vivamag_copy", Activity.MODE_PRIVATE);
		return sp.getBoolean("magCopy", false);
	}

	/**
	 * 清除首页频道数据
	 * @param context
	 */
	public static void clearChannelLoadData(Context context)
	{
		// clear() drops every key in the "LOAD_FROM_SERVER_PREFERENCE" file, not a single entry.
		SharedPreferences challenpreferences = context.getSharedPreferences("LOAD_FROM_SERVER_PREFERENCE", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = challenpreferences.edit();

		editor.clear();
		editor.commit();
	}
	
	/**
	 * 写入videoAD显示时间
	 * 
	 * @param context
	 */
	public static void writeVideoADTimeAndCount(Context context) {
		// Stamps the current time and raises the stored show count by one in one commit;
		// canShowVideoAD reads both values back to decide the next show.
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sPreferences.edit();
		editor.putLong("videoadlastshowtime", System.currentTimeMillis());
		// The count is read from the stored value before this edit is committed, so a stored 2
		// becomes 3.
		editor.putInt("adShowCount", getADShowCount(context) + 1);
		editor.commit();
	}

	/**
	 * Returns 0 when nothing has been stored, including right after canShowVideoAD resets the
	 * window.
	 */
	public static int getADShowCount(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("adShowCount", 0);
	}

	/**
	 * 两种情况可以显示
	 * 1、隔一天显示一次
	 * 2、24小时最多显示3次
	 * @param context
	 * @return
	 */
	public static boolean canShowVideoAD(Context context) {
		// Has side effects: when the last show is older than a day it clears the timestamp and
		// resets the count before returning true.
		boolean show = false;
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// When no show time was ever recorded the default is "now", so the elapsed time is near
		// zero and the decision falls to the count check below, which reads 0 and allows the show.
		long lastshowTime = sPreferences.getLong("videoadlastshowtime", System.currentTimeMillis());

		// 24 * 60 * 60 * 1000 is 86,400,000 ms and fits in an int; for example a last show 25
		// hours ago makes this branch true.
		if ((System.currentTimeMillis() - lastshowTime) > (24 * 60 * 60 * 1000))
			show = true;

		Editor editor = sPreferences.edit();
		if (show) {
			// Removing the timestamp makes the next call fall back to "now" again until
			// writeVideoADTimeAndCount records a real show, and the count reset to 0 starts a
			// fresh three-show allowance.
			editor.remove("videoadlastshowtime");
			editor.putInt("adShowCount", 0);
			editor.commit();
		} else {
			// Inside the 24-hour window only counts 0, 1 and 2 pass; for example a last show 2
			// hours ago with a stored count of 3 returns false, while a count of 2 returns true.
			if (sPreferences.getInt("adShowCount", 0) < 3)
				show = true;
		}
		return show;
	}

	/**
	 * 记录已显示更换白天夜间提醒
	 * @param context
	 */
	public static void setHasShowChangeTheme(Context context) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sPreferences.edit();
		// The key is spelled "home_change_thme" and must match getIsChangeTheme exactly.
		editor.putBoolean("home_change_thme", true);
		editor.commit();
	}

	/**
	 * 记录当前版本是第一次使用
	 * @param context
	 */
	public static void setCurrVersionIsFirstOpen(Context context) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sPreferences.edit();
		// Stores the running version code; currVersionIsFirstOpen compares against this value.
		editor.putInt("openVersion", VivaApplication.getVersionCode(context));
		editor.commit();
	}

	/**
	 * 检测当前版本是否为第一次使用
	 * @param context
	 * @return
	 */
	public static boolean currVersionIsFirstOpen(Context context) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		int versionCode = sPreferences.getInt("openVersion", 0);
		// True when the running version code is greater than the stored one; with the default 0
		// this is true on the very first launch. Example: stored 40 and running 41 gives true, and
		// after setCurrVersionIsFirstOpen stores 41 it gives false.
		return VivaApplication.getVersionCode(context) > sPreferences.getInt("openVersion", 0);
	}

	/**
	 * 是否选择过感兴趣的杂志栏目
	 * @param context
	 */
	public static boolean isSetNewUserCheckedIndex(Context context) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The key carries the value of getAppVerison as a suffix, so a flag set under one value is
		// not seen once that value changes and the check returns false again.
		StringBuffer key = new StringBuffer("new_user_checked_index");
		key.append("_").append(VivaApplication.getInstance().getAppVerison());
		return sPreferences.getBoolean(key.toString(), false);
	}

	/**
	 * 记录是否选择过感兴趣的杂志栏目
	 * @param context
	 */
	public static void setNewUserCheckedIndex(Context context) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sPreferences.edit();
		StringBuffer key = new StringBuffer("new_user_checked_index");
		// Must build exactly the same key as isSetNewUserCheckedIndex, or the flag written here
		// would never be read back.
		key.append("_").append(VivaApplication.getInstance().getAppVerison());
		editor.putBoolean(key.toString(), true);
		editor.commit();
	}

	/**
	 * 获取是否是第一次打开更换白天夜间提醒
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getIsChangeTheme(Context context) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Default false means the theme hint has not been recorded as shown yet.
		return sPreferences.getBoolean("home_change_thme", false);
	}

	/**
	 * 是否设置过第一次打开应用日夜间模式的标记
	 * @param context
	 * @return
	 */
	private static boolean isSetNightModeForFirst(Context context) {
		// Guard flag for setFirstNightMode; once true it stays true, since only
		// setNightModeForFirst writes it here.
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sPreferences.getBoolean("change_night_mode_for_first", false);
	}

	/**
	 * 设置第一次打开应用时候日夜模式标记
	 * @param context
	 */
	private static void setNightModeForFirst(Context context) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sPreferences.edit();
		editor.putBoolean("change_night_mode_for_first", true);
		editor.commit();
	}

	/**
	 * 设置初次打开的杂志为什么模式的杂志
	 * @param context
	 * @param night
	 */
	public static void setFirstNightMode(Context context, boolean night) {
		// Applies the night mode only on the first call ever; later calls do nothing whatever
		// value of night they pass.
		if (!isSetNightModeForFirst(context)) {
			VivaApplication.config.setNightMode(night);
			setNightModeForFirst(context);
		}
	}

	/**
	 * 添加兴趣阅读的SharePrefrence持久化保存,保存形式如下
	 * 保存文件名为uid，里面每一项为interest_key = "用户id_使用的标签_标签id,用户id_使用的标签_标签id"
	 * @param context
	 * @param uid
	 * @param data
	 */
	public static void saveInterestListKey(Context context, int uid, ArrayList<Subscription> data) {
		// A null list throws NullPointerException at size(); an empty list stores an empty string,
		// which the matching getter and hasInterestInfo treat as no data.
		StringBuffer valueBuffer = new StringBuffer();
		int count = data.size();
		for (int index = 0; index < count; index++) {
			Subscription subscription = data.get(index);
			int oper_id = subscription.getUser_id();
			int type_id = subscription.getId();
			int tag = subscription.getType();

			// Tokens are written as userId_type_id and joined by commas with no trailing comma;
			// for example (user 7, type 2, id 15) and (7, 1, 30) give "7_2_15,7_1_30".
			if (index != count - 1)
				valueBuffer.append(oper_id).append("_").append(tag).append("_").append(type_id).append(",");
			else
				valueBuffer.append(oper_id).append("_").append(tag).append("_").append(type_id);
		}
		// The file is named by the bare uid and also holds "magazine_key", "selfmedia_key" and
		// "has_copy_interest_data", so each method touches only its own key.
		SharedPreferences mSharedPreferences = context.getSharedPreferences(uid + "", Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		editor.putString("interest_key", valueBuffer.toString());
		editor.commit();
	}

	/**
	 * 添加杂志列表的SharePrefrence持久化保存,保存形式如下
	 * 保存文件名为uid，里面每一项为magazine_key = "用户id_使用的标签_标签id,用户id_使用的标签_标签id"
	 * @param context
	 * @param uid
	 * @param data
	 */
	public static void saveMagListKey(Context context, int uid, ArrayList<Subscription> data) {
		// Same token format as saveInterestListKey, stored under "magazine_key" in the same
		// per-uid file.
		StringBuffer valueBuffer = new StringBuffer();
		int count = data.size();
		for (int index = 0; index < count; index++) {
			Subscription subscription = data.get(index);
			int oper_id = subscription.getUser_id();
			int type_id = subscription.getId();
			int tag = subscription.getType();

			if (index != count - 1)
				valueBuffer.append(oper_id).append("_").append(tag).append("_").append(type_id).append(",");
			else
				valueBuffer.append(oper_id).append("_").append(tag).append("_").append(type_id);
		}
		SharedPreferences mSharedPreferences = context.getSharedPreferences(uid + "", Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		editor.putString("magazine_key", valueBuffer.toString());
		editor.commit();
	}

	/**
	 * 添加新闻源兴趣阅读的SharePrefrence持久化保存,保存形式如下
	 * 保存文件名为uid，里面每一项为selfmedia_key = "用户id_使用的标签_标签id,用户id_使用的标签_标签id"
	 * @param context
	 * @param uid
	 * @param data
	 */
	public static void saveSelfMediaListKey(Context context, int uid, ArrayList<Subscription> data) {
		StringBuffer valueBuffer = new StringBuffer();
		// Unlike the interest and magazine savers, a null or empty list leaves the stored value
		// unchanged instead of writing an empty string.
		if (data != null && !data.isEmpty()) {
			int count = data.size();
			for (int index = 0; index < count; index++) {
				Subscription subscription = data.get(index);
				int oper_id = subscription.getUser_id();
				int type_id = subscription.getId();
				int tag = subscription.getType();

				if (index != count - 1)
					valueBuffer.append(oper_id).append("_").append(tag).append("_").append(type_id).append(",");
				else
					valueBuffer.append(oper_id).append("_").append(tag).append("_").append(type_id);
			}
			SharedPreferences mSharedPreferences = context.getSharedPreferences(uid + "", Context.MODE_PRIVATE);
			Editor editor = mSharedPreferences.edit();
			editor.putString("selfmedia_key", valueBuffer.toString());
			editor.commit();
		}
	}

	/**
	 * 根据用户id获取兴趣阅读列表的存储值
	 * @param context
	 * @param uid
	 */
	public static ArrayList<String> getInterestListKeyByUid(Context context, int uid) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(uid + "", Context.MODE_PRIVATE);
		String keystring = mSharedPreferences.getString("interest_key", "");
		// Returns null, not an empty list, when the key is missing or empty, so callers must check
		// for null; the tokens are returned unparsed, for example ["7_2_15", "7_1_30"].
		if (!TextUtils.isEmpty(keystring)) {
			String[] result = keystring.split(",");
			ArrayList<String> keylist = new ArrayList<String>();
			for (int i = 0; i < result.length; i++) {
				keylist.add(result[i]);
			}
			return keylist;
		}
		return null;
	}

	/**
	 * 根据用户id获取杂志列表的存储值
	 * @param context
	 * @param uid
	 */
	public static ArrayList<String> getMagListKeyByUid(Context context, int uid) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(uid + "", Context.MODE_PRIVATE);
		String keystring = mSharedPreferences.getString("magazine_key", "");
		// Same null-on-empty contract and raw tokens as getInterestListKeyByUid, read from
		// "magazine_key".
		if (!TextUtils.isEmpty(keystring)) {
			String[] result = keystring.split(",");
			ArrayList<String> keylist = new ArrayList<String>();
			for (int i = 0; i < result.length; i++) {
				keylist.add(result[i]);
			}
			return keylist;
		}
		return null;
	}

	/**
	 * 根据用户id获取自媒体列表的存储值
	 * @param context
	 * @param uid
	 */
	public static ArrayList<String> getSelfMediaListKeyByUid(Context context, int uid) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(uid + "", Context.MODE_PRIVATE);
		String keystring = mSharedPreferences.getString("selfmedia_key", "");
		// Same null-on-empty contract, read from "selfmedia_key"; because saveSelfMediaListKey
		// skips empty lists, only deleteSelfMediaInfo makes this return null after data was saved.
		if (!TextUtils.isEmpty(keystring)) {
			String[] result = keystring.split(",");
			ArrayList<String> keylist = new ArrayList<String>();
			for (int i = 0; i < result.length; i++) {
				keylist.add(result[i]);
			}
			return keylist;
		}
		return null;
	}

	/**
	 * 判断相应的用户id是否缓存了兴趣栏目列表
	 * @param uid
	 */
	public static boolean hasInterestInfo(Context context, int uid) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(uid + "", Context.MODE_PRIVATE);
		String keystring = mSharedPreferences.getString("interest_key", "");
		// Returns true when the stored string is missing or empty, and false once a non-empty list
		// has been saved.
		return TextUtils.isEmpty(keystring);
	}

	/**
	 * 判断相应的用户id是否缓存了自媒体列表
	 * @param uid
	 */
	public static boolean hasSelfMediaInfo(Context context, int uid) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(uid + "", Context.MODE_PRIVATE);
		String keystring = mSharedPreferences.getString("selfmedia_key", "");
		// Returns true when "selfmedia_key" is missing or empty, the same contract as
		// hasInterestInfo.
		return TextUtils.isEmpty(keystring);
	}

	/**
	 * 判断相应的用户id是否缓存了杂志列表
	 * @param uid
	 */
	public static boolean hasMagInfo(Context context, int uid) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(uid + "", Context.MODE_PRIVATE);
		String keystring = mSharedPreferences.getString("magazine_key", "");
		// Returns true when "magazine_key" is missing or empty, the same contract as
		// hasInterestInfo.
		return TextUtils.isEmpty(keystring);
	}

	/**
	 * 通过uid删除SharePreference中的兴趣列表缓存数据
	 * @param mContext
	 * @param uid
	 */
	public static void deleteInterestInfo(Context mContext, int uid) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(uid + "", Context.MODE_PRIVATE);
		// Writes an empty string rather than removing the key; the getters then return null and
		// the has methods return true, the same as for a key never written.
		mSharedPreferences.edit().putString("interest_key", "").commit();
	}

	/**
	 * 通过uid删除SharePreference中的自媒体列表缓存数据
	 * @param mContext
	 * @param uid
	 */
	public static void deleteSelfMediaInfo(Context mContext, int uid) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(uid + "", Context.MODE_PRIVATE);
		mSharedPreferences.edit().putString("selfmedia_key", "").commit();
	}

	/**
	 * 通过uid删除SharePreference中的订阅杂志列表缓存数据
	 * @param mContext
	 * @param uid
	 */
	public static void deleteMagInfo(Context mContext, int uid) {
		SharedPreferences mSharedPreferences = mContext.getSharedPreferences(uid + "", Context.MODE_PRIVATE);
		mSharedPreferences.edit().putString("magazine_key", "").commit();
	}

	/**
	 * 将兴趣阅读数据复制到订阅杂志列表中去
	 * @param context
	 * @param uid
	 */
	public static void copyInterestToMagListInfo(Context context, int uid) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(uid + "", Context.MODE_PRIVATE);
		String keystring_interest = mSharedPreferences.getString("interest_key", "");
		// Overwrites the magazine list only when the interest string is non-empty according to
		// StringUtil.isEmpty; otherwise the existing magazine list is kept.
		if (!StringUtil.isEmpty(keystring_interest)) {
			mSharedPreferences = context.getSharedPreferences(uid + "", Context.MODE_PRIVATE);
			Editor editor = mSharedPreferences.edit();
			editor.putString("magazine_key", keystring_interest);// 将兴趣阅读数据存到杂志列表中去
			editor.commit();
		}
	}

	/**
	 * 判断MagList中有无从兴趣标签获取的数据
	 * @param context
	 * @param uid
	 * @return
	 */
	public static boolean hasCopyMagListData(Context context, int uid) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(uid + "", Context.MODE_PRIVATE);
		// Flag in the same per-uid file, default false; set by setCopyMagListData alongside
		// copyInterestToMagListInfo.
		return mSharedPreferences.getBoolean("has_copy_interest_data", false);
	}

	/**
	 * 标识MagList中有从兴趣标签获取的数据
	 * @param context
	 * @param uid
	 */
	public static void setCopyMagListData(Context context, int uid) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(uid + "", Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		editor.putBoolean("has_copy_interest_data", true);
		editor.commit();
	}

	/**
	 * 获取杂志栏目请求数据时间
	 * @param context
	 * @return
	 */
	public static long getMagazineTime(Context context) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns 0 when no request time was stored; the value is whatever the caller passed to
		// setMagazineTime.
		return sPreferences.getLong("timer", 0);
	}

	/**
	 * 设置杂志栏目请求数据时间
	 * @param context
	 */
	public static void setMagazineTime(Context context, long time) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sPreferences.edit();
		editor.putLong("timer", time);
		editor.commit();
	}

	/**
	 * 获取频道页面数据请求时间
	 * @param context
	 * @return
	 */
	public static long getTabMagazineTime(Context context) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Kept under "tabtimer", separate from the "timer" key of getMagazineTime, so the two
		// request times are tracked independently.
		return sPreferences.getLong("tabtimer", 0);
	}

	/**
	 * 设置频道页面数据请求时间
	 * @param context
	 */
	public static void setTabMagazineTime(Context context, long time) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sPreferences.edit();
		editor.putLong("tabtimer", time);
		editor.commit();
	}

	/**
	 * 得到弹出对话框过的x号
	 * @param context
	 * @return
	 */
	public static int getInt(Context context) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Key "int_c" in the default preferences, default 0.
		return sPreferences.getInt("int_c", 0);
	}

	/**
	 * 保存弹出对话框过的x号
	 * @param context
	 */
	public static void setInt(Context context, int value) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sPreferences.edit();
		editor.putInt("int_c", value);
		editor.commit();
	}

	/**
	 * 保存cookies
	 * @param context
	 * @param cookies
	 */
	public static void setCookies(Context context, String cookies) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sPreferences.edit();
		// Cookies are kept as one plain string in the default preferences; getCookies returns ""
		// after clearCookies removes the key.
		editor.putString("cookies", cookies);
		editor.commit();
	}

	/**
	 * 清除cookies
	 * @param context
	 */
	public static void clearCookies(Context context) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sPreferences.edit();
		editor.remove("cookies");
		editor.commit();
	}

	/**
	 * 获得cookies
	 * @param context
	 */
	public static String getCookies(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("cookies", "");
	}

	/**
	 * 获得白天的背景
	 * @param context
	 * @return
	 */
	public static int getWhiteBackgound(Context context) {
		SharedPreferences getWb = PreferenceManager.getDefaultSharedPreferences(context);
		// Defaults differ: "Wb" and "Bb" fall back to 0 while "ChangeBackgound" falls back to 1.
		return getWb.getInt("Wb", 0);
	}

	/**
	 * 保存白天的背景
	 * @param context
	 * @param Loaction
	 */
	public static void setWhiteBackgound(Context context, int Loaction) {
		SharedPreferences setWb = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = setWb.edit();
		editor.putInt("Wb", Loaction);
		editor.commit();
	}

	/**
	 * 获得黑夜的背景
	 * @param context
	 * @return
	 */
	public static int getBlackBackgound(Context context) {
		SharedPreferences getWb = PreferenceManager.getDefaultSharedPreferences(context);
		return getWb.getInt("Bb", 0);
	}

	/**
	 * 保存黑夜的背景
	 * @param context
	 * @param Loaction
	 */
	public static void setBlackBackgound(Context context, int Loaction) {
		SharedPreferences setWb = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = setWb.edit();
		editor.putInt("Bb", Loaction);
		editor.commit();
	}

	/**
	 * 获取夜间模式的背景
	 * @param context
	 * @return
	 */
	public static int getChangeBackgound(Context context) {
		SharedPreferences getWb = PreferenceManager.getDefaultSharedPreferences(context);
		return getWb.getInt("ChangeBackgound", 1);
	}

	/**
	 * 编辑夜间模式背景
	 * @param context
	 * @param Loaction
	 */
	public static void setChangeBackgound(Context context, int Loaction) {
		SharedPreferences setWb = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = setWb.edit();
		editor.putInt("ChangeBackgound", Loaction);
		editor.commit();
	}

	/**
	 * 获取频道顺序
	 * @param context
	 * @return
	 */
	public static int getOrder(Context context) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns 1 when no order has been stored.
		return sPreferences.getInt("order", 1);
	}

	/**
	 * 设置频道顺序
	 * @param context
	 */
	public static void setOrder(Context context, int i) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sPreferences.edit();
		editor.putInt("order", i);
		editor.commit();
	}

	/**
	 * 获取是否开启2 g流量模式
	 * @param context
	 * @return
	 */
	public static Boolean getDB(Context context) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sPreferences.getBoolean("getDB", false);
	}

	/**
	 * 设置开启2g模式
	 * @param context
	 */
	public static void setDB(Context context, Boolean i) {
		// putBoolean takes a primitive boolean, so a null Boolean argument throws
		// NullPointerException when unboxed.
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sPreferences.edit();
		editor.putBoolean("getDB", i);
		editor.commit();
	}

	/**
	 * 获取是否显示了第一次打开引导页
	 * @param context
	 * @return
	 */
	public static Boolean getFO(Context context) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Default false; setFO below only ever writes true.
		return sPreferences.getBoolean("getFO", false);
	}

	public static void setFO(Context context) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		Editor editor = sPreferences.edit();
		editor.putBoolean("getFO", true);
		editor.commit();
	}

	/**
	 * 获取频道下文章更新的数量的存取量，每天只记录一份，然后获取一份
	 * @param context
	 * @param type
	 * @param id 栏目id
	 * @return
	 */
	public static int getUpdateCount(Context context, String type, String id) {
		// The file is "UpdateCount" plus the type, so each type keeps its own ids and its own
		// "time" stamp.
		int count = 0;
		SharedPreferences getWb = context.getSharedPreferences("UpdateCount" + type, Activity.MODE_PRIVATE);

		// When DateUtil.isSameDate returns true for now and the stored "time" (0 if never saved),
		// the stored count for the id is returned; otherwise the whole file is cleared, dropping
		// every id and the stamp, and 0 is returned.
		boolean otherDay = DateUtil.isSameDate(System.currentTimeMillis(), getWb.getLong("time", 0));// 判断是否是同一天
		if (otherDay) {
			count = getWb.getInt(id, 0);
		} else {
			SharedPreferences setWb = context.getSharedPreferences("UpdateCount" + type, Activity.MODE_PRIVATE);
			Editor editor = setWb.edit();
			editor.clear();
			editor.commit();
		}

		return count;
	}

	/**
	 * 保存某个栏目下文章的数量
	 * @param context
	 * @param type
	 * @param id 栏目的id
	 * @param count 数量
	 */
	public static void setUpdateCount(Context context, String type, String id, int count) {
		SharedPreferences setWb = context.getSharedPreferences("UpdateCount" + type, Activity.MODE_PRIVATE);
		Editor editor = setWb.edit();
		// Every save refreshes the shared "time" stamp for the type, so the day check in
		// getUpdateCount is measured from the latest save of any id under that type.
		editor.putLong("time", System.currentTimeMillis());
		editor.putInt(id, count);
		editor.commit();
	}

	/*
	 * 保存栏目列表(channel_key)
	 */
	public static void saveChallelListData(Context context, JSONObject json) {
		// Without a "data" key nothing is written; if "data" is not an array, getJSONArray throws
		// JSONException, which is caught, and the stored value stays unchanged.
		if (json != null && json.has("data")) {
			try {
				StringBuilder builder = new StringBuilder();
				JSONArray array = json.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					// optString returns "" for a missing field, so such a field becomes an empty
					// segment; an entry that is not an object yields null here and throws
					// NullPointerException on the next line.
					JSONObject item = array.optJSONObject(i);
					builder.append(item.optString("id") + "=");
					builder.append(item.optString("vivaCity") + "=");
					builder.append(item.optString("name") + ",");
				}
				// Drops the trailing comma; for example one item {id 5, vivaCity true, name
				// "News"} becomes "5=true=News".
				if (builder.length() > 0) {
					builder.deleteCharAt(builder.length() - 1);
				}
				// Writes "channel_key", which getChallelStringData and clearChallelStringData use.
				SharedPreferences mSharedPreferences = context.getSharedPreferences("ChannelData", Context.MODE_PRIVATE);
				Editor editor = mSharedPreferences.edit();
				editor.putString("channel_key", builder.toString());
				editor.commit();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * 保存栏目列表
	 */
	public static void saveChannelListData(Context context, JSONObject json) {
		if (json != null && json.has("data")) {
			try {
				StringBuilder builder = new StringBuilder();
				JSONArray array = json.getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.optJSONObject(i);
					builder.append(item.optString("id") + "=");
					builder.append(item.optString("vivaCity") + "=");
					builder.append(item.optString("name") + ",");
				}
				if (builder.length() > 0) {
					builder.deleteCharAt(builder.length() - 1);
				}
				SharedPreferences mSharedPreferences = context.getSharedPreferences("ChannelData", Context.MODE_PRIVATE);
				Editor editor = mSharedPreferences.edit();
				// Same format as saveChallelListData but under "channel_key_new", the key read by
				// getChannelStringData and rewritten by updateChallelStringData.
				editor.putString("channel_key_new", builder.toString());
				editor.commit();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public static ArrayList<Subscription> getChannelStringData(Context context) {
		// Always returns a list, empty when nothing is stored, unlike the subscription getters
		// that return null.
		ArrayList<Subscription> data = new ArrayList<Subscription>();
		SharedPreferences mSharedPreferences = context.getSharedPreferences("ChannelData", Context.MODE_PRIVATE);
		String list = mSharedPreferences.getString("channel_key_new", "");
		if (!list.equals("")) {
			String[] list_a = list.split(",");
			// Every parsed Subscription is tagged with the current user's uid taken from
			// VivaApplication.getUser.
			int uid = VivaApplication.getUser(context).getUid();
			for (String item : list_a) {
				if (!StringUtil.isEmpty(item)) {
					try {
						// split("=", -1) keeps trailing empty fields, so "5=true=" yields an empty
						// name; a token with fewer than three fields throws
						// ArrayIndexOutOfBoundsException, which is not caught here. A non-numeric
						// id throws NumberFormatException, which is caught, and that token is
						// skipped, so "x=false=Sport" is dropped.
						Subscription subscription = new Subscription(1, item.split("=", -1)[2], Integer.parseInt(item.split("=")[0]), uid);
						// The middle field counts as true case-insensitively after trimming, so
						// "TRUE" and " true" both give 1 and anything else gives 0; for example
						// "5=true=News" gives id 5, name "News", flag 1.
						if (item.split("=")[1].trim().equalsIgnoreCase("true")) {
							subscription.setIsVivaCity(1);
						} else {
							subscription.setIsVivaCity(0);
						}
						data.add(subscription);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return data;
	}

	public static ArrayList<Subscription> getChallelStringData(Context context) {
		ArrayList<Subscription> data = new ArrayList<Subscription>();
		SharedPreferences mSharedPreferences = context.getSharedPreferences("ChannelData", Context.MODE_PRIVATE);
		String list = mSharedPreferences.getString("channel_key", "");
		if (!list.equals("")) {
			String[] list_a = list.split(",");
			// Same parsing as getChannelStringData, but reads the older "channel_key" entry.
			int uid = VivaApplication.getUser(context).getUid();
			for (String item : list_a) {
				if (!StringUtil.isEmpty(item)) {
					try {
						Subscription subscription = new Subscription(1, item.split("=", -1)[2], Integer.parseInt(item.split("=")[0]), uid);
						if (item.split("=")[1].trim().equalsIgnoreCase("true")) {
							subscription.setIsVivaCity(1);
						} else {
							subscription.setIsVivaCity(0);
						}
						data.add(subscription);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return data;
	}

	/**
	 * 更新频道项目
	 */
	public static void updateChallelStringData(Context context, Subscription oldData, Subscription newData) {
		StringBuilder builder = new StringBuilder();
		SharedPreferences mSharedPreferences = context.getSharedPreferences("ChannelData", Context.MODE_PRIVATE);
		String list = mSharedPreferences.getString("channel_key_new", "");
		if (!list.equals("")) {
			String[] list_a = list.split(",");
			for (String item : list_a) {
				// Requires both subscriptions to be non-null; otherwise no token is appended and
				// the deleteCharAt below throws StringIndexOutOfBoundsException on the empty
				// builder.
				if (!StringUtil.isEmpty(item) && null != oldData && null != newData) {
					try {
						// Every token whose id field equals the old id is replaced, duplicates
						// included. Example: "5=true=News,8=false=Sport" with old id 8 and new (9,
						// flag 1, "Music") becomes "5=true=News,9=true=Music".
						if (item.split("=")[0].equals(String.valueOf(oldData.getId()))) {
							builder.append(newData.getId() + "=");
							if (newData.getIsVivaCity() == 1) {
								builder.append("true=");
							} else {
								builder.append("false=");
							}
							builder.append(newData.getName() + ",");
						} else {
							// Other tokens are copied back unchanged, keeping their original
							// order.
							builder.append(item + ",");
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			// Removes the trailing comma that every appended token carries.
			builder.deleteCharAt(builder.length() - 1);
			mSharedPreferences = context.getSharedPreferences("ChannelData", Context.MODE_PRIVATE);
			Editor editor = mSharedPreferences.edit();
			editor.putString("channel_key_new", builder.toString());
			editor.commit();
		}
	}

	/*
	 * 清除栏目列表(channel_key)
	 */
	public static void clearChallelStringData(Context context) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences("ChannelData", Context.MODE_PRIVATE);
		Editor editor = mSharedPreferences.edit();
		// Blanks only "channel_key"; "channel_key_new" in the same file is left as it is.
		editor.putString("channel_key", "");
		editor.commit();
	}

	/**
	 * 获取用户选择的社区Id
	 * @param context
	 * @return
	 */
	public static int getCommunityId(Context context) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns -1 when no community has been chosen.
		return sPreferences.getInt("CommunityId", -1);
	}

	/**
	 * 保存用户选择的社区Id
	 * @param context
	 */
	public static void setCommunityId(Context context, int id) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sPreferences.edit();
		editor.putInt("CommunityId", id);
		editor.commit();
	}

	/**
	 * 获取键盘高度
	 * @param context
	 * @return
	 */
	public static int getKeyboardHeight(Context context) {
		// The keyboard and title heights live in separate files that both use the key "height",
		// with -1 meaning no height has been saved yet.
		SharedPreferences sPreferences = context.getSharedPreferences("KeyboardHeight", Context.MODE_PRIVATE);
		return sPreferences.getInt("height", -1);
	}

	/**
	 * 保存键盘高度
	 * @param context
	 */
	public static void setKeyboardHeight(Context context, int height) {
		SharedPreferences sPreferences = context.getSharedPreferences("KeyboardHeight", Context.MODE_PRIVATE);
		Editor editor = sPreferences.edit();
		editor.putInt("height", height);
		editor.commit();
	}
	
	/**
	 * 获取标题的高度
	 * @param context
	 * @return
	 */
	public static int getTopHeight(Context context) {
		SharedPreferences sPreferences = context.getSharedPreferences("TopHeight", Context.MODE_PRIVATE);
		return sPreferences.getInt("height", -1);
	}
	
	/**
	 * 保存标题高度
	 * @param context
	 */
	public static void setTopHeight(Context context, int height) {
		SharedPreferences sPreferences = context.getSharedPreferences("TopHeight", Context.MODE_PRIVATE);
		Editor editor = sPreferences.edit();
		editor.putInt("height", height);
		editor.commit();
	}
	
	
	/**
	 * 保存漫画发送Comment
	 * @param context
	 */
	public static void setComicSharePreference(Context context,String data) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sPreferences.edit();
		// Stored under "comicdata" in the default preferences; getComicSharePreference returns ""
		// when nothing is saved.
		editor.putString("comicdata", data);
		editor.commit();
	}
	
	/**
	 * 获得漫画评论
	 * @param context
	 * @return
	 */
	public static String getComicSharePreference(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("comicdata", "");
	}
	
	/**
	 * 保存评论页面是否关闭
	 * @param context
	 */
	public static void setComicClose(Context context,Boolean data) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sPreferences.edit();
		// putBoolean takes a primitive, so a null data argument throws NullPointerException when
		// unboxed.
		editor.putBoolean("comicisclose", data);
		editor.commit();
	}
	
	/**
	 * 获取评论是否关闭
	 * @param context
	 * @return
	 */
	public static boolean getComicClose(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("comicisclose", false);
	}
	
	/**
	 * 保存发送评论时间
	 * @param context
	 */
	public static void setComicCurrentTime(Context context,String data) {
		SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		Editor editor = sPreferences.edit();
		// The time is stored as the string the caller passes, with no parsing or check, and
		// getComicCurrentTime returns "" when none is saved.
		editor.putString("ComicCurrentTime", data);
		editor.commit();
	}
	
	/**
	 * 获得发送评论时间
	 * @param context
	 * @return
	 */
	public static String getComicCurrentTime(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("ComicCurrentTime", "");
	}
}
