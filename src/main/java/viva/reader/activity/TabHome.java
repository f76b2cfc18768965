/*
 * Builds the app's main screen: a tab host with four intent-backed tabs placed inside a sliding
 * overlay menu whose content is a separately started activity. Static setters such as invoke and
 * invokeFromOdp record the requested entry point before the activity starts, and init reads those
 * statics to pick the opening tab and to fill tab extras. Broadcasts registered in initView toggle
 * per-tab red points, start a login retry or fetch a URL list, while a second receiver reacts to
 * the home key. Shared static state (tabHost, tabWidget, mDrawer, tabHomeInstance and several
 * flags) lets other screens drive the tabs and the menu without holding a reference; exitBy2Click
 * and onDestroy reset it.
 */
package viva.reader.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.MenuDrawer.OnDrawerStateChangeListener;
import net.simonvt.menudrawer.MenuDrawer.Type;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdData;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import lifetimes.questions.AgentActivity;

import viva.jcwb.R;
import viva.reader.Config;
import viva.reader.ad.util.GetAd;
import viva.reader.app.VivaApplication;
import viva.reader.download.DownloadService;
import viva.reader.fragment.CitySelectionFragment;
import viva.reader.fragment.MediaDiscoverFragment;
import viva.reader.home.CommunityActivity;
import viva.reader.home.InterestPageFragmentActivity;
import viva.reader.home.MagazineActivity;
import viva.reader.home.SelfMediaActivity;
import viva.reader.interface_viva.InterfaceFactory;
import viva.reader.meta.DaoliangMessage;
import viva.reader.meta.guidance.SubscriptionSet;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.network.HttpHelper;
import viva.reader.network.NetworkUtil;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.service.LoginTask;
import viva.reader.service.PBackService;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.image.VivaImageCache;
import viva.reader.widget.TabIndicator;
import viva.reader.widget.UtilPopups;

/**
 * 四个tab的activity
 */
@SuppressWarnings("deprecation")
public class TabHome extends TabActivity implements TabContentFactory {
	/**
	 * Tag used for log output and passed to the ad SDK at startup.
	 */
	private String TAG = TabHome.class.getName();
	static TabHost tabHost;
	/**
	 * True from the moment init builds the tabs until onDestroy or a confirmed double-back exit.
	 */
	public static boolean isView = false;
	private static boolean isNew;
	/**
	 * Entry point recorded by the static launchers; init uses 1 to 4 to choose the first visible
	 * tab and passes it on as "from_where".
	 */
	private static int where;
	Intent intent = null;
	/**
	 * Static so the values set by invoke survive into the next instance's onCreate, which reads
	 * them in init.
	 */
	private static String toView;
	private static int to;
	/*
	 * tabhost上的基础控件 widget = tabhost.getTabWidget();
	 */
	static TabWidget tabWidget;
	TabSpec internest, mag, mine,discover;
	public static TopicBlock topblocks;
	/**
	 * Cleared while the drawer is in any state other than 0 or 8; showOrHideSlidingLayout refuses
	 * to toggle while it is false.
	 */
	public static boolean slidingIsShowFinish = true;
	/**
	 * Set after a failed login retry, so other code can tell that the launcher login gave up.
	 */
	public static boolean isLoginFail = false;

