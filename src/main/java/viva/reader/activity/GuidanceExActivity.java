/*
 * Launch activity that either shows the first-run guidance fragment or a splash screen with an
 * opening ad, then moves on to the home tabs. onCreate initialises the ad SDK, goes full screen,
 * registers a home-key receiver, leaves at once if the app is already running, schedules a
 * one-time data migration, and then calls showNext, initCrash and createShortCut. Navigation goes
 * through showHome (after guidance and from onActivityResult) or showHomeNoFirst (from the splash
 * timers and onResume); both run updateLogic first, which may open the update screen instead.
 * isClickedAdView is shared by the ad click listener, the delayed runnable and onResume, and it
 * decides when to leave the splash.
 */
package viva.reader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;
import com.solnorix.view.AdView;

import viva.jcwb.R;
import viva.reader.ad.util.GetAd;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.changdu.AlarmService;
import viva.reader.db.SqlLiteUtil;
import viva.reader.fragment.UpdateActivity;
import viva.reader.fragment.guidance.GuidanceFragment;
import viva.reader.meta.Login;
import viva.reader.meta.me.UpdateInfoModel;
import viva.reader.network.NetworkUtil;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.service.LoginTask;
import viva.reader.store.VivaSQLiteOpenHelper;
import viva.reader.util.AppUtil;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VivaLog;

/**
 * 引导页
 * 
 */
public class GuidanceExActivity extends BaseFragmentActivity {
	/**
	 * Name of the preferences file that stores the version code for which the launcher shortcut
	 * was last created.
	 */
	public static final String first_tip = "first_time_start";
	/**
	 * Preferences file holding per-version update counters; updateLogic clears it when the current
	 * version has no key.
	 */
	public static final String PREFERENCE_NAME_UPDATE = "update_preference";
	private GuidanceFragment guidanceOneFragment;
	private String db4xName = "";
	public static final String TAG = "GuidanceExActivity";

