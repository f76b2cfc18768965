/*
 * Hosts the home screen of subscribed channels: a horizontal strip of radio buttons above a
 * ViewPager, where tab i, radio button id i and page i all map to entry i of mTagModeList. reLoad
 * builds that list from the stored interest keys or the user's server subscriptions, reorders it,
 * rebuilds the buttons and adapter, then selects the remembered tag. Paging, tab taps, broadcasts
 * and the subscription editor fragment all funnel back into reLoad, onItemClickLogic or
 * onPageSelected, which keep mTagModel and currTagIndex in step. Page content loads lazily through
 * checkFirstLoad, and user actions are reported through the pingback handler thread started in
 * onCreate.
 */
package viva.reader.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import viva.jcwb.R;
import viva.reader.VIVAMethod;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.InterestActivity;
import viva.reader.activity.TabHome;
import viva.reader.activity.VPlayerActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.app.InterestConfig;
import viva.reader.app.ODPManager;
import viva.reader.app.PingBackConfig;
import viva.reader.app.VivaApplication;
import viva.reader.changdu.ChangduActivity;
import viva.reader.download.DownloadService;
import viva.reader.fragment.GuideFragment;
import viva.reader.fragment.NewInterestFragment_mag;
import viva.reader.interface_viva.InterfaceFactory;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.network.NetworkUtil;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackThread;
import viva.reader.pingback.PingBackUtil;
import viva.reader.service.LoginTask;
import viva.reader.service.PBackService;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.util.VivaLog;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.MyFragmentStatePagerAdapter;

/**
 * 以Fragment为主体的Activity
 * 主要功能：
 * 1.展示订阅标签页
 * 2.订阅分类切换
 */
public class InterestPageFragmentActivity extends BaseFragmentActivity implements View.OnClickListener , NewInterestFragment_mag.OnGridItemMagazineClickListener , ViewPager.OnPageChangeListener {

	public static final String 	TAG 						 = InterestPageFragmentActivity.class.getName();
	/**
	 * Name of the private SharedPreferences file that stores the day-of-month used by cleanCache.
	 */
	private static final String BACKGROUND_STATE             = "time_state";

	private RelativeLayout 		mLayout;
	private View 				mOpenMoreView; 					   //首页加号按钮
	private HorizontalScrollView 	mMenuScroll; 					   //二级分类滚动条
	private RadioGroup 				mRadioGroup;                    //二级菜单选择器
	private ViewPager 				mViewPager;							//二级菜单可选择性条目
	private ViewPagerAdapter 		mAdapter; 							//适配器
	/**
	 * Currently selected subscription; it is mirrored into VivaApplication so a recreated activity
	 * or a later reLoad can find the same tab again by id and type.
	 */
	private Subscription 			mTagModel;
	/**
	 * Ordered tab list; its index is the radio button id and the pager position, so every mutation
	 * must be followed by initRadioGroup and an adapter refresh.
	 */
	public ArrayList<Subscription> mTagModeList;
	private ImageView 				user_header; 						//我的头像
	private ImageView user_red;
	/**
	 * Gate so only the first grid click after showFragment triggers refreshFromInterest;
	 * showFragment sets it back to true.
	 */
	private boolean isRepead = true;

	/**
	 * Value of the PARAM_TOVIEW extra that makes onCreate open ChangduActivity straight away.
	 */
	public static final String VALUE_TOVIEW_CHANGDU = "toview_changdu";
	public static final String PARAM_TOVIEW = "toview";

	/**
	 * currTagIndex is the pager position last selected; historyTagIndex is where the previously
	 * selected tag sits in a freshly built list, or -1 when it is gone.
	 */
	private int currTagIndex, historyTagIndex;
	/**
	 * Keyed by subscription id: a missing or true entry means the page must load on its next
	 * selection; checkFirstLoad stores false after handling it.
	 */
	public HashMap<Integer, Boolean> firstLoadMap = new HashMap<Integer, Boolean>(); 

	private ImageView netConnectionFailedImg;
	private TextView netReflushText;
	private LinearLayout netFailedLayout;
	private NewInterestFragment_mag orderFragment;
	/**
	 * Uid seen at the last onResume; starts at -1 so the first resume normally rebuilds the
	 * adapter.
	 */
	private int lastuid = -1;
	
	/**
	 * Main-thread handler used to defer tab highlighting and page loading until queued layout work
	 * has run.
	 */
	private Handler mHandler = new Handler();
	private PageChageReceiver pageReceiver;
	private CircularProgress progressBar;
	private TextView loadInfoTv;

	public static final String PAGE_CHANGE_ACTION = "viva.reader.homepage.page_change"; //页面切换通知
	
	int lastX;
	int lastY;
	/**
	 * Touch-down coordinates used by the header touch listener to tell a tap from a swipe; reset
	 * to 0 after each ACTION_UP.
	 */
	private float x1 = 0;
	private float y1 = 0;
	/**
	 * One less than the number of tabs pinned by a special index in reorder; handed to the editor
	 * fragment as interestNoSwap.
	 */
	public int noSwapCount = 0;
	private boolean isFirstStartDiscover;
	/**
	 * Background thread whose looper backs PingBackConfig.mPingBackHandler.
	 */
	private PingBackThread mPingBackThread;
	
	/**
	 * Set when the header-changed broadcast has already reloaded the avatar, so onResume skips
	 * loading it again.
	 */
	private boolean isShareLogin = false;
	
