/*
 * Holds the constants of this build and a few share defaults that can change at run time. isViva
 * and isJCWB compare the fixed APP_FLAVOUR, so here isJCWB always returns true and isViva always
 * returns false.
 */
package viva.reader.app;

/**
 * Constants of this build. This tree is the jcwb (lifetimes) build: package viva.jcwb, permissions
 * viva.jcwb.permission.*, crash logs under "jcwb/", the medical Q&A tab.
 */
public class AppConfig {
	public static final String APP_FLAVOUR = "jcwb";

	public static final String AUTHORITY = "viva.jcwb.provider";
	public static final String WORK_ROOT = "jcwb";

	public static final String VIVA_PACKAGE_NAME = "viva.reader";
	public static final String APP_NAME = "viva.jcwb";

	public static final String AD_APP_ID = "jcwb";
	public static final String QQ_APP_ID = "100000000";
	public static final String SINA_APP_KEY = "1000000000";
	public static final String APP_KEY_MD5 = "jcwb";

	public static final String APP_ICON = "http://203.0.113.10/x1-interface-v5/vhtml/icon.png";
	public static final String APP_SHARE_NAME = "健康文摘";
	/**
	 * These share strings are not final, so other code can replace them while the app runs;
	 * sharePicDefault starts as APP_ICON.
	 */
	public static String shareDefaultTitle = "来自健康文摘的分享";
	public static String sharePicDefault = APP_ICON;
	public static String reflashShareTitle = "健康文摘";
	public static String adShareDefaultContent = "来自健康文摘的分享";
	public static String userDefaultName = "健康用户";

	public static final String[] ALL_ITEM_NAME = { "我的主页", "道具商店", "我的下载", "杂志show", "幸运转盘", "每日任务", "精彩活动",
			"V币商城", "我的意见", "常见问题" };
	/**
	 * Both names refer to the same array object, so writing an element through one shows through
	 * the other.
	 */
	public static final String[] DEFAULT_ITEM_NAME = ALL_ITEM_NAME;

	public static boolean isViva() {
		return "viva".equals(APP_FLAVOUR);
	}

	public static boolean isJCWB() {
		return "jcwb".equals(APP_FLAVOUR);
	}
}