	private static final boolean isFPTPF = false;
    // 开屏广告展示时长上限(毫秒)
	private int mDelayMillis = 4000;
	/**
	 * Created while the activity is constructed, so its timers run on the main thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Runs when the splash time ends. It goes home only if the ad was not clicked and the app is
	 * in the foreground; otherwise it sets the flag so onResume goes home when the user comes
	 * back.
	 */
	Runnable mStartAdRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (!isClickedAdView && !VivaApplication.config.isBackground) {
				showHomeNoFirst();
			} else {
				isClickedAdView = true;
			}
		}
	};
	private boolean isClickedAdView = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to be called before any content view is set, so these calls
		// come before super.onCreate and showNext.
		GetAd.instance().initAdSdk(TAG);
		// show asFully
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		// The receiver is registered before the single-instance check, so an early finish still
		// matches the unregister in onDestroy.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		//单实例
		if (VivaApplication.config.isAppRunning(this)) {
			finish();
			return;
		}
		boolean isUpgrade = (PreferenceManager.getDefaultSharedPreferences(GuidanceExActivity.this)).getBoolean("viva_db_upgrade", true);
		// 老数据文件合并到表里
		int oldVersion = VivaSQLiteOpenHelper.getOldVersion();
		VivaLog.d(TAG, "db_upgrade: " + isUpgrade + " version:" + oldVersion);
		// The flag is committed as false before the migration is scheduled, so later launches
		// never schedule it again, even if it does not finish.
		if (oldVersion < 1 && isUpgrade) {
			PreferenceManager.getDefaultSharedPreferences(GuidanceExActivity.this)
					.edit()
					.putBoolean("viva_db_upgrade", false)
					.commit();
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {

					SqlLiteUtil.instance().upgradeData();
				}
			}, 500);
		}
		// Saved through setFirstNightMode only when one of the home navigation methods runs.
		mIsNightTheme = VivaApplication.config.isNightMode(); //首次安装运行获取夜间模式
		showNext();
		Intent intent = getIntent();
		if (intent != null) {
			// isChangdu is read after showNext, which is enough because it is only used later, by
			// navigation that runs from delayed runnables or user actions.
			isChangdu = intent.getStringExtra(PARAM_TOVIEW);
		}

		initCrash();
		
		createShortCut();
		
	}
	
	public static final String PARAM_TOVIEW = "toview";
	public static final String VALUE_TOVIEW_CHANGDU = "toview_changdu";
	
	private String isChangdu = null;
	
	private void initCrash(){
		// Path of the older database; LoginTask receives it and showHome checks it.
		db4xName = getDatabasePath("VMAGDATABASE").getPath();

		Log.d("", "db4xName = " + db4xName);

		// When online, the login task and the alarm service start; when offline, only the magazine
		// table name is set from the stored login id.
		if (NetworkUtil.isNetConnected(this)) {
			initTask();
			AlarmService.checkStart(GuidanceExActivity.this
					.getApplicationContext());

		} else {
			SqlLiteUtil.MAG_TABLE_NAME = "viva_mag_" + Login.getLoginId(this);
		}
	}

	public static void invoke(Context context, String comeFrom) {
		Intent intent = new Intent();
		intent.putExtra("comeFrom", comeFrom);
		intent.setClass(context, GuidanceExActivity.class);
		context.startActivity(intent);
	}

	private void initTask() {
		LoginTask task = new LoginTask(this);
		AppUtil.startTask(task, new String[] { "", db4xName });
	}

	public void showHome(View v) {
		if(updateLogic()){
			return;
		}
		PingBackBean pbb2 = new PingBackBean("011000007", "", "01100", "01107");
		PingBackUtil.JsonToString(pbb2, this);
		SharedPreferencesUtil.setFirstNightMode(this,mIsNightTheme);
		
		boolean isnew = false;
		// isnew becomes true only when the older database file can be opened; the handle is closed
		// straight away.
		if (getDatabasePath("VMAGDATABASE") != null) {
			String db4X = getDatabasePath("VMAGDATABASE").getPath();
			if (db4X != null) {
				SQLiteDatabase db4xCase = SqlLiteUtil.instance()
						.getDBFrom4X(db4X);
				if (db4xCase != null) {
					isnew = true;
					SqlLiteUtil.instance().closeDB(db4xCase);
				}
			}

		}
		// Only this path sends the ping-back event and passes isnew on; showHomeNoFirst always
		// passes false.
		TabHome.invoke(this, isnew,isChangdu,-1,-1);
		finish();
	}

	public void showHomeNoFirst() {
		if(updateLogic()){
			return;
		}
		SharedPreferencesUtil.setFirstNightMode(this,mIsNightTheme);
		
		TabHome.invoke(this, false,isChangdu,-1,-1);
		finish();
	}
	
	private void createShortCut() {
		SharedPreferences pref = getSharedPreferences(first_tip, 0);
		// A stored 0 means no shortcut was ever created. A stored code below the installed one
		// means an upgrade: for example, stored 10 and installed 12 removes both shortcut forms,
		// adds a new one and stores 12.
		int spCode = pref.getInt("shortcut", 0);
		int cCode = 0;
		try {
			cCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
		}
		if (spCode == 0) {
			addShortcut();
			pref.edit().putInt("shortcut", cCode).commit();
		} else if (spCode < cCode) {
			delShortcut_old();
			delShortcut();
			addShortcut();
			pref.edit().putInt("shortcut", cCode).commit();
		}
	}

	private void addShortcut() {
		// Legacy launcher broadcast; the "duplicate" extra asks the launcher not to add a second
		// copy.
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// The title depends on the build type; if neither check passes, no name extra is added.
		if (AppConfig.isViva()) {
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,getString(R.string.app_name)); //快捷方式的标题
		} else if (AppConfig.isJCWB()) {
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,getString(R.string.lifetime_app_name)); //快捷方式的标题
		}
		shortcut.putExtra("duplicate", false);
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.setClassName(this, this.getClass().getName());
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(
				this, R.drawable.ic_launcher);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		sendBroadcast(shortcut);

	}

	private void delShortcut() {
		Intent shortcut = new Intent(
				"com.android.launcher.action.UNINSTALL_SHORTCUT");
		if (AppConfig.isViva()) {
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,getString(R.string.app_name)); //快捷方式的标题
		} else if (AppConfig.isJCWB()) {
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,getString(R.string.lifetime_app_name)); //快捷方式的标题
		}
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.setClassName(this, this.getClass().getName());
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		sendBroadcast(shortcut);
	}

	private void delShortcut_old() {
		// Sends an uninstall broadcast that carries only the shortcut name.
		Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
		if (AppConfig.isViva()) {
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,getString(R.string.app_name)); //快捷方式的标题
		} else if (AppConfig.isJCWB()) {
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,getString(R.string.lifetime_app_name)); //快捷方式的标题
		}
		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.setClassName(this, this.getClass().getName());
		sendBroadcast(shortcut);
	}

	boolean mIsNightTheme;
	public void showStartAd() {
		// 广告相关获取
		AdView mAdView = GetAd.instance().getOpenView();
		// A null view means there is no ad, so the static start image is shown for 900 ms instead.
		if (mAdView != null) {
			setContentView(R.layout.fragment_splash);
			FrameLayout mContainLayout = (FrameLayout) findViewById(R.id.splash_half);
			boolean isHalfOpenTheme = mAdView.isHalfOpenTheme();
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);
			// For a half-screen ad, the bottom layout is shown and takes every touch, so taps
			// there never reach the views behind it.
			if (isHalfOpenTheme) {
				findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);

				// 拦截触摸下半屏事件
				findViewById(R.id.bottom_layout).setOnTouchListener(
						new View.OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								return true;
							}
						});

			} else {
				findViewById(R.id.bottom_layout).setVisibility(View.GONE);
			}

			mAdView.setCustomerClickListener(new AdView.OnCustomerClickListener() {

				@Override
				public void onCustomerClick(AdData adData) {

					boolean isOpened = GetAd.instance().forwardAdDetail(
							GuidanceExActivity.this, adData,
							new OnShareListener() {

								@Override
								public void onShare(AdData adData) {
										GetAd.instance().adShare(GuidanceExActivity.this, adData);
								}

								@Override
								public void onJumpApp(Context context,
										AdData adData2) {
									//action for jump app outside 
								}

							});
					
					// Only a detail page that really opened cancels the timer; onResume then goes
					// home when the user returns.
					if (isOpened) {
						isClickedAdView = true;
						mHandler.removeCallbacks(mStartAdRunnable);
					}else {
						isClickedAdView = false;
					}
				}
			});

			mContainLayout.addView(mAdView, params);
			
			// The ad's seconds become milliseconds and are capped at 4000: 3 gives 3000, 6 gives
			// 6000 and then 4000, and 0 or no ad data keeps the current value.
			if(mAdView.getAdData() != null && mAdView.getAdData().second > 0) {
				mDelayMillis = mAdView.getAdData().second * 1000;
			}
			if(mDelayMillis > 4000) {
				mDelayMillis = 4000;
			}
			mHandler.postDelayed(mStartAdRunnable, mDelayMillis);
		} else {
			setContentView(R.layout.fragment_splash);
			FrameLayout mContainLayout = (FrameLayout) findViewById(R.id.splash_half);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);

			ImageView imgView = new ImageView(this);
			imgView.setBackgroundResource(R.drawable.startpager);
			imgView.setLayoutParams(new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
			mContainLayout.addView(imgView, params);
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					showHomeNoFirst();
				}
			}, 900);
		}
	}

	private void showNext() {
		// On first run the guidance fragment gets the children of the first subscription set when
		// a logged-in user has one, and null otherwise.
		if (VivaApplication.config.isNotFirst(this)) {//不是第一次打开
			showStartAd();
		} else {//第一次
			setContentView(R.layout.activity_guidance_ex);

			if (Login.getLoginId(this) != 0 && VivaApplication.getUser(this).getSubscriptionSet() != null && VivaApplication.getUser(this).getSubscriptionSet().size() > 0) {
				guidanceOneFragment = GuidanceFragment.newInstance(VivaApplication.getUser(this).getSubscriptionSet().get(0).getChildren());
			} else {
				guidanceOneFragment = GuidanceFragment.newInstance(null);
			}
			AppUtil.replaceFrament(R.id.guidance, getSupportFragmentManager(), guidanceOneFragment, false);
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Covers both a return from a clicked ad and a timer that fired while the app was in the
		// background.
		if (isClickedAdView) {
			showHomeNoFirst();
			isClickedAdView = false;
		}
		if (guidanceOneFragment != null && guidanceOneFragment.guidanceAdapter != null) {
			guidanceOneFragment.guidanceAdapter.nodifyAdapter();
		}
	}
	@Override
	public void onBackPressed() {
		GuidanceFragment gf = (GuidanceFragment) getSupportFragmentManager().findFragmentById(R.id.guidance);
		if (gf!=null && gf.isVisible()) {
			finish();	
		}
	}
	@Override
	public void finish() {
		//如果在cgi拉取中finish 下次升级一次性提交所有sub
		if (NetworkUtil.isNetConnected(this)) {
			Login.commitUserSubWithTask();
		}
		VivaApplication.isRunning = false;
		super.finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Any result, whatever its request or result code, leads to showHome.
			showHome(null);
	}
	/**
	 * Returns true only when the home or update screen was launched and this activity finished, so
	 * callers must stop. For a type-0 update, the per-version preferences are cleared when the version
	 * changes, and the update is skipped once its counter is above 2. Data types 1 and 2 open the
	 * home screen first, then the update screen unless it has already been shown.
	 */
	private boolean updateLogic(){
		boolean b=false;
		// While the update screen is already showing, this returns false and normal navigation
		// goes on.
		if(!UpdateActivity.isShowing){
		
		UpdateInfoModel model=VivaApplication.getUser(this).getUpdateInfoModel();
		if(model!=null&&model.isUpd()){
			if(model.getType()==0){
			SharedPreferences sh=this.getSharedPreferences(PREFERENCE_NAME_UPDATE, Context.MODE_ENABLE_WRITE_AHEAD_LOGGING);
			if(!sh.contains(model.getVersion())){
				sh.edit().clear().commit();
			}
			// The counter is only read here; a count of 3 returns false, so the normal home path
			// runs.
			int count=sh.getInt(model.getVersion(), 0);
			if(count>2) return b;
			}
			if(model.getDataType()==2||model.getDataType()==1){
				TabHome.invoke(this, true,null,-1,-1);
				if(!VivaApplication.config.showUpdate){
					Intent intent = new Intent(this, UpdateActivity.class);
					intent.putExtra("from_me", false);
					Bundle bundle=new Bundle();
					bundle.putSerializable("updatemodel", model);
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
					b=true;
				}else{
					finish();
					b=true;
				}
			}
		}
		}
		return b;
		
	}
	/**
	 * A home-key press marks the app as in the background, so mStartAdRunnable stops going home
	 * and only sets the click flag.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                        //表示按了home键,程序到了后台
                	GetAd.instance().setEnterHome(true);
                	GetAd.instance().setInterValid(false);
                	VivaApplication.config.isBackground = true;
                } else if(TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)){
                        //表示长按home键,显示最近使用的程序列表  
                }
            }
        }
    };
    @Override
    protected void onDestroy() {
    	// Matches the registration at the top of onCreate.
    	unregisterReceiver(mHomeKeyEventReceiver);
    	super.onDestroy();
    };
}
