package viva.reader.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import viva.jcwb.R;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.TabHome;
import viva.reader.activity.VPlayerActivity;
import viva.reader.app.InterestConfig;
import viva.reader.app.PingBackConfig;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.download.DownloadService;
import viva.reader.fragment.GuideFragment;
import viva.reader.fragment.MagRemitFragment;
import viva.reader.fragment.NewInterestFragment_mag;
import viva.reader.interface_viva.InterfaceFactory;
import viva.reader.interface_viva.SubOrUnsubInterface;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.me.sub.SubDataNew;
import viva.reader.meta.me.sub.SubNew;
import viva.reader.meta.me.sub.Sub_Model;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackExtra;
import viva.reader.pingback.PingBackUtil;
import viva.reader.service.PBackService;
import viva.reader.util.CommonUtils;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.MyFragmentStatePagerAdapter;

public class MagazineActivity extends BaseFragmentActivity implements View.OnClickListener,
		NewInterestFragment_mag.OnGridItemMagazineClickListener, ViewPager.OnPageChangeListener {

	public static final String TAG = MagazineActivity.class.getName();
	public static final String PARAM_TOVIEW = "toview";
	public static final String VALUE_TOVIEW_CHANGDU = "toview_changdu";
	
	private ViewPagerAdapter mAdapter;
	private ViewPager mViewPager;
	private HorizontalScrollView mMenuScroll;
	private RadioGroup mRadioGroup;
	private View mOpenMoreView;
	private RelativeLayout mLayout;
	private ImageView redmine;

	// 视窗宽度
	private int screenWidth;
	/**
	 * 栏目数据
	 */
	ArrayList<Subscription> mTagModeList;
	/** 选择当前项 */
	private Subscription mTagModel;
	private NewInterestFragment_mag orderFragment;

	private boolean isNewUser;

	private boolean isFirstStartDiscover;

	private long lastClickTime;

	private boolean isRepead = true;
	int lastX, lastY;

	private HashMap<Integer, Boolean> firstLoadMap = new HashMap<Integer, Boolean>();

	private Handler mHandler = new Handler();

	private int lastuid = -1;
	private boolean isTrue = true;

	private float x1 = 0;
	private float y1 = 0;

	private ImageView user_header;
	private ImageView user_red;

	public static boolean isChangeLogin = false;
	class RedPointBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("viva.reader.three_view_header_broadcast_final")){
				boolean isNeedShow = intent.getBooleanExtra("isNeedShowThreeViewRedPoint", false);
				if(isNeedShow){
					user_red.setVisibility(View.VISIBLE);
				}else{
					user_red.setVisibility(View.GONE);
				}
			}else if(intent.getAction().equals("user_header_is_changed")){
				isShareLogin = true;
				VivaApplication.config.loadHeadIcon(MagazineActivity.this, user_header);
			}
			
		}
		
	}

	private BroadcastReceiver receiver;

	public int noSwapCount = 1;

	private boolean isShareLogin = false;
	

	public static boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences mSharedPreferences = getSharedPreferences("viva_setting.xml", MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean("firststartdiscover", false);
		editor.commit();
		VivaApplication.isFromMagazine=true;
		firstLoadMap.clear();
		setContentView(R.layout.activity_magazine);
		mTagModel = VivaApplication.getInstance().mTagModel;
		screenWidth = VivaApplication.config.getWidth();
		initView(); // 初始化视图

		isNewUser = getIntent().getBooleanExtra("is4Xuser", false);

		if (VivaApplication.isFromSettingFragment == false) {
			PingBackBean pbb = new PingBackBean("00010001", "", pageID, "");
			PingBackExtra pbe = new PingBackExtra();
			pbb.setJsonBeanExtra(pbe);
			PingBackUtil.JsonToString(pbb, this);
		}
		registerBroadcast();

	}//end onCreate()

	/**
	 * 注册广播
	 */
	private void registerBroadcast() {
		RedPointBroadCast redRegister = new RedPointBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("viva.reader.three_view_header_broadcast_final");
		intentFilter.addAction("user_header_is_changed");

		registerReceiver(redRegister, intentFilter);

	}

	private int historyTagIndex;

	public void skipRightPage() {

		if (VivaApplication.config.toWhereIndexTag != -1) {

			if (mViewPager.getCurrentItem() != 1 && VivaApplication.config.toWhereIndexTag == 1) {

				mViewPager.setCurrentItem(1);
				mRadioGroup.clearCheck();
				RadioButton b = (RadioButton) mRadioGroup.getChildAt(1);
				b.setChecked(true);
				VivaApplication.config.toWhereIndexTag = -1;

			} else if (mViewPager.getCurrentItem() != 0 && VivaApplication.config.toWhereIndexTag == 0) {

				mViewPager.setCurrentItem(0);
				mRadioGroup.clearCheck();
				RadioButton b = (RadioButton) mRadioGroup.getChildAt(0);
				b.setChecked(true);
				VivaApplication.config.toWhereIndexTag = -1;

			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		InterfaceFactory.subInterface.setSubEvent(new SubOrUnsubInterface.SubOrUnsub() {
			
			@Override
			public void subOrUnsubEvent(int where) {
				if (where == 2) {
					reLoad(true);
					
					mAdapter.resetOldCount();
					mAdapter.notifyDataSetChanged();

				}
				
			}
		});
		if (orderFragment != null)
			return;
		TabHome.show();
		VivaApplication.isFromMagazine = true;
		VPlayerActivity.PUSH_SOURCE = "-1";
		ArticleActivity.PUSH_SOURCE = "-1";

			if (VivaApplication.lastLeaveTime > 0) {// 离开时间大于0
				if ((System.currentTimeMillis() - VivaApplication.lastLeaveTime) > 1000 * 60 * 30){
					firstLoadMap.clear(); // 离开超过30分钟
				}
				

			}

			int uid = VivaApplication.getUser(this).getUid();

			//切换账户uid编号的改变
			if (uid != lastuid) {
				if(!isShareLogin){
					VivaApplication.config.loadHeadIcon(this, user_header);
					isShareLogin = false;
				}
				isChangeLogin = true;
				new Thread(new Runnable() {

					@Override
					public void run() {
						requestMeSubNumAndSave(
								MagazineActivity.this,
								DAOFactory
										.getUserDAO()
										.getUser(
												Login.getLoginId(MagazineActivity.this))
										.getId());
					}
				}).start();
				// 重新登录和切换帐号时清除缓存
				if (VivaApplication.mData != null && VivaApplication.mData.size() > 0) 
					VivaApplication.mData.clear();

				reLoad(false); // 如果用户变化就重新加载tag
			} else {

				reLoad(true);
			}

			
			
			lastuid = uid;
			Log.d("", "viva.reader== onresume");
			VivaApplication.lastLeaveTime = 0;

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					skipRightPage();
				}
			}, 00);

	}

	private void initView() {
		redmine = (ImageView) findViewById(R.id.magazine_redmine);
		mOpenMoreView = findViewById(R.id.activity_magazine_maincontains_openorder_button);
		mOpenMoreView.setOnClickListener(this);
		mLayout = (RelativeLayout) findViewById(R.id.rl_magazine_body);
		mMenuScroll = (HorizontalScrollView) findViewById(R.id.activity_magazine_scroller);
		mRadioGroup = (RadioGroup) findViewById(R.id.activity_magazine_maincotains_secondary_categroy);
		findViewById(R.id.activity_mag_channel_topbar_user_header_layout).setOnClickListener(this);
		user_header = (ImageView) this.findViewById(R.id.activity_homepage_channel_topbar_user_header_layout_userImg);
		if (VivaApplication.config.devicesNeedRecevierTouchEvent()) {
			//设置滑动打开抽屉
			Log.d("viva_info", "是Sony设备");
			findViewById(R.id.activity_mag_channel_topbar_user_header_layout).setOnTouchListener(
					new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
					        switch (event.getAction()) {  
					        case MotionEvent.ACTION_DOWN:  
					           x1 = event.getX();
					           y1 = event.getY();
					           break;  
					        case MotionEvent.ACTION_UP: 
					        	float x2 = event.getX();  
						        float y2 = event.getY(); 
						        float offsetX = Math.abs(x1-x2);
						        float offsetY = Math.abs(y1-y2);
					           
					           if(x1 > 140 || offsetX > 20 || offsetY > 20){
					        	   x1 = 0; y1 = 0; break;  
					           }
					           if(radioGroupClicked){
					        	   radioGroupClicked = false;
					        	   break;  
					           }
					           TabHome.showOrHideSlidingLayout();
								PingBackBean pbb = new PingBackBean("01155000"+4,"","01155","");
								PingBackUtil.JsonToString(pbb, MagazineActivity.this);
					        	x1 = y1 = 0;
					        	break;  
					         default:    
					         }
					        
						
					    	return true;
						}
					});
		}else{
			///设置原始点击打开抽屉       正常设备
			Log.d("viva_info", "不是Sony设备");
			findViewById(R.id.activity_mag_channel_topbar_user_header_layout).setOnClickListener(this);
		}
		user_red = (ImageView) this
				.findViewById(R.id.activity_homepage_channel_topbar_user_header_layout_have_new_message);
		if(VivaApplication.config.mathMeTabRedPointNeedShow()){
			user_red.setVisibility(View.VISIBLE);
		}else{
			user_red.setVisibility(View.GONE);
		}
		mViewPager = (ViewPager) findViewById(R.id.activity_magazine_container);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setOffscreenPageLimit(1);
		mTagModeList = new ArrayList<Subscription>();
		
	}

	private int checkTagButton() {
		int checkIndex = 0;
		for (int i = 0; i < mTagModeList.size(); i++) {
			if (mTagModel.getId() == mTagModeList.get(i).getId()
					&& mTagModel.getType() == mTagModeList.get(i).getType()) {
				checkIndex = i;
				break;

			}
		}

		mViewPager.setCurrentItem(checkIndex);

		mRadioGroup.clearCheck();
		((RadioButton) mRadioGroup.getChildAt(checkIndex)).setChecked(true);

		return checkIndex;

	}

	private void reLoad(boolean fromLis) {

		viewSetClickable(true);

		ArrayList<Subscription> temp = new ArrayList<Subscription>();
		int uid = VivaApplication.getUser(this).getUid();
		ArrayList<Subscription> serverInfo = VivaApplication.getUser(this).getmSubScription();


		Subscription s = new Subscription(uid);
		Subscription mag = new Subscription(uid, "杂志汇");
		temp.add(0, s);
		temp.add(1, mag);

		boolean hasInterestInfo = SharedPreferencesUtil.hasMagInfo(this,uid);
		
		if (hasInterestInfo == false) {
			ArrayList<String> listKeyByUid = SharedPreferencesUtil.getMagListKeyByUid(this, uid); // 先获取本地存储获取保存

			ArrayList<Subscription> newList = VivaApplication.updateCustomSubscriptions(listKeyByUid, serverInfo);

			dataHandle(uid, temp, newList);
			Log.i(TAG, "从本地文件中取数据...");

		} else {
			if (serverInfo != null) {
				for (Subscription sub : serverInfo) {
					if (sub.getType() == 2) {
						temp.add(sub);
					}
				}
				mTagModeList = temp;
			}

			Log.i(TAG, "从server中取数据...");
		}

		if (mTagModeList != null && mTagModeList.size() > 0) {
			historyTagIndex = findSelTagIndexByObj();
			mTagModel = selectTagObject(historyTagIndex);
			initRadioGroup(mTagModeList);
			if (fromLis && historyTagIndex != -1) {
				if(mAdapter == null){
					mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
					mViewPager.removeAllViews();
					mViewPager.setAdapter(mAdapter);
				}
				
			} else {
				mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
				mViewPager.setAdapter(mAdapter);
			}
			mAdapter.notifyDataSetChanged();

			final int tagIndex = checkTagButton();
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					selectTab(tagIndex);
				}
			});

			postCheckFirstLoad(mTagModel.getId(), tagIndex);

			mLayout.measure(0, 0);
			mLayout.layout(0, 0, mLayout.getMeasuredWidth(), mLayout.getMeasuredHeight());


			if (isLogin()) {
				int user_type = DAOFactory.getUserDAO().getUser(Login.getLoginId(this)).getUser_type();
			} else {
				VivaApplication.config.isNightMode();
			}
		}

	}

	private void dataHandle(int uid, ArrayList<Subscription> temp, ArrayList<Subscription> customSubscriptions) {

		Log.d("pingback--saveInterest", "dataHandle");
		for (Subscription sub : customSubscriptions) {
			if (sub.getType() == 2) {
				temp.add(sub);
			}
		}
		mTagModeList = temp;
		SharedPreferencesUtil.saveMagListKey(this,uid,mTagModeList);
		

	}

	private Subscription selectTagObject(int tagIndex) {
		if (isNewUser) {// 兼容4x版本的新用户在此处默认选择热点
			if (!SharedPreferencesUtil.isSetNewUserCheckedIndex(this)) {
				boolean has = false;
				for (int i = 0; i < mTagModeList.size(); i++) {
					if (mTagModeList.get(i).getId() == -2) {
						mTagModel = mTagModeList.get(i);// 设置模式为热点
						has = true;
						break;
					}
				}
				if (!has) {
					if (tagIndex < 0)
						mTagModel = mTagModeList.get(0);
					else
						mTagModel = mTagModeList.get(tagIndex);
				}

				SharedPreferencesUtil.setNewUserCheckedIndex(this);
			} else {
				if (tagIndex < 0)
					mTagModel = mTagModeList.get(0);
				else
					mTagModel = mTagModeList.get(tagIndex);
			}

		} else {
			if (tagIndex < 0)
				mTagModel = mTagModeList.get(0);
			else
				mTagModel = mTagModeList.get(tagIndex);

		}
		return mTagModel;
	}

	private int findSelTagIndexByObj() {
		int curTagIndex = -1;
		// 当前进来的源频道索引
		if (mTagModel != null) {
			for (int i = 0; i < mTagModeList.size(); i++) {
				if (mTagModel.getId() == mTagModeList.get(i).getId()
						&& mTagModel.getType() == mTagModeList.get(i).getType()) {
					curTagIndex = i;
					break;
				}
			}
		}
		return curTagIndex;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			mTagModel = (Subscription) savedInstanceState.getSerializable("saveSub");
			VivaApplication.getInstance().mTagModel = mTagModel;
		}
		Log.d("", "onRestoreInstanceState==" + (mTagModel == null));

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		GuideFragment gf = (GuideFragment) getSupportFragmentManager().findFragmentByTag(GuideFragment.TAG);
		if (gf != null && gf.isResumed()) {
			getSupportFragmentManager().popBackStack();
		}
		outState.putSerializable("saveSub", mTagModel);
		outState.putBoolean("forceload", true);
		VivaApplication.getInstance().mTagModel = mTagModel;
		super.onSaveInstanceState(outState);

	}

	private void initRadioGroup(ArrayList<Subscription> list) {
		if (list != null) {
			mRadioGroup.removeAllViews();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				RadioButton radion = (RadioButton) LayoutInflater.from(this).inflate(
						R.layout.homepage_radio_button, mRadioGroup, false);
				Subscription item = list.get(i);
				if (item != null) {
					radion.setId(i);
					radion.setText(item.getName());
					radion.setTag(item);
					radion.setOnClickListener(getOnItemClickListener(i));
					mRadioGroup.addView(radion);
				}
			}
		}
	}

	public void replaceChannel(Subscription item) {

		if (mTagModeList != null) {
			// 将频道加入到显示列表里面
			if (item.getType() == -1) {
				mTagModeList.add(0, item);
			} else {
				mTagModeList.add(item);
			}
			initRadioGroup(mTagModeList);
		}
	}

	@Override
	public void finish() {

		
		PBackService.stop(this);

		Login.commitUserSubWithTask(); // 把保存的订阅数据发送到服务端

		if (receiver != null) {
			unregisterReceiver(receiver);
		}

		super.finish();
	}

	private View.OnClickListener getOnItemClickListener(final int selectId) {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radioGroupClicked = true;
				isTrue = false;
				onTagCheckChanged(selectId);
				if (VivaApplication.config.devicesNeedRecevierTouchEvent()) {
					closeState();
				}
			}
		};
		return listener;
	}

	private void onTagCheckChanged(int selectId) {
		Subscription model = mTagModeList.get(selectId);
		if (model.getId() == mTagModel.getId() && model.getType() == mTagModel.getType()) {
			mAdapter.notifyDataSetChanged();
			return;
		} else {

			PingBackBean pbb = new PingBackBean("011530005", "", "01153",
					"01153");
			PingBackExtra pbe = new PingBackExtra();
			pbe.setMap("e44", model.getName());
			pbe.setMap("e48", String.valueOf(model.getId()));
			pbb.setJsonBeanExtra(pbe);
			PingBackUtil.JsonToString(pbb, this);

			onItemClickLogic(model, selectId);

		}
	}

	private void onItemClickLogic(Subscription model, int selectid) {

		mViewPager.setCurrentItem(selectid);

		mTagModel = model;

	}

	/**
	 * 显示订阅编辑页面
	 */
	private void showFragment() {
		if (mTagModel != null) {
			// 记录前一个模式
			VivaApplication.getInstance().tagModel = mTagModel.getName();

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.setCustomAnimations(R.anim.up_to_down_in, R.anim.up_to_down_in, R.anim.up_to_down_out,
					R.anim.up_to_down_out);
			orderFragment = new NewInterestFragment_mag(0x66, mAdapter);
			orderFragment.magNoSwap = noSwapCount;

			Bundle ib = new Bundle();
			ib.putSerializable("intrest_data_key", mTagModeList);
			orderFragment.setArguments(ib);

			ft.replace(R.id.rl_magazine_body, orderFragment);
			ft.addToBackStack(null);

			mOpenMoreView.setClickable(false);
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mOpenMoreView.setClickable(true);
				}
			}, 100);
			ft.commitAllowingStateLoss();
			isRepead = true;

		}
	}

	/**
	 * 隐藏订阅编辑页面
	 */
	private void hidenFragment() {
		if (orderFragment != null) {
			InterestConfig.mHandler.sendEmptyMessage(NewInterestFragment_mag.BACK);
		}
		mOpenMoreView.setClickable(true);

		orderFragment = null;

	}

	@Override
	protected void onPause() {
		VivaApplication.isFromMagazine = false;
		super.onPause();

	}

	@Override
	protected void onStop() {
		CommonUtils.getCommonInstance().closeTaskPromptDialog();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		DownloadService.stopService(this);
		if (orderFragment != null) {
			orderFragment.exit();
		}
		isFirst = true;
		super.onDestroy();

	}

	@Override
	public void onOrderCloseMagazineClick() {
		hidenFragment();
		if (InterestConfig.isEdited) {
			reLoad(false); // 点击关闭响应事件重新刷新一遍数据
		} else {
			reLoad(true);
		}
		Log.d("", "viva.reader== onOrderCloseClick");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_magazine_maincontains_openorder_button:
		
			if (redmine.getVisibility() == View.VISIBLE) {
				SharedPreferencesUtil.setMagazineTime(this, System.currentTimeMillis());
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						redmine.setVisibility(View.GONE);
					}
				});
			}

			showFragment();

			PingBackBean pbb = new PingBackBean("011530004", "", "01153",
					"01153");
			PingBackUtil.JsonToString(pbb, this);

			break;
		case R.id.activity_homepage_top:
			Log.i(TAG, "接收到点击事件...................");
			break;
		case R.id.discover_net_error_image:
			reLoad(true);
			break;
		case R.id.discover_net_error_flush_text:
			reLoad(true);
			break;
		case R.id.activity_mag_channel_topbar_user_header_layout:
			TabHome.showOrHideSlidingLayout();
			PingBackBean pbbe = new PingBackBean("011550004","",
					"01155", "");
			PingBackUtil.JsonToString(pbbe, this);
			break;
		default:
			break;
		}

	}

	@Override
	public void onGridItemMagazineClick(final Subscription item, final int postion) {
		if (isFastDoubleClick()) {
			return;
		}
		mOpenMoreView.setClickable(true);
		android.util.Log.d(TAG, "onGridItemClick");
		hidenFragment();
		if (isRepead) {
			refreshFromInterest(item, postion);
			isRepead = false;

		}

	}

	private boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	private void refreshFromInterest(final Subscription item, final int postion) {
		if (InterestConfig.isEdited) {
			reLoad(false);
		} else {
			reLoad(true);
		}

		final int selectId = postion;
		final RadioButton button = (RadioButton) mRadioGroup.getChildAt(selectId);
		if (button != null) {
			selectTab(selectId);

			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					onItemClickLogic(item, postion);
				}
			}, 80);
			Message msg = Message.obtain();
			msg.what = 4;
			msg.obj = item.getName();
			msg.arg1 = item.getId();
			msg.arg2 = item.getType();
			PingBackConfig.mPingBackHandler.sendMessage(msg);
		}

	}

	private void selectTab(int tab_postion) {
		mRadioGroup.clearCheck();

		int childCount = mRadioGroup.getChildCount();

		for (int i = 0; i < childCount; i++) {
			View checkView = mRadioGroup.getChildAt(tab_postion);

			int width = checkView.getMeasuredWidth();

			int left = checkView.getLeft();

			int scrollX = (width / 2 + left) - screenWidth / 2;

			mMenuScroll.smoothScrollTo(scrollX, 0);

		}

		for (int j = 0; j < mRadioGroup.getChildCount(); j++) {
			View checkView = mRadioGroup.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
			} else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
	}

	/**
	 * 复写父类方法捕捉到系统返回键按下事件
	 * */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 捕捉返回按钮
			if (orderFragment != null) {
				if (!orderFragment.onKeyDown(keyCode, event)) {
					return true;
				}
				orderFragment.onKeyDown(keyCode, event);
				orderFragment = null;
			}
			backPressLogic();
		}
		return true;
	}

	private void backPressLogic() {	
		if (TabHome.isShowingWithSlidingLayout()) {
			InterfaceFactory.meReflushInterface.getEvent().reflushMe(1002);
		} else {
			FragmentManager fm = getSupportFragmentManager();
			if (fm.getBackStackEntryCount() == 0) {
				if (fm.findFragmentByTag("update") == null) {
					TabHome.tabHomeInstance.exitBy2Click(this,"01137");
				}
			} else {
				fm.popBackStack();
			}
		}

	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {

		if (requestCode == 100) {
			if (10001 == resultCode) {
				Bundle b = data.getExtras();
				if (b != null) {
					Subscription sub = (Subscription) b.get("clickItem");
					if (sub != null) {
						mTagModel = sub;
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 请求发现值备份保存
	 * 
	 * @param userId
	 */
	private void requestMeSubNumAndSave(final Context context, final int userId) {
		Result<Sub_Model> result = new HttpHelper().getSubModel();
		ArrayList<SubNew> subNewList = new ArrayList<SubNew>();

		if (result != null) {
			Sub_Model subModel = result.getData();
			if (subModel != null) {
				SubDataNew subDataNew = subModel.getSubDataNew();
				if (subDataNew != null) {
					ArrayList<SubNew> listNew = subDataNew.getNewList();
					subNewList.addAll(listNew);
					chckedReadType(subNewList);
					
				}
			}
		}
	
	}

	private ArrayList<SubNew> requestMeSubNum(final Context context, final int userId) {
		Result<Sub_Model> result = new HttpHelper().getSubModel();
		ArrayList<SubNew> subNewList = new ArrayList<SubNew>();

		if (result != null) {
			Sub_Model subModel = result.getData();
			if (subModel != null) {
				SubDataNew subDataNew = subModel.getSubDataNew();
				if (subDataNew != null) {
					ArrayList<SubNew> listNew = subDataNew.getNewList();
					subNewList.addAll(listNew);
				}
			}
		}

		return subNewList;
	}

	/**
	 * 判断数据是否已读
	 * 
	 * @param list
	 */
	private void chckedReadType(ArrayList<SubNew> list) {
		int time = 0;
		for (int i = 0; i < list.size(); i++) {
			SubNew subNew = list.get(i);
			if (SharedPreferencesUtil.getBookmark(this, DAOFactory.getUserDAO()
					.getUser(Login.getLoginId(this)).getId(), subNew.getMagId() + "") > -1) {
				subNew.setReadType(true);
			} else {
				int lastUpdate = subNew.getLastUpdate();
				if (time <= lastUpdate) {
					time = lastUpdate;
				}
				VivaApplication.mapName.put(subNew.getName(), subNew.getName());
			}
		}
		
		long imageTime = SharedPreferencesUtil.getMagazineTime(this);
		if (time > imageTime) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					redmine.setVisibility(View.VISIBLE);
				}
			});

		} else {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					redmine.setVisibility(View.GONE);
				}
			});
		}
	}

	private boolean isLogin() {
		int user_type = DAOFactory.getUserDAO().getUser(Login.getLoginId(this)).getUser_type();
		if (user_type == 2 || user_type == 3 || user_type == 4 || user_type == 5) {
			return true;
		} else
			return false;
	}

	private void postCheckFirstLoad(final int tagId, final int index) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						checkFirstLoad(tagId, index);
					}
				}, 100);

			}
		});
	}

	private void checkFirstLoad(int tagId, int index) {
		if (mAdapter != null) {
			Fragment mFragment = mAdapter.getCacheObject(index);
			if (mFragment != null) {
				Boolean isFirst = firstLoadMap.get(tagId);
				if (isFirst == null) {
					isFirst = true;
				}
				boolean isHasData;
				if (mFragment instanceof ChannelFragment) {
					isHasData = ((ChannelFragment) mFragment).isHasData(index);
				} else if (mFragment instanceof MagRemitFragment) {
					isHasData = ((MagRemitFragment) mFragment).isHasData();
				} else {
					isHasData = ((BrandFragment) mFragment).isHasData();
				}

				if (isFirst || !isHasData) {
					if (mFragment instanceof ChannelFragment) {
						((ChannelFragment) mFragment).init();
					} else if (!(mFragment instanceof MagRemitFragment)) {
						((BrandFragment) mFragment).loadData();
					}
				}

				firstLoadMap.put(tagId, false);
			}
		}
	}



	@Override
	public void onPageScrollStateChanged(int arg0) {
		

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		isTrue = true;
		
	}
	
	@Override
	public void onPageSelected(final int position) {
		mRadioGroup.check(position);// 选中对应的button
		mTagModel = mTagModeList.get(position);
		RadioButton button = (RadioButton) mRadioGroup.getChildAt(position);
		if (button != null) {
			final String text = button.getText().toString();
			if (VivaApplication.mapName.get(text) != null) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						ArrayList<SubNew> subList = requestMeSubNum(MagazineActivity.this,DAOFactory.getUserDAO().getUser(Login.getLoginId(MagazineActivity.this)).getId());
						for (int i = 0; i < subList.size(); i++) {
							SubNew subNew = subList.get(i);
							if (subNew.getName().equals(text)) {
								SharedPreferencesUtil.setBookmark(MagazineActivity.this, DAOFactory.getUserDAO().getUser(Login.getLoginId(MagazineActivity.this)).getId(), subNew.getMagId() + "", 1);
							}
						}
					}
				}).start();
				VivaApplication.mapName.remove(text);

			}
			if (VivaApplication.mapName.size() <= 0) {
				redmine.setVisibility(View.GONE);
			}
			selectTab(position);

			postCheckFirstLoad(mTagModel.getId(), position);
			if(!isFirstStartDiscover){
				if(isTrue){
					PingBackBean pbb = new PingBackBean("011530006", "", "01153", "01153");
					PingBackUtil.JsonToString(pbb, this);
				}
				onPageChanged();
			}
		}
	}
	
	private void viewSetClickable(boolean isClick) {
		if (isClick) {
			mOpenMoreView.setClickable(true);
		} else
			mOpenMoreView.setClickable(false);
	}

	/**
	 * 获取mTagModel引用
	 * 
	 * @return
	 */
	public Subscription getTagModel() {
		return mTagModel;
	}

	/**
	 * pager切换的时候
	 * 
	 * @return
	 */
	public boolean onPageChanged() {
		int size = mTagModeList.size();
		for (int i = 0; i < size; i++) {
			Fragment f = mAdapter.getCacheObject(i);
			if (f instanceof ChannelFragment) {
				((ChannelFragment) f).onParentTagChanged();
			}
		}

		return true;
	}

	class ViewPagerAdapter extends MyFragmentStatePagerAdapter {
		private HashMap<Integer, WeakReference<Fragment>> mFragmentCacheMap = new HashMap<Integer, WeakReference<Fragment>>();
		private Fragment mCurrentView;
		private int mOldCount;
		FragmentManager fm;

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
			mOldCount = 0;
		}

		@Override
		public int getItemPosition(Object object) {
			if (mOldCount > 0) {
				mOldCount--;
				return POSITION_NONE;
			}

			return POSITION_UNCHANGED;
		}
		
		public void resetOldCount() {
			mOldCount = 5;
		}

		@Override
		public Fragment getItem(int position) {
			if (position >= mTagModeList.size()) {
				position = 0;
			}
			Subscription sub = mTagModeList.get(position);
			Fragment f;
			// brand 页面
			if (sub.getType() == 8 || sub.getType() == 2) {
				f = new BrandFragment();

				Bundle b = new Bundle();
				b.putSerializable("subscription_key", sub);
				b.putSerializable("isLoadData", false);
				f.setArguments(b);
			} else if (sub.getId() == -6) {
				
				MagRemitFragment magRemit = new MagRemitFragment(VivaApplication.getUser(
						VivaApplication.getAppContext()).getSubscriptionSet());
				f = magRemit;
			} else {// 普通栏目
				f = new ChannelFragment();
				Bundle b = new Bundle();
				b.putSerializable("subscription", sub);
				b.putSerializable("isLoadData", false);
				b.putString("mag", "mag");
				f.setArguments(b);
			}
			mFragmentCacheMap.put(position, new WeakReference<Fragment>(f));
			return f;
		}

		public Fragment getCacheObject(int index) {
			WeakReference<Fragment> ref = mFragmentCacheMap.get(index);
			return ref == null ? null : ref.get();
		}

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

		@Override
		public Parcelable saveState() {
			// 不保存fragment的状态
			return null;
		}
		
		@Override  
		public void destroyItem(ViewGroup container, int position,  
		        Object object) {  
			fm.beginTransaction().detach(getItem(position));
		    super.destroyItem(container, position, object);    
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			mCurrentView = (Fragment) object;
		}

		public Fragment getPrimaryItem() {
			return mCurrentView;
		}
	}


}