	/**
	 * Clears load flags, starts pingback, cleans the dated cache, builds views, logs the launch
	 * and registers the receiver; tabs are not built here but in the reLoad that onResume
	 * triggers.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fresh activity starts with no page marked as loaded, so each page loads on first
		// selection.
		firstLoadMap.clear();
		Log.d("", "onCreate homepageActivity");
		setContentView(R.layout.activity_homepage);

		// Picks up the tag saved by onSaveInstanceState or a previous instance so reLoad can
		// reselect it.
		mTagModel = VivaApplication.getInstance().mInterestTagModel;
		// Started before any pingback is sent, since later code posts messages to the handler it
		// publishes.
		initPingBackHandleThread();
		
		// Deletes the external temp folder when the stored day differs from today.
		getDate();//按日期清理本地缓存
		initView();
		ODPManager.initODPClock(this);
		Login.setIsFirstToApp(this);
		Login.setIsFirstToVersionApp(this);
		
		// Stores the session start time in the default preferences.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("session", System.currentTimeMillis()).commit();
		
        boolean fromOdp = getIntent().getBooleanExtra("sourceODP", false);
        VivaApplication.getInstance().isFirstStartHomePage = true;
		//外部跳转到该位置进行打点
			if (!VivaApplication.isFromSettingFragment) {
				// Launch event; extra e46 differs between launches from ODP and other launches,
				// and launches back from the settings fragment are not reported.
				PingBackBean pbb = new PingBackBean("00010001", "", pageID, "");
				PingBackExtra pbe = new PingBackExtra();
				if (fromOdp) {
					pbe.setMap("e46", "3");
				} else {
					pbe.setMap("e46", "1");
				} 
				pbb.setJsonBeanExtra(pbe);
				PingBackUtil.JsonToString(pbb, this);
			}
		
		// Expects the launching intent to carry extras, as startHome always supplies.
		String toView = getIntent().getExtras().getString(PARAM_TOVIEW);
		if (VALUE_TOVIEW_CHANGDU.equals(toView)) {
			ChangduActivity.invoke(this);
		}
		
		//注册页面切换广播接收器
		pageReceiver = new PageChageReceiver();
		// One receiver handles page jumps, login results, avatar changes and the red-dot update;
		// it is unregistered in onDestroy.
		IntentFilter intentfileter = new IntentFilter();
		intentfileter.addAction(PAGE_CHANGE_ACTION);
		intentfileter.addAction("update_launcher_action");
		intentfileter.addAction("user_header_is_changed");
		intentfileter.addAction("viva.reader.three_view_header_broadcast_final");
		registerReceiver(pageReceiver, intentfileter);
	}

	/**
	 * Starts the thread first so its looper exists, then publishes a handler on it in
	 * PingBackConfig; refreshFromInterest later sends message 4 through it.
	 */
	private void initPingBackHandleThread(){
		mPingBackThread = new PingBackThread("PingBackThread",this);
		mPingBackThread.start();
		Handler PingBackHandler = new Handler(mPingBackThread.getLooper(),mPingBackThread);
		PingBackConfig.mPingBackHandler = PingBackHandler;
	}
	
	/**
	 * Skipped entirely while the subscription editor is open, so returning from it is handled by
	 * onOrderCloseMagazineClick instead.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (orderFragment == null) {
			TabHome.show();
			VPlayerActivity.PUSH_SOURCE = "-1";
			ArticleActivity.PUSH_SOURCE = "-1";
			
			// After more than 30 minutes away (1000*60*30 = 1,800,000 ms) every page is marked
			// unloaded so it refreshes when next shown.
			if(VivaApplication.lastLeaveTime > 0 && System.currentTimeMillis() - VivaApplication.lastLeaveTime > 1000*60*30){
				firstLoadMap.clear();
			}
			// Same user: reuse the adapter with reLoad(true); a different user: reload the avatar
			// and rebuild the adapter with reLoad(false).
			int uid = VivaApplication.getUser(this).getUid();  // 获取当前登陆用户ID
			if (uid == lastuid) {
				reLoad(true);
			} else {
				if(isShareLogin == false){
					isShareLogin = false;
					VivaApplication.config.loadHeadIcon(this, user_header);
				}
				reLoad(false);
			}
			lastuid = uid;
			VivaApplication.lastLeaveTime = 0;
			
			// A pending jump target is applied after the tasks reLoad just posted; otherwise any
			// stale jump state is cleared.
			if(VivaApplication.config.toWhereIndexTag != -1 && VivaApplication.config.jumpDownInterest == false){
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						skipRightPage();
					}
					
				}, 0);
			}else{
				VivaApplication.config.jumpDownInterest = false;
				VivaApplication.config.toWhereIndexTag = -1;
			}
			
			// Runs getNewMag only while the stored flag is 0, then sets it to 1 so later resumes
			// skip it.
			if (SharedPreferencesUtil.getInt(this) == 0) {
				SharedPreferencesUtil.setInt(this, 1);
				VIVAMethod.instance().getNewMag(this);
			}
		}
	}
	
	/**
	 * Handles only targets 0 and 1, and only when the pager is not already there; the target is
	 * reset to -1 once used.
	 */
	public void skipRightPage(){
		if (mViewPager.getCurrentItem() != 1 && VivaApplication.config.toWhereIndexTag == 1) {
			mViewPager.setCurrentItem(1);
			mRadioGroup.clearCheck();
			RadioButton b = (RadioButton) mRadioGroup.getChildAt(1);
			b.setChecked(true);
			VivaApplication.config.toWhereIndexTag = -1;
		}else if(mViewPager.getCurrentItem() != 0 && VivaApplication.config.toWhereIndexTag == 0){
			mViewPager.setCurrentItem(0);
			mRadioGroup.clearCheck();
			RadioButton b = (RadioButton) mRadioGroup.getChildAt(0);
			b.setChecked(true);
			VivaApplication.config.toWhereIndexTag = -1;
		}
	}

	/**
	 * Stops video in the visible channel page; the adapter's weak cache may return null, in which
	 * case nothing happens.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mAdapter != null) {
			Fragment fragment = mAdapter.getCacheObject(currTagIndex);
			if (fragment instanceof ChannelFragment) {
				ChannelFragment channelFragment = (ChannelFragment) fragment;
				channelFragment.stopVideo();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes any ad popup still showing when the activity leaves the screen.
		GetAd.instance().dismissPopupWindow();
	}

	/**
	 * 视图初始化
	 */
	private void initView() {
		// The error layout starts hidden; reLoad shows it only when there are no tags and no login
		// can be started.
		netFailedLayout = (LinearLayout) findViewById(R.id.discover_net_error_layout);
		netFailedLayout.setVisibility(View.GONE);
		netConnectionFailedImg = (ImageView) findViewById(R.id.discover_net_error_image);
		netReflushText = (TextView) findViewById(R.id.discover_net_error_flush_text);
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);

		mLayout = (RelativeLayout) findViewById(R.id.acitivty_homepage_root);

		mOpenMoreView = findViewById(R.id.activity_homepage_maincontains_openorder_button);
		mOpenMoreView.setOnClickListener(this);