	boolean mIsNightTheme;
	/**
	 * Set on the first tab switch; while it is true, initView skips the interstitial ad, and
	 * onDestroy and exit reset it.
	 */
	private static boolean TabChanged = false;
	/** 返回键双击事件 */
	private Boolean isExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be chosen before super.onCreate so views inflate with the night or day
		// style.
		mIsNightTheme = VivaApplication.config.isNightMode();
		setTheme(mIsNightTheme ? R.style.AppTheme_Night : R.style.AppTheme);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Screen size and density are stored globally before any tab activity starts and reads
		// them.
		VivaApplication.config.setWidth(metric.widthPixels);
		VivaApplication.config.setHeight(metric.heightPixels);
		VivaApplication.config.setDensity(metric.density);
		VivaApplication.config.setDensityDpi(metric.densityDpi);
		// A restart caused by a theme switch must not initialise the ad SDK a second time.
		if(!VivaApplication.themeChanged){
			GetAd.instance().initAdSdk(TAG);
		}
		super.onCreate(savedInstanceState);
		Config.isExit = false;
		// The activity embedded in the local activity manager supplies the menu view, and tab_home
		// becomes the drawer's content.
		mDrawer = MenuDrawer.attach(this, Type.OVERLAY);
		Intent i = new Intent(this, MeActivityNew.class);
		final View v = getLocalActivityManager().startActivity(MeActivityNew.class.getName(), i).getDecorView();
		mDrawer.setMenuView(v);
		mDrawer.setContentView(R.layout.tab_home);
		mDrawer.setDrawerIndicatorEnabled(true);
		setContentView(mDrawer);
		mDrawer.setOnDrawerStateChangeListener(new OnDrawerStateChangeListener() {

			@Override
			public void onDrawerStateChange(int oldState, int newState) {
				// Only states 0 and 8 mark the slide as finished; if the menu is visible at that
				// point, the input mode is set to pan and the menu page is asked to refresh.
				if (newState == 0 || newState == 8) {
					slidingIsShowFinish = true;
					if (isShowingWithSlidingLayout()) {
						getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
						InterfaceFactory.meReflushInterface.getEvent()
								.reflushMe(1003);
					}

				} else if (newState == 2) {
					slidingIsShowFinish = false;
				} else if (newState == 1) {
					slidingIsShowFinish = false;
				} else if (newState == 4) {
					// Refreshes the menu page for a logged-out user when the drawer reports state
					// 4.
					if (!VivaApplication.config.isLogin()) {
						InterfaceFactory.meReflushInterface
								.getEvent()
								.reflushMe(1003);
					}
					slidingIsShowFinish = false;
				} else {
					slidingIsShowFinish = false;
				}

			}

			@Override
			public void onDrawerSlide(float open, int offsetPixels) {
			}
		});
		// After a theme change the activity is recreated, so the menu is toggled back to match the
		// state it had before.
		if(VivaApplication.themeChanged){
			showOrHideSlidingLayout();
		}
		overridePendingTransition(0, 0);
		initView();
	}

	/**
	 * Must run after setContentView, because init looks up the tab host inside the drawer layout;
	 * it also publishes this instance for the static exit helpers.
	 */
	public void initView() {
		init();
		registerBroadCast();
		tabHomeInstance = this;
		StringBuilder logs = new StringBuilder();
		logs.append(VivaApplication.buglyIsOpen?"Bugly is open;":"Bugly is close;");
		logs.append("sChannel=");
		logs.append(VivaApplication.sChannel);
		logs.append(";sVersion=");
		logs.append(VivaApplication.sVersion);
		logs.append(";sVersionCode=");
		logs.append(VivaApplication.getVersionCode(this));
		logs.append(";sJPUSH_APPKEY=");
		logs.append(VivaApplication.sJPUSH_APPKEY+";");
		logs.append(VivaApplication.sPackageName);
		logs.append("release_edition".equals("release_edition")?";Error log feed back to server is open":";Error log feed back to server is close");
		Log.e(TAG,logs);
		VivaApplication.checkPushSwitch();
		CommonUtils.getCommonInstance().setBdLocation();
		// The interstitial ad is shown only on a fresh start with network access and before any
		// tab switch, and it is re-enabled first if the home-key receiver disabled it.
		if(!VivaApplication.themeChanged && NetworkUtil.isNetConnected(VivaApplication.getAppContext()) && !TabChanged){
			if(!GetAd.instance().getInterValid()){
				GetAd.instance().setInterValid(true);
			}
			GetAd.instance().showInterView(this,new OnShareListener() {
				
				@Override
				public void onShare(AdData adData) {
					// Sharing from the ad is routed back through this activity; jumping to another
					// app is left empty.
					GetAd.instance().adShare(TabHome.this, adData);
				}
				
				@Override
				public void onJumpApp(Context context, AdData adData) {
					
				}
			});
		}
	}

	/**
	 * Static so that showOrHideSlidingLayout and isShowingWithSlidingLayout can be called without
	 * an instance.
	 */
	private static MenuDrawer mDrawer;

	@Override
	protected void onResume() {
		super.onResume();
		// Re-evaluates the menu red point each time the screen returns, and refreshes the menu
		// page if the drawer is open.
		checkAndSetRedPoint();
		if (isShowingWithSlidingLayout()) {
			InterfaceFactory.meReflushInterface.getEvent().reflushMe(1003);
		}
		VivaApplication.isRunning = true;
	}
	/**
	 * Broadcasts whether the menu header's red point should show, based on the saved state.
	 */
	public void checkAndSetRedPoint() {
		if(VivaApplication.config.mathMeTabRedPointNeedShow()){
			VivaApplication.getInstance().sendThreeViewHeaderRedPointBroadCast(true);
		}else{
			VivaApplication.getInstance().sendThreeViewHeaderRedPointBroadCast(false);
		}
	}

	MyBroadcastRecever mMyBroadcastRecever;

	/**
	 * Both receivers are unregistered in onDestroy, so this must run once per instance.
	 */
	private void registerBroadCast() {
		mMyBroadcastRecever = new TabHome.MyBroadcastRecever();
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("viva.reader.internest_broadcast_final");
		mIntentFilter.addAction("viva.reader.mag_broadcast_final");
		mIntentFilter.addAction("viva.reader.discover_broadcast_final");
		mIntentFilter.addAction("viva.reader.mine_broadcast_final");
		mIntentFilter.addAction("viva.reader.pingback_broadcast_final");
		mIntentFilter.addAction("update_launcher_action");
		mIntentFilter.addAction("viva.reader.login_changed_action_final");
		registerReceiver(mMyBroadcastRecever, mIntentFilter);
		// The close-system-dialogs broadcast carries the reason used to detect a home key press.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
	}

	class MyBroadcastRecever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The first broadcast after a theme change is consumed only to clear the flag; it is
			// otherwise ignored.
			if (VivaApplication.themeChanged) {
				VivaApplication.themeChanged = false;
				return;
			}
			if (intent != null) {
				boolean isNeedShow = intent.getBooleanExtra("need_show", false);
				final String tag = intent.getAction();
				if (TextUtils.isEmpty(tag)) {
					return;
				}
				if (tag.equals("viva.reader.internest_broadcast_final")) {
					// Each tab action maps to an index of the tab widget, from 0 to 3 in the order
					// the tabs were added.
					setTabTag(0, isNeedShow);
				} else if (tag.equals("viva.reader.mag_broadcast_final")) {
					setTabTag(1, isNeedShow);
				} else if (tag.equals("viva.reader.discover_broadcast_final")) {
					setTabTag(2, isNeedShow);
				} else if (tag.equals("viva.reader.mine_broadcast_final")) {
					setTabTag(3, isNeedShow);
				} else if (tag.equals("viva.reader.pingback_broadcast_final")) {
					DaoTask();
				} else if (tag.equals("update_launcher_action")) {
					// On a failed launcher login, one retry is started while loginCount is below
					// 1; after that the failure is recorded and a toast shown.
					if (intent.getBooleanExtra("isSuccess", false)) {
						isLoginFail = false;
						VivaApplication.config.updateLogic(TabHome.this);
					} else if (LoginTask.loginCount < 1) {
						isLoginFail = false;
						LoginTask task = new LoginTask(TabHome.this);
						// LoginTask gets an empty first argument and the local database file path.
						AppUtil.startTask(task, new String[] { "", TabHome.this.getDatabasePath(
								"VMAGDATABASE").getPath() });
					} else {
						isLoginFail = true;
						UtilPopups.instance().showTextToast(context,
								R.string.error_login);
					}
				} else if (tag.equals("viva.reader.login_changed_action_final")) {
				}
			}
		}

		/**
		 * Does nothing if the tabs are not built yet or the index exceeds the child count. Index 3
		 * always follows the saved menu red-point rule, whatever isNeedShow says. Other tabs hide
		 * the point when they are current; otherwise they follow isNeedShow. For example,
		 * isNeedShow=true for index 2 while tab 0 is current shows the point and saves true.
		 */
		private void setTabTag(int position, boolean isNeedShow) {
			if (tabHost != null && tabWidget != null && tabWidget.getChildCount()>position) {
				final View view = tabWidget.getChildAt(position).findViewById(
						R.id.tab_indicator_have_new_message);
				if (tabHost.getCurrentTab() == position) {
					if(position == 3){
						if(VivaApplication.config.mathMeTabRedPointNeedShow()){
							save(position, true, view, View.VISIBLE);
							VivaApplication.getInstance()
							.sendThreeViewHeaderRedPointBroadCast(true);
						}else{
							save(position, false, view, View.GONE);
							VivaApplication.getInstance()
							.sendThreeViewHeaderRedPointBroadCast(false);
						}
					}else{
						save(position, false, view, View.GONE);
					}
				} else {
					if(position == 3){
						if(VivaApplication.config.mathMeTabRedPointNeedShow()){
							save(position, true, view, View.VISIBLE);
							VivaApplication.getInstance()
							.sendThreeViewHeaderRedPointBroadCast(true);
						}else{
							save(position, false, view, View.GONE);
							VivaApplication.getInstance()
							.sendThreeViewHeaderRedPointBroadCast(false);
						}
					}else {
						if (isNeedShow) {
							save(position, isNeedShow, view, View.VISIBLE);
						} else {
							save(position, isNeedShow, view, View.GONE);
						}
					}
				}
			}
		}

		/**
		 * For index 3 only the state is saved and the view is left untouched; its visibility is
		 * handled by the header broadcast and onTabChanged.
		 */
		private void save(int position, boolean isNeedShow, final View view,
				int state) {
			if (position != 3) {
				view.setVisibility(state);
			}
			VivaApplication.config.saveTabState(position, isNeedShow);
		}
	}


	/**
	 * Forces the first tab on the next init and adds a marker extra; CLEAR_TOP with NEW_TASK lets
	 * a non-activity context reach an existing TabHome.
	 */
	public static void invokeFromOdp(Context context) {
		where = 1;
		Intent intent = new Intent(context, TabHome.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("sourceODP", true);
		context.startActivity(intent);
	}

	public static void invokeFromHTML(Context context) {
		where = 1;
		Intent intent = new Intent(context, TabHome.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Tabs are added in order: index 0 interest page, 1 AgentActivity, 2 self media and 3
	 * community; the magazine spec is built but not added.
	 */
	private void init() {
		isView = true;
		tabHost = getTabHost();
		tabHost.setup();
		tabWidget = tabHost.getTabWidget();

		Intent intent = new Intent(this, InterestPageFragmentActivity.class);
		intent.putExtra("is4Xuser", isNew);
		intent.putExtra("toview", toView);
		TabIndicator indicatorView = new TabIndicator(this);
		indicatorView.setLabel(getString(R.string.lifetime_tab1),
				R.drawable.tab_insernest);
		// The red point on each indicator starts from the saved per-key state.
		isNeedShow("internest_key", indicatorView);
		internest = tabHost.newTabSpec("资讯页").setContent(intent);
		internest.setIndicator(indicatorView);
		tabHost.addTab(internest);

		Intent intent3 = new Intent(this, MagazineActivity.class);
		intent3.putExtra("is4Xuser", isNew);
		intent3.putExtra("from_where", where);
		intent3.putExtra("toview", toView);
		TabIndicator indicatorView1 = new TabIndicator(this);
		isNeedShow("mag_broadcast_key", indicatorView1);
		indicatorView1.setLabel("杂志", R.drawable.tab_mag);
		mag = tabHost.newTabSpec("原杂志页").setContent(intent3);
		mag.setIndicator(indicatorView1);

		Intent intent7 = new Intent();
		intent7.putExtra("from_where", where);
		intent7.setClass(this, AgentActivity.class);
		TabIndicator indicatorView2 = new TabIndicator(this);
		indicatorView2.setLabel(getString(R.string.lifetime_tab3),
				R.drawable.tab_medical_select);
		mine = tabHost.newTabSpec("原我的页面").setContent(intent7);
		mine.setIndicator(indicatorView2);
		tabHost.addTab(mine);

		Intent intent10 = new Intent(this, SelfMediaActivity.class);
		// The self-media tab takes 'to' as its from_where unless 'to' is -1 or where is 1. For
		// example, where=2 and to=3 gives 3, while where=1 and to=3 gives 1.
		if (to == -1) {
			intent10.putExtra("from_where", where);
		} else {
			if (where == 1)
				intent10.putExtra("from_where", where);
			else
				intent10.putExtra("from_where", to);
		}
		TabIndicator indicatorView3 = new TabIndicator(this);
		isNeedShow("discover_key", indicatorView3);
		indicatorView3.setLabel(getString(R.string.lifetime_tab2),
				R.drawable.tab_self_media);
		discover = tabHost.newTabSpec("原发现页").setContent(intent10);
		discover.setIndicator(indicatorView3);
		tabHost.addTab(discover);
		
		intent10 = new Intent();
		intent10.putExtra("from_where", where);
		intent10.setClass(this, CommunityActivity.class);
		TabIndicator indicatorView4 = new TabIndicator(this);
		indicatorView4.setLabel("社区",
				R.drawable.tab_community_select);
		mine = tabHost.newTabSpec("社区页").setContent(intent10);
		mine.setIndicator(indicatorView4);
		tabHost.addTab(mine);

		// Marks the current version as opened once.
		if (SharedPreferencesUtil.currVersionIsFirstOpen(this)) {
			SharedPreferencesUtil.setCurrVersionIsFirstOpen(this);
		}
		// On every switch: refresh the menu red point, clear the point on tabs 1 and 3, and send a
		// ping-back code for the new tab, except for a switch caused by a theme change, which only
		// clears that flag.
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				TabChanged = true;
				String reportId = "";
				checkAndSetRedPoint();
				if (tabHost.getCurrentTab() == 1) {
					View view = tabHost.getCurrentTabView().findViewById(
							R.id.tab_indicator_have_new_message);
					view.setVisibility(View.GONE);
					VivaApplication.config.saveTabState(
							tabHost.getCurrentTab(), false);
				}
				if(!VivaApplication.themeChanged){
					if (tabHost.getCurrentTab() == 0) {
						reportId = "011550001";
					} else if (tabHost.getCurrentTab() == 1) {
						// Records when this tab was last opened.
						SharedPreferencesUtil.setTabMagazineTime(TabHome.this, System.currentTimeMillis());
						reportId = "011550002";
					} else if (tabHost.getCurrentTab() == 2) {
						reportId = "011550003";
					} else if (tabHost.getCurrentTab() == 3) {
						VivaApplication.config.setCommunityRedState(false);
						View view = tabHost.getCurrentTabView().findViewById(
								R.id.tab_indicator_have_new_message);
						view.setVisibility(View.GONE);
						reportId = "011550005";
					}
					PingBackBean pbb = new PingBackBean(reportId, "", "01155", "");
					PingBackUtil.JsonToString(pbb,TabHome.this);
				}else{
					VivaApplication.themeChanged = false;
				}
			}
		});
		// A saved tabIndex takes priority over 'where' and is consumed; tabIndex n selects tab n,
		// for example 2 gives tab 2. Selecting tab 1 also re-shows the tab bar after 200 ms, in
		// case it was hidden.
		if (VivaApplication.tabIndex != -1) {
			if (VivaApplication.tabIndex + 1 == 4) {
				tabHost.setCurrentTab(3);
			} else if (VivaApplication.tabIndex + 1 == 3) {
				tabHost.setCurrentTab(2);
			} else if (VivaApplication.tabIndex + 1 == 2) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						TabHome.show();
					}
				}, 200);
				tabHost.setCurrentTab(1);
			} else if (VivaApplication.tabIndex + 1 == 1) {
				tabHost.setCurrentTab(0);
			}
			VivaApplication.tabIndex = -1;
		} else {
			// Without a saved index, where 1 to 4 selects tabs 0 to 3; any other value keeps the
			// default, the first tab.
			if (where == 4) {
				tabHost.setCurrentTab(3);
			} else if (where == 3) {
				tabHost.setCurrentTab(2);
			} else if (where == 2) {
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						TabHome.show();
					}
				}, 200);
				tabHost.setCurrentTab(1);

			} else if (where == 1) {
				tabHost.setCurrentTab(0);
			}
		}
	}

	/*
	 * 隐藏标签页
	 */
	public static void hide() {
		if (tabWidget == null)
			return;
		// isShown is false whenever an ancestor is hidden too, so the call only acts when the bar
		// is actually on screen.
		if (tabWidget.isShown())
			tabWidget.setVisibility(View.GONE);
	}

	/*
	 * 显示标签页
	 */
	public static void show() {
		if (tabWidget == null)
			return;
		if (!tabWidget.isShown())
			tabWidget.setVisibility(View.VISIBLE);
	}

	/**
	 * Statics are written before the activity starts so that init can read them. When called from
	 * the settings screen, the old instance is finished, because the new one was already started.
	 */
	public static void invoke(Context context, boolean is4XUser,
			String toView, int from, int where_) {
		TabHome.toView = toView;
		isNew = is4XUser;
		where = from;
		to = where_;
		startHome(context, isNew, toView, from);
		if(VivaApplication.isFromSettingFragment && tabHomeInstance != null){
			tabHomeInstance.finish();
		}
	}

	private static void startHome(Context context, boolean is4XUser,
			String toView, int from) {
		Intent intent = new Intent();
		intent.setClass(context, TabHome.class);
		intent.putExtra("is4Xuser", is4XUser);
		intent.putExtra("from_where", from);
		intent.putExtra("toview", toView);
		context.startActivity(intent);
	}

	/**
	 * Created lazily and shared; exitBy2Click sets it back to null.
	 */
	public static TopicBlock getTopicBlock() {
		if (topblocks == null)
			topblocks = new TopicBlock();
		return topblocks;
	}

	@Override
	public View createTabContent(String tag) {
		return null;
	}

	/**
	 * Sets the red point on an indicator from the flag saved under the given key.
	 */
	public synchronized void isNeedShow(String key, View view) {
		boolean isNeedShow = VivaApplication.config.getTabIsNeedShow(key);
		View redPoint = view.findViewById(R.id.tab_indicator_have_new_message);
		if (isNeedShow) {
			redPoint.setVisibility(View.VISIBLE);
		} else {
			redPoint.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// Keeps the SDK init count after a theme restart so the ad SDK is not set up again.
		if(!VivaApplication.themeChanged){
			VivaApplication.config.initSDKCount = 0;
		}
		unregisterReceiver(mMyBroadcastRecever);
		unregisterReceiver(mHomeKeyEventReceiver);
		if (VivaApplication.map != null) {
			VivaApplication.map.clear();
		}
		VivaApplication.isRunning = false;
		isView = false;
		TabChanged = false;
		// Static helpers are reset here so that a recreated activity starts with fresh instances.
		VivaImageCache.getInstance().VivaCheckImgCache();
		CommonUtils.getCommonInstance().stopLocate();
		CommonUtils.getCommonInstance().resetCityList();
		CommonUtils.resetInstance();
		super.onDestroy();
	}

	/**
	 * Only the "DiscoverViewPagerActivity" target is handled: from 1 sets the index tag to 1 and
	 * from 2 sets it to 0, with other values leaving it unchanged, and then tab 1 is selected.
	 */
	public static void moreActivity(String toView, int from) {
		if (toView.equals("DiscoverViewPagerActivity")) {
			if (from == 1) {
				VivaApplication.config.toWhereIndexTag = 1;
			} else if (from == 2) {
				VivaApplication.config.toWhereIndexTag = 0;
			}
			if (tabHost != null)
				tabHost.setCurrentTab(1);
		}
	}

	/**
	 * Runs DaoLiangTask off the main thread; it is triggered by the ping-back broadcast.
	 */
	private void DaoTask() {
		DaoLiangTask dao = new DaoLiangTask();
		AppUtil.startTask(dao, new Void[0]);
	}

	private class DaoLiangTask extends
			AsyncTask<Void, Void, ArrayList<String>> {

		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			Result<DaoliangMessage> result = new HttpHelper().getDaoLiang();
			ArrayList<String> list = null;
			if (result != null && result.getData() != null) {
				DaoliangMessage message = result.getData();
				list = message.getUrlList();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			if (result != null) {
				// Appended on the main thread; repeated broadcasts keep adding, and only
				// cleanStatic empties the list.
				VivaApplication.daoName.addAll(result);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * The first call shows a hint and arms isExit, which a Timer thread clears after 2000 ms. A
	 * second call inside that window shuts down ads, download and ping-back services, clears
	 * global caches and flags, and finishes the activity.
	 */
	public void exitBy2Click(Context context, String currentPagePV) {
		// 双击返回键
		if (!isExit) {
			isExit = true; // 准备退出
			if (context != null) {
				UtilPopups.instance().showTextToast(context,
						R.string.quit_message);
			}
			TimerTask task = new TimerTask() {

				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			};

			Timer tExit = new Timer();
			tExit.schedule(task, 2000);
		} else {
			// Ads are shut down before the global state they may read is reset.
			GetAd.instance().setEnterHome(true);
			GetAd.instance().exitAdSDK();
			GetAd.instance().destory();
			VivaApplication.themeChanged = false;
			TabChanged = false;
			VivaApplication.tabIndex = -1;
			VivaApplication.config.initSDKCount = 0;
			VivaApplication.config.showUpdate = false;
			topblocks = null;
			VivaApplication.map.clear();
			VivaApplication.config.setJumpFalse();
			VivaApplication.config.isBackground = false;
			Config.isExit = true;
			isView = false;
			VivaApplication.config.count = 0;
			VivaApplication.config.toWhereIndexTag = -1;
			DownloadService.stopService(this);
			// Exit ping-back, with the page name passed in by the caller.
			PingBackBean ppb = new PingBackBean("00010002", "", currentPagePV, "");
			PingBackExtra ppe = new PingBackExtra();
			ppe.setMap("e47", "2");
			ppb.setJsonBeanExtra(ppe);
			PingBackUtil.JsonToString(ppb,context);
			PBackService.stop(context);
			VivaApplication.getInstance().mTagModel = null;
			VivaApplication.getInstance().mInterestTagModel = null;
			VivaApplication.getInstance().mSelfMediaTagModel = null;
			VivaApplication.getInstance().isFirstStartHomePage = false;
			// Cleared before the instance finishes, so no later screen sees data from this
			// session.
			cleanStatic();
			ArrayList<SubscriptionSet> set = VivaApplication.getUser(this)
					.getSubscriptionSet();
			if (set != null) {
				set.clear();
			}
			ArrayList<SubscriptionSet> set2 = VivaApplication.getUser(this)
					.getDiscoverDetailSubscriptionSet();
			if (set2 != null) {
				set2.clear();
			}
			if (tabHomeInstance != null) {
				tabHomeInstance.finish();
			}
			VivaApplication.isRunning = false;
			MediaDiscoverFragment.resetItem();
			CitySelectionFragment.resetCityInstance();
		}
	}

	/**
	 * A lighter exit than exitBy2Click: it stops downloads only on request, sends the exit
	 * ping-back, clears the tag models and finishes the activity, but leaves the other global
	 * caches in place.
	 */
	public void confirmExit(String currentPagePV, boolean isStopDownLoad) {
		if (isStopDownLoad) {
			DownloadService.stopService(this);
		}
		PingBackBean ppb = new PingBackBean("00010002", "", currentPagePV, "");
		PingBackExtra ppe = new PingBackExtra();
		ppe.setMap("e47", "2");
		ppb.setJsonBeanExtra(ppe);
		PingBackUtil.JsonToString(ppb,this);
		PBackService.stop(this);
		VivaApplication.getInstance().mTagModel = null;
		VivaApplication.getInstance().mInterestTagModel = null;
		VivaApplication.getInstance().mSelfMediaTagModel = null;
		VivaApplication.getInstance().isFirstStartHomePage = false;
		
		TabChanged = false;
		if (tabHomeInstance != null) {
			tabHomeInstance.finish();
		}
	}

	/**
	 * Empties the shared collections and allows the push check to run again on the next start.
	 */
	private void cleanStatic() {
		VivaApplication.daoName.clear();
		VivaApplication.listATopic.clear();
		VivaApplication.listAll.clear();
		VivaApplication.mapName.clear();
		VivaApplication.listChapter.clear();
		VivaApplication.alreadyCheckPush = false;
	}
	/**
	 * Set in initView and used by the static helpers to finish the live screen.
	 */
	public static TabHome tabHomeInstance;

	/**
	 * A home key press marks the app as backgrounded and disables the interstitial until initView
	 * re-enables it; a recent-apps press is ignored.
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
					GetAd.instance().setEnterHome(true);
					GetAd.instance().setInterValid(false);
					VivaApplication.config.isBackground = true;
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {

				}
			}
		}
	};
	
	/**
	 * Ignored while a drag is in progress, so a toggle cannot interrupt it.
	 */
	public static void showOrHideSlidingLayout() {
		if (mDrawer != null && slidingIsShowFinish) {
			mDrawer.toggleMenu();
		}
	}

	public static boolean isShowingWithSlidingLayout() {
		if (mDrawer != null) {
			return mDrawer.isMenuVisible();
		}
		return false;
	}
	/**
	 * Relies on init having set tabHost; a negative index is reported as tab 0.
	 */
	public static int getTabIndex(){
		int tabIndex = tabHost.getCurrentTab();
		if(tabIndex <= -1)tabIndex = 0;
		return tabIndex;
	}
	
}
