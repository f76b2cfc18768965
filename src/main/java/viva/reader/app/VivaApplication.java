/*
 * Starts the process-wide state: onCreate sets instance and context first, reads the manifest
 * metadata, builds Config, prepares the directories, creates the interface factory and the crash
 * handler, and then registers one push service picked by the device maker. The static fields act
 * as globals for the rest of the app, so helpers that read context or instance, like
 * checkPushSwitch and getAppContext, depend on onCreate having run. getUser loads the login lazily
 * and caches it, updateCustomSubscriptions merges a stored order with server data, and the send
 * methods post broadcasts for screens that listen for those actions.
 */
package viva.reader.app;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cn.jpush.android.api.JPushInterface;

import com.xiaomi.mipush.sdk.MiPushClient;

import viva.jcwb.BuildConfig;
import viva.reader.Config;
import viva.reader.UncaughtExceptionHandler;
import viva.reader.base.Constant;
import viva.reader.interface_viva.InterfaceFactory;
import viva.reader.meta.Login;
import viva.reader.meta.PushSet;
import viva.reader.meta.comic.Chapter;
import viva.reader.meta.comic.Comic;
import viva.reader.meta.comic.NewestListItem;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.guidance.SubscriptionSet;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.util.FileUtil;
import viva.reader.util.Log;
import viva.reader.util.VivaLog;

/**
 * The application: holds the process-wide state (context, Config, current login, caches shared by
 * the screens) and does the start-up work (crash handler and crash-log upload, directories,
 * interfaces, push registration).
 */
public class VivaApplication extends Application {
	private static final String TAG = "VivaApplication";

	public static final String MI_APP_ID = "2882303761517000000";
	public static final String MI_APP_KEY = "5170000000000";

	private static VivaApplication instance;
	public static Context context;
	public static Config config;
	public static FragmentManager fragmentManager;

	public static String sVersion;
	public static String sChannel;
	public static String sJPUSH_APPKEY;
	public static String sPackageName;
	public static boolean buglyIsOpen = false;
	private static Location sLocation;

	/**
	 * Cached login; null until getUser loads it or setUser sets it.
	 */
	private static Login user;

	/**
	 * Set on the first run of checkPushSwitch so later calls return early.
	 */
	public static boolean alreadyCheckPush = false;

	public static boolean isRunning = false;
	public static boolean themeChanged = false;
	public static boolean isFinish = false;
	public static boolean isFromGoodApp = false;
	public static boolean isFromInternest = false;
	public static boolean isFromMagazine = false;
	public static boolean isFromMeFavorite = false;
	public static boolean isFromSettingFragment = false;
	public static long lastLeaveTime = 0;
	public static int tabIndex = -1;
	public static int adBannerViewId = 0x7f7f0001;
	public static ArrayList<String> daoName = new ArrayList<String>();
	public static ArrayList<TopicBlock> listATopic = new ArrayList<TopicBlock>();
	public static ArrayList<TopicBlock> listAll = new ArrayList<TopicBlock>();
	public static ArrayList<Chapter> listChapter = new ArrayList<Chapter>();
	public static ArrayList<Comic> listComicBoy = new ArrayList<Comic>();
	public static ArrayList<Comic> listComicGirl = new ArrayList<Comic>();
	public static ArrayList<NewestListItem> newestList = new ArrayList<NewestListItem>();
	public static ArrayList<SubscriptionSet> mData;
	public static HashMap<String, String> mapName = new HashMap<String, String>();
	public static HashMap<String, Object> map = new HashMap<String, Object>();