		user_header = (ImageView) findViewById(R.id.activity_homepage_channel_topbar_user_header_layout_userImg);
		// On devices flagged by devicesNeedRecevierTouchEvent the header uses a raw touch
		// listener; elsewhere a plain click opens the sliding layout.
		if(VivaApplication.config.devicesNeedRecevierTouchEvent()){
			Log.d("viva_info",  "是Sony设备");
			findViewById(R.id.activity_homepage_channel_topbar_user_header_layout).setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()){
					case MotionEvent.ACTION_DOWN:
						x1 = event.getX();
						y1 = event.getY();
						break;
					case MotionEvent.ACTION_UP:
						// A tap counts only when the press began at x ≤ 140 and moved at most 20
						// px on each axis; for example down at x=100 and up 15 px away toggles the
						// sliding layout, while down at x=150 does nothing.
						float tem_x = Math.abs(x1 - event.getX());
						float tem_y = Math.abs(y1 - event.getY());
						
						// 视为点击时才切换侧滑栏
						if(!(x1 > 140) && !(tem_x > 20) && !(tem_y > 20)){
							// A tab button click sets radioGroupClicked; the next header tap only
							// clears it instead of toggling the sliding layout.
							if(radioGroupClicked){
								radioGroupClicked = false;
								break;
							}
							
							TabHome.showOrHideSlidingLayout();
							
							PingBackBean pbb = new PingBackBean("011550004", "", "01155", "");
							PingBackUtil.JsonToString(pbb, InterestPageFragmentActivity.this);
						}
						
						x1 = 0;
						y1 = 0;
						break;
					}
					return true;
				}
			});
			
			
		}else {
			Log.d("viva_info",  "不是Sony设备");
			findViewById(R.id.activity_homepage_channel_topbar_user_header_layout).setOnClickListener(this);
		}
		
		user_red = (ImageView)findViewById(R.id.activity_homepage_channel_topbar_user_header_layout_have_new_message);
		if (VivaApplication.config.mathMeTabRedPointNeedShow()) {
			user_red.setVisibility(View.VISIBLE);
		} else {
			user_red.setVisibility(View.GONE);
		}
		
		mMenuScroll = (HorizontalScrollView) findViewById(R.id.activity_homepage_scroller);
		mRadioGroup = (RadioGroup) findViewById(R.id.activity_homepage_maincotains_secondary_categroy);

		mViewPager = (ViewPager) findViewById(R.id.activity_homepage_container);
		mViewPager.setOnPageChangeListener(this);
		// Keeps one page on each side of the current page alive.
		mViewPager.setOffscreenPageLimit(1);
		mTagModeList = new ArrayList<Subscription>();
		
		progressBar = (CircularProgress)findViewById(R.id.interest_page_progressbar);
		loadInfoTv = (TextView)findViewById(R.id.interest_page_loadinfo);

	}

	/**
	 * Finds mTagModel by id and type, defaulting to index 0, then moves the pager and checks that
	 * button; returns the index for later selection work.
	 */
	private int checkTagButton(){
		
		int checkIndex = 0;
		for (int i = 0; i < mTagModeList.size(); i++) {
			
			if (mTagModel.getId() == mTagModeList.get(i).getId()&&mTagModel.getType()==mTagModeList.get(i).getType()) {
				checkIndex = i;
				break;
			}
		}
		mViewPager.setCurrentItem(checkIndex);
		mRadioGroup.clearCheck();
		((RadioButton) mRadioGroup.getChildAt(checkIndex)).setChecked(true);
		return checkIndex;
	}
	
	/**
	 * 重新加载订阅标签及页面
	 */
	private void reLoad(boolean fromLis){
		// Resets the loading and error views before deciding which source to use.
		netFailedLayout.setVisibility(View.GONE);
		progressBar.stopSpinning();
		progressBar.setVisibility(View.GONE);
		loadInfoTv.setVisibility(View.GONE);
		loadInfoTv.setText(R.string.homepage_loading);
		
		ArrayList<Subscription> temp = new ArrayList<Subscription>();
		int uid = VivaApplication.getUser(this).getUid();
		
		ArrayList<Subscription> serverInfo = VivaApplication.getUser(this).getmSubScription();
		// When no interest info is flagged for this uid, the stored keys are merged with server
		// data and the result is filtered and saved by dataHandle.
		boolean flag = SharedPreferencesUtil.hasInterestInfo(InterestPageFragmentActivity.this, uid);
		if (flag == false) {
			ArrayList<String> mSubList = SharedPreferencesUtil.getInterestListKeyByUid(InterestPageFragmentActivity.this, uid);
			ArrayList<Subscription> newList = VivaApplication.updateCustomSubscriptions(mSubList, serverInfo);

			dataHandle(uid, temp, newList);
			
			Log.i(TAG, "从本地文件中取数据...");
		} else {
			
			// Server branch uses the same filter as dataHandle (drops type 2, type 10, id -6 and
			// id -2); an empty server list leaves the previous mTagModeList in place.
			if(serverInfo != null && serverInfo.size() > 0){
				for(Subscription sub : serverInfo){
					if(sub.getType() != 2 && sub.getType() != 10 && sub.getId() != -6 && sub.getId() != -2){
						temp.add(sub);
					}
				}
				mTagModeList = temp;
			}
			Log.i(TAG, "从server中取数据...");
		}
		
		// No tags: start one login attempt while online and loginCount is below 1, otherwise show
		// the retry view; the spinner is cleared by the update_launcher_action handling in
		// PageChageReceiver.
		if (mTagModeList == null || mTagModeList.size() == 0) {
			if (NetworkUtil.isNetConnected(this)) {
				if (LoginTask.loginCount < 1) {
					LoginTask loginTask = new LoginTask(this);
					AppUtil.startTask(loginTask,
							new String[] { "", getDatabasePath("VMAGDATABASE").getPath() });
					netFailedLayout.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
					progressBar.startSpinning();
					loadInfoTv.setText(R.string.homepage_loading);
					loadInfoTv.setVisibility(View.VISIBLE);
				} else {
					netFailedLayout.setVisibility(View.VISIBLE);
				}
			} else {
				netFailedLayout.setVisibility(View.VISIBLE);
			}
		} else {

			// Moves pinned tabs to their special positions before indices are assigned to buttons
			// and pages.
			reorder(mTagModeList);

			if (mTagModeList != null && mTagModeList.size() > 0) {
				historyTagIndex = findSelTagIndexByObj();
				mTagModel = selectTagObject(historyTagIndex);
				initRadioGroup(mTagModeList);
				// Reuses the adapter only when asked to and the previous tag still exists;
				// otherwise a new adapter starts at page 0 and drops all cached pages.
				if(fromLis == true && historyTagIndex != -1){
					if(mAdapter == null){
						mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
						mViewPager.removeAllViews();
						mViewPager.setAdapter(mAdapter);
					}
					mAdapter.notifyDataSetChanged();
				}else {
					mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
					mViewPager.setAdapter(mAdapter);
					mViewPager.setCurrentItem(0);
					// Marks id -4 as needing its first load after the adapter is rebuilt.
					firstLoadMap.put(-4, true);
				}
				

				// selectTab is posted so it runs after the measure pass below has given the
				// buttons their widths and positions.
				final int tagIndex = checkTagButton();
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						selectTab(tagIndex);
					}
				});
				postCheckFirstLoad(mTagModel.getId(), tagIndex);
				currTagIndex = tagIndex;
			}
			
			// Forces a layout pass so the radio buttons have measured width and left values when
			// the posted selectTab centres the strip.
			mLayout.measure(0, 0);
			mLayout.layout(0, 0, mLayout.getMeasuredWidth(), mLayout.getMeasuredHeight());

			CommonUtils.getCommonInstance().setInterestActivity(this);
		}
	}
	
	/**
	 * Pulls out every subscription whose special index is nonzero and not larger than the current
	 * list size, sorts them, then inserts each at its 1-based position; for example an item with
	 * special index 2 in a 5-item list ends up at position 1.
	 */
	private void reorder(ArrayList<Subscription> mTagModeList){
		
		ArrayList<Subscription> temp = new ArrayList<Subscription>();
		
		if(mTagModeList != null && mTagModeList.size() > 0){
			for(int i = 0; i < mTagModeList.size(); i++){
				Subscription sub = mTagModeList.get(i);
				int index = sub.getSpecialIndex();
				
				// i is decremented after a removal so the element shifted into slot i is still
				// examined.
				if(index != 0 && index <= mTagModeList.size()){
					temp.add(sub);
					mTagModeList.remove(sub);
					i--;
				}
			}
			
			if(temp.size() > 0){
				// With three pinned items noSwapCount becomes 2; with none it keeps its previous
				// value.
				noSwapCount = temp.size() - 1;
			}
			
			if (temp.size() > 1) {
				VivaApplication.config.sort(temp);
			}
			
			// Inserting in sorted order means earlier pinned items are placed before later ones
			// shift the list.
			for(int i = 0; i < temp.size(); i++){
				Subscription sub = temp.get(i);
				int index = sub.getSpecialIndex();
				
				if(index > 0){
					index--;
				}
				mTagModeList.add(index, sub);
			}
			
			temp.clear();
		}
	}

	/**
	 * Filters the merged list with the same rules as the server branch of reLoad, makes it the tab
	 * list and saves its keys for this uid.
	 */
	private void dataHandle(int uid, ArrayList<Subscription> temp,
			ArrayList<Subscription> customSubscriptions) {
		Log.d("pingback--saveInterest","dataHandle");
		for (Subscription sub : customSubscriptions) {
			if(sub.getType() != 2 && sub.getType() != 10 && sub.getId() != -6&& sub.getId()!=-2){
				temp.add(sub);
			}
		}
		mTagModeList = temp;

		SharedPreferencesUtil.saveInterestListKey(InterestPageFragmentActivity.this, uid, mTagModeList);
	}

	/**
	 * A negative index (tag not found) falls back to the first tab; the result is also stored in
	 * mTagModel.
	 */
	private Subscription selectTagObject(int tagIndex) {
		if (tagIndex < 0) {
			mTagModel = mTagModeList.get(0);
			
		} else {
			mTagModel = mTagModeList.get(tagIndex);
		}
		return mTagModel;
	}

	/**
	 * Returns the position of mTagModel matched by both id and type, or -1 when mTagModel is null
	 * or absent from the list.
	 */
	private int findSelTagIndexByObj() {
		int curTagIndex = -1;
		if (mTagModel != null) {
			for (int i = 0; i < mTagModeList.size(); i++) {
				if (mTagModel.getId() == mTagModeList.get(i).getId()&&mTagModel.getType()==mTagModeList.get(i).getType()) {
					curTagIndex = i;
					break;
				}
			}
		}
		return curTagIndex;
	}

	/**
	 * Restores the saved tag into both the field and the application singleton so onResume's
	 * reLoad reselects it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			mTagModel = (Subscription) savedInstanceState.getSerializable("saveSub");
			VivaApplication.getInstance().mInterestTagModel = mTagModel;
		}
		Log.d("", "onRestoreInstanceState=="+(mTagModel==null));
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// A resumed guide fragment is popped before state is saved, then the current tag is saved
		// for onRestoreInstanceState.
		GuideFragment gf = (GuideFragment) getSupportFragmentManager().findFragmentByTag(GuideFragment.TAG);
		if(gf!=null&&gf.isResumed()){
			getSupportFragmentManager().popBackStack();
		}
		
		outState.putSerializable("saveSub", mTagModel);
		outState.putBoolean("forceload", true);
		VivaApplication.getInstance().mInterestTagModel = mTagModel;
		super.onSaveInstanceState(outState);
	}

	/**
	 * Rebuilds every button from the list; null entries get no button.
	 */
	private void initRadioGroup(ArrayList<Subscription> list) {
		if (list != null) {
			mRadioGroup.removeAllViews();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				RadioButton radion = (RadioButton) LayoutInflater.from(this).inflate(R.layout.homepage_radio_button,mRadioGroup, false);
				final Subscription item = list.get(i);
				if (item != null) {
					// The button id equals its list index, which lets mRadioGroup.check(position)
					// address tabs by pager position.
					radion.setId(i);
					radion.setText(item.getName());
					radion.setTag(item);
					radion.setOnClickListener(getOnItemClickListener(i));
					mRadioGroup.addView(radion);
				}
			}
		}
	}
	
	/**
	 * Subscriptions of type -1 go to the front, all others to the end; only the buttons are
	 * rebuilt here, not the adapter.
	 */
	public void replaceChannel(Subscription item){
		if (mTagModeList != null) {
				if (item.getType() == -1) {
					mTagModeList.add(0, item);
				} else {
					mTagModeList.add(item);
				}
				initRadioGroup(mTagModeList);
		}
	}

	/**
	 * Each button captures its own index so a click maps straight to a list position.
	 */
	private View.OnClickListener getOnItemClickListener(final int selectId) {
		View.OnClickListener lis = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				radioGroupClicked = true;
				
				onTagCheckChanged(selectId);
				if(VivaApplication.config.devicesNeedRecevierTouchEvent()){
					closeState();
				}
			}
		};
		return lis;
	}

	/**
	 * 选项卡tab切换事件处理逻辑：
	 * 1.如果是已经选中的则做刷新操作
	 * 2.如果是新选中的则做切换操作
	 * @param selectId
	 */
	private void onTagCheckChanged(final int selectId) {
		// Tapping the tab already selected (same id and type) only refreshes the adapter; any
		// other tab is reported and switched to.
		final Subscription model = mTagModeList.get(selectId);
		if (model.getId() == mTagModel.getId()&&model.getType()==mTagModel.getType()) {
			mAdapter.notifyDataSetChanged();
		} else {
			
			// 点击频道切换打点
			PingBackBean pbb = new PingBackBean("011070006", "01107", "01108", "01107");
			PingBackExtra pbe = new PingBackExtra();
			pbe.setMap("e44", model.getName());
			pbe.setMap("e48",model.getId()+"_"+model.getType());
			pbb.setJsonBeanExtra(pbe);
			PingBackUtil.JsonToString(pbb, this);
			
			onItemClickLogic(model, selectId);
		}
	}
	
	/**
	 * 切换到选中的标签页
	 * @param model
	 * @param selectId
	 */
	private void onItemClickLogic(final Subscription model,final int selectId){
		// Moving the pager also fires onPageSelected, which updates the buttons and schedules the
		// page load.
		mViewPager.setCurrentItem(selectId);
		mTagModel = model;
	}

	/**
	 * <p>显示fragment</p>
	 * 用订阅编辑fragment替换当前内容
	 */
	private void showFragment() {
		// Opens the subscription editor over the root layout with the current list, the pinned
		// count and the adapter; it goes on the back stack so Back can close it.
		if (mTagModel != null) {
			VivaApplication.getInstance().tagModel = mTagModel.getName();
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.setCustomAnimations(R.anim.up_to_down_in, R.anim.up_to_down_in, R.anim.up_to_down_out, R.anim.up_to_down_out);
			orderFragment = new NewInterestFragment_mag(101, mAdapter);
			orderFragment.interestNoSwap = noSwapCount;
			Bundle ib = new Bundle();
			ib.putSerializable("intrest_data_key", mTagModeList);
			orderFragment.setArguments(ib);
			ft.replace(R.id.acitivty_homepage_root, orderFragment);
			ft.addToBackStack(null);

			// 切换fragment期间短暂屏蔽加号按钮的点击
			mOpenMoreView.setClickable(false); 
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mOpenMoreView.setClickable(true);
				}
			}, 100);
			
			// State loss is allowed so the editor can open even after state has been saved;
			// isRepead lets the next grid click refresh once.
			ft.commitAllowingStateLoss();
			isRepead = true;
		}
	}

	/**
	 * <p>隐藏fragment</p>
	 * 通知订阅编辑页关闭
	 */
	private void hidenFragment() {
		// Asks the editor to close through its handler and clears orderFragment, which re-enables
		// onResume's reload logic.
		if (orderFragment != null) {
			if (InterestConfig.mHandler != null) {
				InterestConfig.mHandler.sendEmptyMessage(NewInterestFragment_mag.BACK);
			}
		}
		mOpenMoreView.setClickable(true);
		orderFragment = null;
	}
	
	@Override
	protected void onDestroy() {
		// Stops the download and pingback services, commits subscriptions, unregisters the
		// receiver and tells any open editor to exit before the list is released.
		DownloadService.stopService(this);
		PBackService.stop(this);
		Login.commitUserSubWithTask();
		if (pageReceiver != null) {
			unregisterReceiver(pageReceiver);
		}
		
		if (orderFragment != null) {
			orderFragment.exit();
		}
		
		if (mTagModeList != null) {
			mTagModeList.clear();
			mTagModeList = null;
		}
		
		super.onDestroy();
	}

	/**
	 * Edited subscriptions need a full rebuild with reLoad(false); otherwise the existing adapter
	 * is refreshed.
	 */
	@Override
	public void onOrderCloseMagazineClick() {
		hidenFragment();
		if(InterestConfig.isEdited) {
			// 编辑有改变，重新加载
			reLoad(false);
		} else {
			reLoad(true);
		}
		Log.d("", "viva.reader== onOrderCloseClick");
	}

	@Override
	public void onClick(View v) {
		// Handles the avatar header, the plus button and the two retry views.
		switch(v.getId()){
		case R.id.activity_homepage_channel_topbar_user_header_layout:
			TabHome.showOrHideSlidingLayout();
			PingBackBean pbb = new PingBackBean("011550004", "", "01155", "");
			PingBackUtil.JsonToString(pbb, this);
			break;
		case R.id.activity_homepage_maincontains_openorder_button:
			//打开+号页面Oder
			showFragment();
			if (mAdapter != null) {
				Fragment fragment = mAdapter.getCacheObject(currTagIndex);
				if (fragment instanceof ChannelFragment) {
					ChannelFragment channelFragment = (ChannelFragment) fragment;
					channelFragment.stopVideo();
				}
			}

			// 用户点击加号打点
			PingBackBean pbbo = new PingBackBean("011070005", "01107", "01107", "01108");
			PingBackUtil.JsonToString(pbbo, this);
			break;
		case R.id.discover_net_error_image:
		case R.id.discover_net_error_flush_text:
			// Retry restarts the login task and spinner only when online; offline it just shows a
			// toast.
			if(NetworkUtil.isNetConnected(this)){
				AppUtil.startTask(new LoginTask(this),new String[] {"",getDatabasePath("VMAGDATABASE").getPath()});
				netFailedLayout.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				progressBar.startSpinning();
				loadInfoTv.setVisibility(View.VISIBLE);
				loadInfoTv.setText(R.string.homepage_loading);
			}else {
				Toast.makeText(this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		
	}

	/**
	 * 订阅页条目点击后刷新标签栏并提交订阅缓存
	 */
	@Override
	public void onGridItemMagazineClick(final Subscription item, final int postion) {
		// Clicks within 800 ms of the last accepted one are ignored; the subscription cache is
		// committed off the main thread.
		if (!isFastDoubleClick()) {
			mOpenMoreView.setClickable(true);
			android.util.Log.d(TAG, "onGridItemClick");
			hidenFragment();
			
			if(isRepead == true){
				refreshFromInterest(item, postion);
				isRepead = false;
			}
			
			new Thread() {
				@Override
				public void run() {
					Login.commitUserSubCache(InterestPageFragmentActivity.this);
				}
			}.start();
		}
	}
	
	private long lastClickTime;

	/**
	 * Only accepted clicks update lastClickTime: accepted at t=1000, a click at 1500 (gap 500) is
	 * rejected, one at 2000 (gap 1000) is accepted; a gap of 0 or less is also accepted.
	 */
	private boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 800) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 重新加载并切换到指定标签
	 * @param item
	 * @param postion
	 */
	private void refreshFromInterest(final Subscription item, final int postion) {
		// Rebuilds tabs, then targets the clicked position only if a button exists there.
		if (InterestConfig.isEdited) {
			reLoad(false);
		} else {
			reLoad(true);
		}
			int selectId = postion;
			RadioButton button = (RadioButton) mRadioGroup.getChildAt(selectId);
			if (button != null) {
				selectTab(selectId);
				// The 80 ms delay lets the rebuilt adapter settle before the pager moves to the
				// clicked tag.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						onItemClickLogic(item, postion);
					}
				}, 80);
				// Message 4 carries the tag name, id and type to the pingback handler thread.
				Message msg = Message.obtain();
				msg.what = 4;
				msg.obj = item.getName();
				msg.arg1 = item.getId();
				msg.arg2 = item.getType();
				PingBackConfig.mPingBackHandler.sendMessage(msg);
			
		}
	}
	
	private void selectTab(final int tab_postion) {
		/**
		 * 循环判断Tab 的布局位置时，先将所有的选项选中的状态取消
		 */
		mRadioGroup.clearCheck();
		
		// Scrolls so the chosen tab is centred: with width 100, left 500 and screen width 720 the
		// offset is 50 + 500 - 360 = 190.
		final int childCount = mRadioGroup.getChildCount();
		for (int i = 0; i<childCount;i++) {
			View checkView = mRadioGroup.getChildAt(tab_postion);
			int width = checkView.getMeasuredWidth();
			int left = checkView.getLeft();
			int centerOffset = width/2 + left - VivaApplication.config.getWidth()/2;
			mMenuScroll.smoothScrollTo(centerOffset, 0);
		}
		
		// Only the chosen button keeps the selected state, since clearCheck above removed the
		// checked state from all of them.
		for (int j = 0; j<mRadioGroup.getChildCount();j++) {
			View checkView = mRadioGroup.getChildAt(j);
			boolean ischeck ;
			if (j == tab_postion ) {
				ischeck = true;
			}else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
	}

	/**
	 * Back closes the sliding layout if shown, pops the back stack if it has entries, and
	 * otherwise asks TabHome for the press-twice exit unless an "update" fragment is present.
	 */
	private void backPressLogic(){
		if (TabHome.isShowingWithSlidingLayout()) {
			InterfaceFactory.meReflushInterface.getEvent().reflushMe(1002);
		} else {
			FragmentManager fm = getSupportFragmentManager();
			if (fm.getBackStackEntryCount() == 0) {
				if (fm.findFragmentByTag("update") != null) {
					return;
				}
				TabHome.tabHomeInstance.exitBy2Click(this, "01107");
			} else {
				SharedPreferencesUtil.setHasShowChangeTheme(this);
				SharedPreferencesUtil.setCurrVersionIsFirstOpen(this);
				fm.popBackStack();
			}
		}
	}

	/**
	 * Starts this activity and then calls finish on the given context, which must be an Activity.
	 */
	public static void invoke(Context context, boolean isNew,String toView) {
		startHome(context, isNew,toView);
		((Activity) context).finish();
	}
	/**
	 * Always sets both extras, which onCreate relies on when reading PARAM_TOVIEW.
	 */
	private static void startHome(Context context, boolean isNew,String toView) {
		Intent intent = new Intent();
		intent.setClass(context, InterestPageFragmentActivity.class);
		intent.putExtra("is4Xuser", isNew);
		intent.putExtra(PARAM_TOVIEW, toView);
		context.startActivity(intent);
	}
	/**
	 * 从ODP进入首页
	 * @param context
	 */
	public static void invokeFromOdp(Context context) {
		TabHome.invokeFromOdp(context);
	}
	
	/**
	 * Request 100 with result 10001 sets the returned clickItem as the current tag, so the
	 * following reLoad selects it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 100 && 10001 == resultCode) {
			Bundle b = data.getExtras();
			if(b != null) {
				Subscription sub = (Subscription) b.get("clickItem");
				if(sub != null) {
					mTagModel = sub;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * With an empty body, calls to finish() on this activity leave it running.
	 */
	@Override
	public void finish() {
	}

	/**
	 * The outer post lets already queued work run first; the 100 ms delay gives the adapter time
	 * to create the page, and checkFirstLoad does nothing if it is still not cached.
	 */
	private void postCheckFirstLoad(final int tagId,final int index) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						checkFirstLoad(tagId,index);
					}
				}, 100) ;
			}
		});
	}
	
	/**
	 * Creates pages from mTagModeList and keeps weak references to them by position so the
	 * activity can reach the live page.
	 */
	class ViewPagerAdapter extends MyFragmentStatePagerAdapter {
		/**
		 * Weak references let cached pages be collected; lookups then return null.
		 */
		private HashMap<Integer, WeakReference<Fragment>> mFragmentCacheMap = new HashMap<Integer, WeakReference<Fragment>>();
		FragmentManager fm;
		
		/**
		 * Number of remaining getItemPosition calls that answer POSITION_NONE; 0 means pages are
		 * kept.
		 */
		private int mOldCount ;
		private Fragment mCurrentView;
		
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm=fm;
			mOldCount=0;
		}

		/**
		 * Positions past the list end fall back to 0; types 8 and 2 get a BrandFragment, others a
		 * ChannelFragment, and both are told not to load until checkFirstLoad runs.
		 */
		@Override
		public Fragment getItem(int position) {
			if (position >= mTagModeList.size())
				position = 0;

			Subscription sub = mTagModeList.get(position);

			Fragment f;
			
			if(sub.getType() != 8 && sub.getType() != 2){
				f = new ChannelFragment();
				Bundle b = new Bundle();
				b.putSerializable("subscription", sub);
				b.putSerializable("isLoadData",false);
				f.setArguments(b);
			}else {
				f = new BrandFragment();
				Bundle b = new Bundle();
				b.putSerializable("subscription_key", sub);
				b.putSerializable("isLoadData",false);
				f.setArguments(b);
			}

				mFragmentCacheMap.put(position, new WeakReference<Fragment>(f));
			return f;
		}

		/**
		 * Returns null when the position was never created or its fragment has been collected.
		 */
		public Fragment getCacheObject(int index) {
			WeakReference<Fragment> mObj = mFragmentCacheMap.get(index);
			return mObj == null ? null : mObj.get();
		}

		/**
		 * 清除缓存objec
		 */
		public void clearCacheObj() {
			mFragmentCacheMap.clear();
		}

		@Override
		public int getCount() {
			return mTagModeList.size();
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			super.restoreState(state, loader);
		}
		/**
		 * Returning null saves no page state.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			fm.beginTransaction().detach(getItem(position));
		}


		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			mCurrentView = (Fragment) object;
		}

		/**
		 * After resetOldCount the next five calls return POSITION_NONE so notifyDataSetChanged
		 * recreates those pages; later calls keep pages in place.
		 */
		@Override
		public int getItemPosition(Object object) {
			int result = POSITION_NONE;
			if(mOldCount > 0){
				mOldCount --;
				result = POSITION_NONE;
			}else{
				result = POSITION_UNCHANGED;
			}
			return result;
		}
		public Fragment getPrimaryItem(){
			return mCurrentView;
		}
		/**
		 * Five matches the number of pages that must be recreated after autoAddCity changes the
		 * list.
		 */
		public void resetOldCount(){
			mOldCount = 5;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Keeps currTagIndex, the checked button, mTagModel and the strip scroll in step with the
	 * pager, then schedules the page's load check.
	 */
	@Override
	public void onPageSelected(int position) {
		currTagIndex = position;
		// Works by position because initRadioGroup gave each button its list index as id.
		mRadioGroup.check(position);
		mTagModel = mTagModeList.get(position);
		RadioButton button = (RadioButton) mRadioGroup.getChildAt(position);
		if (button != null) {
			selectTab(position);
			postCheckFirstLoad(mTagModel.getId(), position);
			
			if(isFirstStartDiscover == false){
				onPageChanged();
			}
		}
	}

	/**
	 * Loads the cached page at index when its tag is unseen, marked true, or the page reports no
	 * data, then marks the tag as loaded; a missing page leaves the map unchanged.
	 */
	private void checkFirstLoad(int tagId,int index){
		if (mAdapter!=null) {
			Fragment mFragment = mAdapter.getCacheObject(index);
			if(mFragment!=null){
				//当页面选定后 改变 默认值false
				Boolean isFirst =firstLoadMap.get(tagId); 
				if (isFirst == null) {
					isFirst = true;
				}
				boolean isHasData;
				if (mFragment instanceof ChannelFragment) {
					if (((ChannelFragment) mFragment).isHasData(index)) {
						isHasData = true;
					} else {
						isHasData = false;
					}
				} else {
					isHasData = ((BrandFragment) mFragment).isHasData();
				}
				// A page that already loaded once but lost its data still reloads, because
				// isHasData is false.
				if ( isFirst ||!isHasData) {
					if (mFragment instanceof ChannelFragment) {
						((ChannelFragment) mFragment).init();
					} else {
						((BrandFragment) mFragment).loadData();
					}
				}
				firstLoadMap.put(tagId, false);
			}
		}
	}
	
	/**
	 * Compares by identity with the cached page at currTagIndex.
	 */
	public boolean isCurrPageFragment(Fragment fg){
		return fg==mAdapter.getCacheObject(currTagIndex);
	}

	/**
	 * Every key-up is consumed; Back is offered to the editor first and falls through to
	 * backPressLogic only when the editor does not handle it.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (orderFragment != null) {
				if (!orderFragment.onKeyDown(keyCode, event)) {
					return true;
				} else {
					orderFragment.onKeyDown(keyCode, event);
					orderFragment = null;
					backPressLogic();
				}
			} else {
				backPressLogic();
			}

		}
		return true;
	}

	public Subscription getTagModel(){
		return mTagModel;
	}

	/**
	 * 页面切换时的动作
	 * @return
	 */
	public boolean onPageChanged(){
			
		// Notifies every cached ChannelFragment that the selected tag changed; collected or brand
		// pages are skipped.
		int size = mTagModeList.size();
		for (int i = 0; i < size; i++) {
			Fragment f = mAdapter.getCacheObject(i);
			if (f instanceof ChannelFragment) {
				ChannelFragment cf = (ChannelFragment) f;
				cf.onParentTagChanged();
			}
		}
		return true;
	}

	
	/**
	 * Formats today's day of month, for example "07", for comparison in cleanCache.
	 */
	@SuppressLint("SimpleDateFormat")
	private void getDate(){
			SimpleDateFormat sdf=new SimpleDateFormat("dd");
			String date=sdf.format(new Date());
			cleanCache(date);
	}
	
	/**
	 * 日期变化后清除本地临时缓存
	 */
	private void cleanCache(String date){
		// Stored value defaults to the string "null", so the first run always differs, saves
		// today's day and clears the temp folder; for example stored "06" and today "07" triggers
		// deletion.
		SharedPreferences preferences=getSharedPreferences(BACKGROUND_STATE,Context.MODE_PRIVATE);
		String state=preferences.getString("date", "null");
		if(state!=null){
			if(!date.equals(state)){
				try {

					SharedPreferences preference=getSharedPreferences(BACKGROUND_STATE,Context.MODE_PRIVATE);
					SharedPreferences.Editor editor=preference.edit();
					editor.putString("date", date);
					editor.commit();
					File file=new File(Environment.getExternalStorageDirectory().toString()+"/jcwb/temp/");
					if(file.exists()){
						deleteFile(file);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}


	}
	/**
	 * 删除文件夹下所有的文件
	 * @param file
	 */
	private void deleteFile(File file){
		// Deletes depth-first: children are removed before their directory.
		if(file.exists()){
			if(file.isFile()){
				file.delete();
			}else if(file.isDirectory()){
				File files[]=file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}


	/**
	 * 根据ID来确定页面切换位置
	 * @param subId
	 */
	private void changePageById(int subId) {
		// 未订阅时打开对应的兴趣页
		boolean hasOrder = false;
		// Matches by id only; if found the pager moves there, otherwise the interest page for that
		// id opens in InterestActivity.
		if (mTagModeList != null && mTagModeList.size() > 0) {
			for (int i = 0; i < mTagModeList.size(); i++) {
				if (mTagModeList.get(i).getId() == subId) {
					if (mViewPager != null) {
						mViewPager.setCurrentItem(i);
						hasOrder = true;
					}
					break;
				}
			}
		}
		if (!hasOrder) {
			InterestActivity.invoke(this,
					subId,
					1,
					VivaApplication.getUser(InterestPageFragmentActivity.this).getUid(),
					1,"");
		}
	}

	/**
	 * 页面切换广播接收器
	 */
	class PageChageReceiver extends BroadcastReceiver{

		/**
		 * PAGE_CHANGE_ACTION needs an id extra; -999 marks it missing and the jump is skipped.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(PAGE_CHANGE_ACTION)){
				// 当接收到通知时，切换到相应的页面
				int subId = intent.getIntExtra("id", -999);
				if(intent != null && subId != -999){
					changePageById(subId);
				}
			} else if (intent.getAction().equals("update_launcher_action")) {
				// A successful login reloads tabs with the existing adapter.
				if (intent.getBooleanExtra("isSuccess", false)) {
					if (netFailedLayout != null)
						netFailedLayout.setVisibility(View.GONE);
					reLoad(true);
				} else {
					// After a failed login attempt the spinner stops, and the retry view appears
					// only if there are still no tags.
					if(LoginTask.loginCount >= 1){
						if (progressBar != null) {
							progressBar.stopSpinning();
							progressBar.setVisibility(View.GONE);
							loadInfoTv.setVisibility(View.GONE);
							if (netFailedLayout != null) {
								if (mTagModeList == null || mTagModeList.size() == 0) {
									netFailedLayout.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}
			} else if (intent.getAction().equals("viva.reader.three_view_header_broadcast_final")) {
				boolean isNeedShow = intent.getBooleanExtra("isNeedShowThreeViewRedPoint", false);
				if (isNeedShow) {
					user_red.setVisibility(View.VISIBLE);
				} else {
					user_red.setVisibility(View.GONE);
				}
				
			}else if (intent.getAction().equals("user_header_is_changed")) {
				isShareLogin = true;
				VivaApplication.config.loadHeadIcon(InterestPageFragmentActivity.this,user_header);
			}
		}
	}
	
	public void setIsRepead(boolean isTrue){
		this.isRepead = isTrue;
	}

	/**
	 * In edit mode removes, replaces or inserts the city subscription in both the tab list and the
	 * server list and broadcasts city_add_in_syn; then saves, rebuilds the buttons, reloads and
	 * forces pages to be recreated.
	 */
	public void autoAddCity(final int pos, Subscription sub,boolean isAdd,Subscription mCityScription) {
		VivaLog.d(CommonUtils.class.getName(), "autoAddCity(). isAdd: " + isAdd + " isEdited is: "+InterestConfig.isEdited);
		VivaLog.d(CommonUtils.class.getName(), "autoAddCity(). old city: " + mCityScription);
		VivaLog.d(CommonUtils.class.getName(), "autoAddCity(). sub city: " + sub);
		// 编辑状态下同步本地和服务端订阅列表
		if(InterestConfig.isEdited) {
			ArrayList<Subscription> tagList = mTagModeList;
			ArrayList<Subscription> serverInfo = VivaApplication.getUser(this).getmSubScription();
			Intent synIntent = new Intent("city_add_in_syn");
			// Removal sends city_flag 0 with the old city; addition sends city_flag 1 with the new
			// one.
			if(!isAdd) {
				//删除city
					if (mCityScription != null) {
						for(int jj = 0;jj<serverInfo.size();jj++) {
							Subscription servSub = serverInfo.get(jj);
							if(servSub.getId() == mCityScription.getId()) {
								serverInfo.remove(jj);
								synIntent.putExtra("city_flag", 0);
								synIntent.putExtra("city_sub_scription",mCityScription);
							}
						}
					}
			} else {
					// add city
						synIntent.putExtra("city_flag", 1);
						synIntent.putExtra("city_sub_scription", sub);
						// An existing city is replaced in place in both lists so tab positions do
						// not change.
						if(mCityScription != null) {
							for(int i=0;i<tagList.size();i++) {
								Subscription scription = tagList.get(i);
								if(scription.getId() == mCityScription.getId()) {
									VivaLog.d(TAG,"replace position in list:  " + i);
									tagList.set(i, sub);
									break;
								}
							}
							for(int jj = 0;jj<serverInfo.size();jj++) {
								Subscription servSub = serverInfo.get(jj);
								if(servSub.getId() == mCityScription.getId()) {
									serverInfo.set(jj, sub);
								}
							}
						} else {
							// A position past the end appends: with pos 3 and a 2-item list the
							// city goes last; the server list gets an insert only if it is longer
							// than pos.
							if(tagList.size()<= pos) {
								VivaLog.d(TAG,"add tail of list:  " + pos);
								tagList.add(sub); 
								serverInfo.add(sub);
							}else {
								VivaLog.d(TAG,"add position in list:  " + pos);
								tagList.add(pos,sub);
								if(serverInfo.size() > pos)
									serverInfo.add(pos, sub);
							}
						}
			}
			sendBroadcast(synIntent);
		} 
		// Saved keys and buttons are refreshed whether or not edit mode applied.
		int uid = VivaApplication.getUser(this).getUid();
		SharedPreferencesUtil.saveInterestListKey(VivaApplication.getAppContext(), uid, mTagModeList);
		initRadioGroup(mTagModeList);
		mRadioGroup.check(currTagIndex);
		View v = mRadioGroup.getChildAt(currTagIndex);
		v.setSelected(true);
		reLoad(true);
		// resetOldCount before notifyDataSetChanged makes the next five pages rebuild with the
		// changed list.
		if(mAdapter!=null){
		mAdapter.resetOldCount();
		mAdapter.notifyDataSetChanged();
		}
		CommonUtils.getCommonInstance().checkProfile();
	}

	/**
	 * 刷新标签栏并重新加载当前内容
	 */
	public void resetFragmentContent() {
		// Rebuilds the buttons, reselects currTagIndex and its tag, then reloads reusing the
		// adapter.
		initRadioGroup(mTagModeList);
		mRadioGroup.check(currTagIndex);
		View checkView = mRadioGroup.getChildAt(currTagIndex);
		checkView.setSelected(true);
		selectTagObject(currTagIndex);
		reLoad(true);
	}
	
}
