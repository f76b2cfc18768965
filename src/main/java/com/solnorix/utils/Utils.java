/*
 * Shared helpers for the ad SDK: resource ids looked up by name in the host package, dp-to-pixel
 * rounding, and background image loading. It also builds an HTML page around a gif, formats
 * seconds as clock text and keeps per-day show counts. All stored values share one private
 * preferences file. Each ad's count is saved together with the day it was written, and a read on
 * another day returns zero, so counts restart daily without a reset step.
 */
package com.solnorix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.solnorix.model.AdData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK公共方法：按名称取资源id、尺寸换算、图片加载、gif页面、每日展示次数
 */
public class Utils {
	private static final String PREFS_NAME = "ad_sdk";

	/**
	 * SDK不引用R，资源在宿主应用包中按名称查找
	 */
	private static int getResId(Context context, String name, String type) {
		// getIdentifier returns 0 when no resource of that name and type exists.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getId(Context context, String name) {
		return getResId(context, name, "id");
	}

	public static int getLayoutId(Context context, String name) {
		return getResId(context, name, "layout");
	}

	public static int getDrawableId(Context context, String name) {
		return getResId(context, name, "drawable");
	}

	public static int getAnimId(Context context, String name) {
		return getResId(context, name, "anim");
	}

	public static int dip2px(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel instead of truncating. Example: 3 dp at density
		// 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * 图片先下载到本地缓存，再从缓存显示
	 */
	public static void setImageUrl(final Context context, final String url, final ImageView imageView) {
		if (context == null || imageView == null || StringUtils.getInstance().isNullOrEmpty(url)) {
			return;
		}
		// Bound to the main looper and handed to ImageUtils.show, which runs on the worker after
		// loadImage returns.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				ImageUtils.loadImage(context, url);
				ImageUtils.show(context, url, handler, imageView);
			}
		}).start();
	}

	/**
	 * 先显示默认图，图片缓存后不再重新下载
	 */
	public static void setImageUrlWithForeverCache(Context context, String url, ImageView imageView, int defaultResId) {
		// The default image shows at once. A zero or negative id leaves the current image
		// unchanged.
		if (imageView != null && defaultResId > 0) {
			imageView.setImageResource(defaultResId);
		}
		setImageUrl(context, url, imageView);
	}

	/**
	 * 显示gif的网页
	 * @param fullScreen 是否铺满整个页面
	 */
	public static String getGifHtml(Context context, String url, boolean fullScreen) {
		// Full screen stretches the image to the page. Otherwise height:auto keeps the gif's
		// proportions at full width.
		String size = fullScreen ? "width:100%;height:100%;" : "width:100%;height:auto;";
		return "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,user-scalable=no\"/>"
				+ "<style>html,body{margin:0;padding:0;width:100%;height:100%;overflow:hidden;}img{display:block;" + size + "}</style></head>"
				+ "<body><img src=\"" + url + "\"/></body></html>";
	}

	/**
	 * 秒数转为mm:ss，超过一小时为hh:mm:ss
	 */
	public static String secToTime(int sec) {
		// Zero and negative values both give 00:00.
		if (sec <= 0) {
			return "00:00";
		}
		// Example: 3725 s gives 1 h, 2 min, 5 s, shown as 01:02:05. 125 s gives 02:05.
		int hour = sec / 3600;
		int minute = sec % 3600 / 60;
		int second = sec % 60;
		if (hour > 0) {
			// Locale.US keeps the digits ASCII whatever the device language.
			return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
		}
		return String.format(Locale.US, "%02d:%02d", minute, second);
	}

	public static long getSharedPreferences(String key, Context context, long defValue) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong(key, defValue);
	}

	public static void setSharedPreferences(String key, long value, Context context) {
		// commit writes synchronously and returns once the value is stored.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
	}

	/**
	 * 广告今日已展示次数，按广告位和投放计划计数，换日清零
	 */
	public static int getShowCountInDay(AdData adData, Context context) {
		if (adData == null || context == null) {
			return 0;
		}
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String key = showKey(adData);
		// A count saved on an earlier day, or never saved (day ""), does not match today's
		// yyyyMMdd and reads as 0.
		if (!today().equals(sp.getString(key + "_day", ""))) {
			return 0;
		}
		return sp.getInt(key + "_count", 0);
	}

	public static void setShowCountInDay(AdData adData, Context context) {
		if (adData == null || context == null) {
			return;
		}
		// Going through getShowCountInDay means the first show of a new day stores 1, not
		// yesterday's count plus one.
		int count = getShowCountInDay(adData, context) + 1;
		String key = showKey(adData);
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(key + "_day", today()).putInt(key + "_count", count).commit();
	}

	private static String showKey(AdData adData) {
		// Keyed by space and planId, the same pair hashCode uses. A null field appears in the key
		// as the text "null".
		return "show_" + adData.space + "_" + adData.planId;
	}

	private static String today() {
		// Uses the device's default time zone, so the day changes at local midnight.
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}
}