	public String tagModel;
	public Subscription mTagModel;
	public Subscription mInterestTagModel;
	public Subscription mSelfMediaTagModel;
	public boolean isFirstStartHomePage;
	public int mHotReaderTag;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The application context, not the Application itself, is kept so that long-lived statics
		// don't hold a component; Config and the start-up steps below are given it.
		context = getApplicationContext();
		VivaLog.setDebug(BuildConfig.DEBUG);
		readMetaData(this);
		config = new Config(context);
		config.collectDeviceInfo();
		FileUtil.instance().initDirectory();
		new InterfaceFactory();
		new UncaughtExceptionHandler(context);
		// On devices for which isMiPhone is true only MiPush is registered at start; on others
		// JPush is initialised, with its debug logging following BuildConfig.DEBUG.
		if (isMiPhone()) {
			registerMiPush();
		} else {
			JPushInterface.setDebugMode(BuildConfig.DEBUG);
			JPushInterface.init(context);
		}
	}

	private static void readMetaData(Context context) {
		sPackageName = context.getPackageName();
		try {
			// GET_META_DATA is needed for app.metaData to be filled in.
			ApplicationInfo app = context.getPackageManager().getApplicationInfo(sPackageName, PackageManager.GET_META_DATA);
			Bundle metaData = app.metaData;
			sChannel = metaData.getString("CHANNEL");
			sVersion = metaData.getString("VERSION");
			sJPUSH_APPKEY = metaData.getString("JPUSH_APPKEY");
		} catch (Exception e) {
			// Any failure, including a null metaData bundle, falls back to these channel and
			// version values; a key that is just missing gives null instead.
			sChannel = "Error001";
			sVersion = "0.0.0";
			Log.w(TAG, e);
		}
	}

	public static VivaApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return context;
	}

	public static int getVersionCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, e);
			// 0 means the package lookup failed, not a real version code.
			return 0;
		}
	}

	public String getAppVerison() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, e);
			return "";
		}
	}

	public static boolean isMiPhone() {
		// The comparison ignores case, so any casing of the manufacturer string matches.
		return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static Location getsLocation() {
		return sLocation;
	}

	public static void setsLocation(Location location) {
		sLocation = location;
	}

	/**
	 * The current login; after a restart it is rebuilt from the stored user and subscriptions.
	 */
	public static Login getUser(Context context) {
		// The first call reads the stored login through Login.createLoginFromFile; if that yields
		// null, the next call tries again.
		if (user == null) {
			user = Login.createLoginFromFile(context);
		}
		return user;
	}

	public static void setUser(Login login) {
		user = login;
	}

	/**
	 * Orders the server's subscriptions by the locally saved keys ("userId_type_id"); those the
	 * keys don't name (new on the server) follow, those the server no longer has are dropped.
	 */
	public static ArrayList<Subscription> updateCustomSubscriptions(ArrayList<String> keys, ArrayList<Subscription> server) {
		ArrayList<Subscription> result = new ArrayList<Subscription>();
		// A null server list gives an empty result even when keys are given.
		if (server == null) {
			return result;
		}
		// Matching works on a copy, so the caller's list is left alone; each match is removed from
		// rest so it is placed at most once.
		ArrayList<Subscription> rest = new ArrayList<Subscription>(server);
		if (keys != null) {
			for (String key : keys) {
				for (Iterator<Subscription> it = rest.iterator(); it.hasNext();) {
					Subscription sub = it.next();
					// Keys join user_id, type and id with underscores. Example: keys [u_1_5,
					// u_1_9] and server [A(u,1,9), B(u,1,7), C(u,1,5)] give [C, A, B]; a key that
					// matches nothing adds nothing.
					if (key.equals(sub.getUser_id() + "_" + sub.getType() + "_" + sub.getId())) {
						result.add(sub);
						it.remove();
						// Only the first match is taken; a second server item with the same key
						// stays in rest and is appended at the end.
						break;
					}
				}
			}
		}
		result.addAll(rest);
		return result;
	}

	/**
	 * Applies the push switch once a run: JPush is stopped or resumed as the setting says, and the
	 * channel is sent as the push tag.
	 */
	public static void checkPushSwitch() {
		if (alreadyCheckPush) {
			return;
		}
		// The flag is set before the work, so a registration that fails is not retried by later
		// calls.
		alreadyCheckPush = true;
		SharedPreferences settings = context.getSharedPreferences("viva_setting.xml", Context.MODE_PRIVATE);
		// Push counts as enabled when the setting was never saved.
		boolean isPushAble = settings.getBoolean(Constant.KEY_JPUSH_ABLE, true);
		if (isMiPhone()) {
			if (isPushAble) {
				instance.registerMiPush();
			} else {
				MiPushClient.unregisterPush(context);
			}
		} else {
			if (isPushAble) {
				JPushInterface.resumePush(context);
				// The tag is sent only when readMetaData found a channel.
				if (sChannel != null) {
					PushSet.getInstance().setTags(context, sChannel);
				}
			} else {
				JPushInterface.stopPush(context);
			}
		}
	}

	public void registerMiPush() {
		MiPushClient.registerPush(this, MI_APP_ID, MI_APP_KEY);
	}

	public void sendMineBroadCast(boolean show, String action) {
		Intent intent = new Intent(action);
		intent.putExtra(Config.NEED_SHOW, show);
		sendBroadcast(intent);
	}

	public void sendMineBroadCast(String action) {
		sendBroadcast(new Intent(action));
	}

	public void sendMineItemBroadCast() {
		sendBroadcast(new Intent(Config.MINE_ITEM_BROADCAST_FINAL));
	}

	public void sendMineItemBroadCast(boolean refreshAll) {
		Intent intent = new Intent(Config.MINE_ITEM_BROADCAST_FINAL);
		// The flag travels as an int extra, 1 for true and 0 for false, so receivers must read it
		// as an int.
		intent.putExtra("me_refresh_all", refreshAll ? 1 : 0);
		sendBroadcast(intent);
	}

	public void sendThreeViewHeaderRedPointBroadCast(boolean show) {
		Intent intent = new Intent(Config.THREE_VIEW_HEADER_BROADCAST_FINAL);
		// The extra key here is Config.isNeedShow, not the NEED_SHOW key used by
		// sendMineBroadCast.
		intent.putExtra(Config.isNeedShow, show);
		sendBroadcast(intent);
	}

	public void sendUserHeaderChangedBroadCast() {
		sendBroadcast(new Intent(Config.USER_HEADER_CHANGED));
	}

	public void loginChangedBroadCast() {
		sendBroadcast(new Intent(Config.LOGIN_CHANGED_BROADCAST_FINAL));
	}
}
