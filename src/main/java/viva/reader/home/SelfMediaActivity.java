/*
 * Shows a row of tag buttons above a ViewPager, with one page per subscription entry, and keeps
 * the selected button, scroll position, page and mTagModel in step. reLoad builds mTagModeList in
 * one of two ways: it merges saved keys with the server subscriptions, or it filters the server
 * list to type 10. It then puts a fixed entry with id 30005 first, rebuilds the buttons and
 * adapter, and selects the entry that matches mTagModel. Tag clicks and swipes go through
 * onPageSelected, which posts checkFirstLoad so the visible fragment loads its data the first time
 * its tag is shown, or whenever it has no data. An overlay fragment opened by the more button
 * reports back through onGridItemMagazineClick or onOrderCloseMagazineClick, and both reload the
 * tags.
 */
package viva.reader.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import viva.jcwb.R;
import viva.reader.activity.BaseFragmentActivity;
import viva.reader.activity.TabHome;
import viva.reader.ad.util.GetAd;
import viva.reader.app.InterestConfig;
import viva.reader.app.PingBackConfig;
import viva.reader.app.VivaApplication;
import viva.reader.base.Constant;
import viva.reader.download.DownloadService;
import viva.reader.fragment.MediaDiscoverFragment;
import viva.reader.fragment.NewInterestFragment_mag;
import viva.reader.interface_viva.InterfaceFactory;
import viva.reader.interface_viva.SubOrUnsubInterface;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.pingback.PingBackBean;
import viva.reader.pingback.PingBackUtil;
import viva.reader.service.PBackService;
import viva.reader.util.Log;
import viva.reader.util.SharedPreferencesUtil;
import viva.reader.widget.CircularProgress;
import viva.reader.widget.MyFragmentStatePagerAdapter;

public class SelfMediaActivity extends BaseFragmentActivity implements View.OnClickListener 
,NewInterestFragment_mag.OnGridItemMagazineClickListener
,ViewPager.OnPageChangeListener{
	
	public static final String TAG = SelfMediaActivity.class.getName();	
	private RelativeLayout mLayout;
	private HorizontalScrollView mMenuScroll;
	private RadioGroup mRadioGroup;
	private ViewPager mViewPager;
	private View mOpenMoreView;
	/**
	 * Time of the last click accepted by isFastDoubleClick; it is only updated when a click is
	 * accepted.
	 */
	private long lastClickTime;
	/**
	 * Compared with list entries by both id and type. It is seeded from the application's
	 * mSelfMediaTagModel and written back there when instance state is saved or restored.
	 */
	private Subscription mTagModel;//选中的对象，viewpager 滑动
	/**
	 * Index of the visible page. isCurrPageFragment and resetFragmentContent read it.
	 */
	private int currTagIndex;//当前显示坐标
	/**
	 * Non-null while the overlay opened by showFragment is on screen. While it is set, onResume
	 * skips its reload, and the back key goes to it first.
	 */
	private NewInterestFragment_mag orderFragment;
	public ArrayList<Subscription> mTagModeList;
	/**
	 * Position of mTagModel in the rebuilt list, or -1 when that tag no longer exists.
	 */
	private int historyTagIndex;
	private ViewPagerAdapter mAdapter;
	private ImageView user_header;
	private ImageView user_red;
	/**
	 * Set true when the overlay opens and cleared after the first grid item is handled, so each
	 * overlay session acts on only one item click.
	 */
	private boolean isRepead=true;
	private TextView netReflushText;
	private ImageView netConnectionFailedImg;
	private LinearLayout netFailedLayout;
	private CircularProgress progressBar;
	private TextView loadInfoTv;
	/**
	 * Keyed by tag id; a missing key counts as a first load. It is cleared after a long absence so
	 * every page loads again.
	 */
	private HashMap<Integer,Boolean>  firstLoadMap=new HashMap<Integer, Boolean>();
	/**
	 * Starting at -1 makes the first onResume treat the user as changed, which triggers a full
	 * rebuild with reLoad(false).
	 */
	private int lastuid=-1;//取消登录时，标签重新加载
	private Handler mHandler=new Handler();
	/**
	 * Runs the hourly pingback broadcast task and is cancelled in onDestroy.
	 */
	private Timer timer=new Timer();
	private TimerTask task;
	/**
	 * Touch-down position for the custom tap detection on the header; it is reset to 0 after a
	 * handled release.
	 */
	private float x1=0;
	private float y1=0;
	/**
	 * Copied into the overlay fragment's selfNoSwap each time showFragment opens it.
	 */
	public int noSwapCount=0;
	/**
	 * Set when the header-changed broadcast has already reloaded the header icon, so onResume does
	 * not load it again.
	 */
	private boolean isShareLogin=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		firstLoadMap.clear();
		setContentView(R.layout.activity_homepage);
		// May be null. findSelTagIndexByObj then returns -1 and selectTagObject falls back to the
		// first entry.
		mTagModel=VivaApplication.getInstance().mSelfMediaTagModel;
		initView();
		registerBroadcast();
		// With a delay of 0 the task runs once right away and then every 3,600,000 ms. It keeps
		// running until onDestroy cancels the timer.
		task=new TimerTask() {
			@Override
			public void run() {
				VivaApplication.getInstance().sendMineBroadCast("viva.reader.pingback_broadcast_final");
			}
		};
		// 每小时发送一次
		timer.schedule(task, 0,3600000L);
		// isFromArticle is static, so it is reset here to stop a value left by an earlier instance
		// from affecting getItemPosition.
		isFromArticle=false;
		
	}
	@Override
	protected void onStart() {
		super.onStart();
		GetAd.instance().dismissPopupWindow();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The callback is re-registered on every resume. Only event 3 triggers a reload, and
		// reLoad(true) keeps the existing adapter when it can.
		InterfaceFactory.subInterface.setSubEvent(new SubOrUnsubInterface.SubOrUnsub(){
			@Override
			public void subOrUnsubEvent(int where) {
				if(where==3){
					reLoad(true);
				}
			}
		});
		// While the overlay is showing, none of the reload and jump logic below runs.
		if (orderFragment == null) {
			TabHome.show();
			if (VivaApplication.lastLeaveTime > 0) {
				// HOME_TIME_LONG is 30 minutes. A longer absence clears firstLoadMap so every page
				// reloads its data.
				if (System.currentTimeMillis() - VivaApplication.lastLeaveTime > Constant.HOME_TIME_LONG) {// 超过30分钟
					
					firstLoadMap.clear();// fragment中数据自动刷新
				}
			}
			// A different uid (login or logout) rebuilds the adapter with reLoad(false) and resets
			// MediaDiscoverFragment items. The same uid only refreshes with reLoad(true).
			int uid=VivaApplication.getUser(this).getUid();
			if(uid!=lastuid){
				// The header icon is reloaded here only when the broadcast receiver has not
				// already flagged a header change.
				if(!isShareLogin){
					VivaApplication.config.loadHeadIcon(this, user_header);
					isShareLogin=false;
				}
				MediaDiscoverFragment.resetItem();
				reLoad(false);
			}else{
				reLoad(true);
			}
			lastuid=uid;
			// Resetting lastLeaveTime to 0 makes the 30-minute check above apply only once per
			// absence.
			VivaApplication.lastLeaveTime = 0;
			// A pending jump is posted with zero delay, so it runs after the runnables that reLoad
			// has already queued on the main looper. Otherwise both jump flags are cleared.
			if(VivaApplication.config.toWhereIndexTag!=-1 && !VivaApplication.config.jumpDownSelfMedia){
		    	new Handler().postDelayed(new Runnable() {					
					@Override
					public void run() {
						skipRightPage();
					}
				}, 0);
		    }else{
		    	VivaApplication.config.jumpDownSelfMedia = false;
		    	VivaApplication.config.toWhereIndexTag = -1;
		    }
		}
	}
	/**
	 * Handles only the target indexes 0 and 1. toWhereIndexTag goes back to -1 only when a jump
	 * actually happens; if the pager is already on the target page, the flag is left unchanged.
	 */
	public void skipRightPage(){
        if(mViewPager.getCurrentItem() != 1 && VivaApplication.config.toWhereIndexTag == 1){//这里是个硬编码
        	mViewPager.setCurrentItem(1);
        	// The group is cleared first so that only the button checked next stays checked.
        	mRadioGroup.clearCheck();
        	RadioButton b = (RadioButton) mRadioGroup.getChildAt(1);
			b.setChecked(true);
        	VivaApplication.config.toWhereIndexTag = -1;
        }else if (mViewPager.getCurrentItem() != 0
				&& VivaApplication.config.toWhereIndexTag == 0) {//这里是个硬编码
			mViewPager.setCurrentItem(0);
			mRadioGroup.clearCheck();
			RadioButton b = (RadioButton) mRadioGroup.getChildAt(0);
			b.setChecked(true);
			VivaApplication.config.toWhereIndexTag = -1;
		}
        
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	private void initView(){
		netFailedLayout=(LinearLayout) findViewById(R.id.discover_net_error_layout);
		netFailedLayout.setVisibility(View.GONE);
		netConnectionFailedImg=(ImageView) findViewById(R.id.discover_net_error_image);
		netReflushText=(TextView) findViewById(R.id.discover_net_error_flush_text);
		netConnectionFailedImg.setOnClickListener(this);
		netReflushText.setOnClickListener(this);
		
		mLayout = (RelativeLayout) findViewById(R.id.acitivty_homepage_root);
		//跳转到订阅页面
		mOpenMoreView=findViewById(R.id.activity_homepage_maincontains_openorder_button);
		mOpenMoreView.setOnClickListener(this);
		//首页顶部频道TAB
		mMenuScroll = (HorizontalScrollView) findViewById(R.id.activity_homepage_scroller);
		mRadioGroup = (RadioGroup) findViewById(R.id.activity_homepage_maincotains_secondary_categroy);
		//个人中心
		findViewById(R.id.activity_homepage_channel_topbar_user_header_layout).setOnClickListener(this);
		user_header=(ImageView) findViewById(R.id.activity_homepage_channel_topbar_user_header_layout_userImg);
		// On devices where this check is true, the header uses the touch listener below. Its
		// onTouch returns true, so it consumes every event, and the click listener set earlier
		// never receives the tap.
		if(VivaApplication.config.devicesNeedRecevierTouchEvent()){
			Log.d("viva_info", "是Sony设备");
			findViewById(R.id.activity_homepage_channel_topbar_user_header_layout).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						x1 = event.getX();
						y1 = event.getY();
						break;
					case MotionEvent.ACTION_UP:
						float x = Math.abs(x1-event.getX());
						float y = Math.abs(y1-event.getY());
						// A tap counts only when the press started at x ≤ 140 px and moved at most
						// 20 px on each axis. For example, a press at (100,30) released at
						// (110,35) moves 10 and 5, so it toggles the sliding layout.
						if(x1 > 140 || x > 20 || y > 20){
							;
						}else if(radioGroupClicked){
							radioGroupClicked = false;
							break;
						}else{
							TabHome.showOrHideSlidingLayout();
							PingBackBean pbb = new PingBackBean("011550004", "", "01155", "");
							PingBackUtil.JsonToString(pbb, SelfMediaActivity.this);
						}
						x1 = 0;
						y1 = 0;
						break;
					default:
						break;
					}
					
					return true;
				}
			});
		}else{
			Log.d("viva_info", "不是Sony设备");
			findViewById(R.id.activity_homepage_channel_topbar_user_header_layout).setOnClickListener(this);
		}
		
		user_red=(ImageView) findViewById(R.id.activity_homepage_channel_topbar_user_header_layout_have_new_message);
		if(VivaApplication.config.mathMeTabRedPointNeedShow()){
			user_red.setVisibility(View.VISIBLE);
		}else{
			user_red.setVisibility(View.GONE);
		}
		mViewPager = (ViewPager) findViewById(R.id.activity_homepage_container);
		mViewPager.setOnPageChangeListener(this);
		// Keeps one page on each side of the current page alive, so those fragments stay in the
		// adapter's weak cache.
		mViewPager.setOffscreenPageLimit(1);
		
		mTagModeList = new ArrayList<Subscription>();
		progressBar=(CircularProgress) findViewById(R.id.interest_page_progressbar);
		loadInfoTv=(TextView) findViewById(R.id.interest_page_loadinfo);
			
	}
  
	/**
	 * Uses a linear search by id and type and falls back to index 0 when no entry matches. It
	 * expects mTagModel to be non-null and a button to exist at the chosen index.
	 */
	private int checkTagButton(){
		
		int checkIndex = 0;
		for(int i = 0;i < mTagModeList.size();i++){
			if(mTagModel.getId() == mTagModeList.get(i).getId()
					&& mTagModel.getType() == mTagModeList.get(i).getType()){
				checkIndex = i;
				break;
			}
		}
		
		mViewPager.setCurrentItem(checkIndex);
		mRadioGroup.clearCheck();
		((RadioButton)mRadioGroup.getChildAt(checkIndex)).setChecked(true);
		return checkIndex;
	}
	
	/**
	 * When fromLis is true, the current adapter is reused if the previous tag still exists; when
	 * false, a new adapter is built and the pager starts at page 0. The loading views are hidden
	 * at the start of every call.
	 */
	private void reLoad(boolean fromLis){
		netFailedLayout.setVisibility(View.GONE);
		progressBar.stopSpinning();
		progressBar.setVisibility(View.GONE);
		loadInfoTv.setVisibility(View.GONE);
		loadInfoTv.setText(R.string.homepage_loading);
		ArrayList<Subscription> temp = new ArrayList<Subscription>();
		int uid = VivaApplication.getUser(this).getUid();
	    ArrayList<Subscription> serverInfo = VivaApplication.getUser(this).getmSubScription();//服务器获取到的订阅信息
	    // Without stored info, the saved key list for this uid is merged with the server list, and
	    // dataHandle stores the result. With stored info, only the server list is filtered.
	    boolean hasInterestInfo = SharedPreferencesUtil.hasSelfMediaInfo(this, uid);
	    if(!hasInterestInfo){
	    	ArrayList<String> listKeyByUid = SharedPreferencesUtil.getSelfMediaListKeyByUid(this, uid);
		    ArrayList<Subscription> newList=VivaApplication.updateCustomSubscriptions(listKeyByUid,serverInfo );
		    dataHandle(uid, temp, newList);
	   	}else{
	    	// Only type 10 entries are kept. An entry whose id already appears in temp is not
	    	// added again, so the first entry with a given id wins. If the server list is empty or
	    	// null, mTagModeList becomes an empty list.
	    	if(serverInfo!=null&&serverInfo.size()>0){
	    		for (Subscription sub : serverInfo) {
	    			if(sub.getType()==10){//自媒体
	    				boolean isNeedAdd=false;
	    				if(temp!=null&&temp.size()>0){
	    					isNeedAdd=true;
	    					for(int i=0;i<temp.size();i++){
	    						if(temp.get(i).getId()==sub.getId()){
	    							isNeedAdd=false;
	    						}
	    					}	    					
	    				}else{
	    					temp.add(sub);
	    				}
	    				if(isNeedAdd){
	    					temp.add(sub);
	    				}
	    			}
	    		}
	    	}
	    	mTagModeList =temp;
	   	}
	   	// This fixed first entry has id 30005, which makes the adapter build a
	   	// MediaDiscoverFragment for page 0.
	   	Subscription ss=new Subscription(1,"自媒体", 30005, uid);
	  	mTagModeList.add(0,ss);
	  	// Entries with id 30004 or the name "发现" are removed only when the list has more than two
	  	// entries, and i-- re-checks the entry that moved into the removed slot. For example,
	  	// [30005, 30004, X] loses 30004 and i drops to 0. The i>=1 guard in the name check then
	  	// keeps the fixed entry at index 0 from being removed.
	  	if(mTagModeList.size()>2){//自媒体,发现,品牌
	  		for(int i=1;i<mTagModeList.size();i++){
	  			if(mTagModeList.get(i).getId()==30004){//发现
	  				if(i>=1){
		  				mTagModeList.remove(i);	  				
		  				i--;
	  				}
	  			}
	  			if(!TextUtils.isEmpty(mTagModeList.get(i).getName())
	  					&&mTagModeList.get(i).getName().equals("发现")){//名为"发现"的标签
	  				if(i>=1){
	  					mTagModeList.remove(i);
	  					i--;
	  				}
	  			}
	  		}
		}
		if (mTagModeList != null && mTagModeList.size() > 0) {
			
			// If the previous tag is gone, this index is -1 and selectTagObject picks entry 0.
			historyTagIndex = findSelTagIndexByObj();
			mTagModel = selectTagObject(historyTagIndex);
			initRadioGroup(mTagModeList);
			
			//更新数据
			//创建适配器、绑定、下默认选择
			if (fromLis && historyTagIndex != -1) {
				if(mAdapter == null){
					mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
					mViewPager.removeAllViews();
					mViewPager.setAdapter(mAdapter);
					
				}
				mAdapter.notifyDataSetChanged();
			} else{//修改数据，重新加载数据adapter
				mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
				mViewPager.setAdapter(mAdapter);
				mViewPager.setCurrentItem(0);
			}
			// Scrolling the tab strip is posted so it runs after the buttons have been laid out.
			// The first-load check is then queued for the selected page.
			final int tagIndex = checkTagButton();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					selectTab(tagIndex);
				}
			});
			postCheckFirstLoad(mTagModel.getId(),tagIndex);
			currTagIndex = tagIndex;
		}
		// Measuring with a spec of 0 (UNSPECIFIED) and laying out at once gives the newly added
		// buttons widths and positions before selectTab reads them.
		mLayout.measure(0, 0);
		mLayout.layout(0, 0, mLayout.getMeasuredWidth(),
				mLayout.getMeasuredHeight());
	}
	//更新自媒体标签集合
	private void dataHandle(int uid,
			ArrayList<Subscription> temp,
			ArrayList<Subscription> customSubscriptions) {
		// Keeps the type 10 entries except id 30004, in their original order and without removing
		// duplicates. The result becomes mTagModeList and is saved under this uid.
		for (Subscription sub : customSubscriptions) {
			if(sub.getType()==10&&sub.getId()!=30004){//自媒体							
					temp.add(sub);
			}
		}
		mTagModeList =temp;
		SharedPreferencesUtil.saveSelfMediaListKey(this, uid, mTagModeList);
	}

	/**
	 * Stores the result in mTagModel as well as returning it. A negative index selects the first
	 * entry.
	 */
	private Subscription selectTagObject(int tagIndex) {
		if(tagIndex < 0){			
			mTagModel = mTagModeList.get(0);
		}else{
			mTagModel = mTagModeList.get(tagIndex);
		}
		return mTagModel;
	}
	/**
	 * Returns -1 when mTagModel is null or no entry matches both id and type.
	 */
	private int findSelTagIndexByObj() {
		int curTagIndex = -1;
		if(mTagModel == null){
			return curTagIndex;
		}
		for(int i = 0; i < mTagModeList.size();i++){
			if(mTagModel.getId() == mTagModeList.get(i).getId()
					&& mTagModel.getType() == mTagModeList.get(i).getType()){
				curTagIndex = i;
				break;
			}
		}
		return curTagIndex;
	}
	/**
	 * Android calls this between onStart and onResume, so the restored tag is already in place
	 * when onResume runs reLoad.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState != null){
			mTagModel = (Subscription) savedInstanceState.getSerializable("saveSub");
			VivaApplication.getInstance().mSelfMediaTagModel = mTagModel;
			
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The same tag is mirrored into the application, where onCreate reads it back.
		outState.putSerializable("saveSub", mTagModel);
		outState.putBoolean("forceload", true);
		VivaApplication.getInstance().mSelfMediaTagModel = mTagModel;
		super.onSaveInstanceState(outState);
	}

	/**
	 * Each button's id is set to its list index, which lets onPageSelected call check(position). A
	 * null item is skipped, and that shifts the child indexes of all later buttons away from their
	 * list positions.
	 */
	private void initRadioGroup(ArrayList<Subscription> list) {
		if (list != null) {
			mRadioGroup.removeAllViews();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				RadioButton radion = (RadioButton) LayoutInflater.from(this)
						.inflate(R.layout.homepage_radio_button, mRadioGroup, false);
				Subscription item = list.get(i);
				if (null != item) {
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
	 * A type -1 item goes first and every other item goes last. Only the buttons are rebuilt here;
	 * the adapter is not notified.
	 */
	public void replaceChannel(Subscription item) {
		if (null != mTagModeList) {
			if (item.getType() == -1) {
				mTagModeList.add(0, item);
			} else {
				mTagModeList.add(item);
			}
			initRadioGroup(mTagModeList);
		}
	}
	
	private View.OnClickListener getOnItemClickListener(final int selectId) {  
        View.OnClickListener lis = new View.OnClickListener() {  
            @Override
            public void onClick(View v) {
            	// This flag makes the header's touch handler ignore the tap that follows a tag
            	// click.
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
	 * tag状态切换
	 * @param selectId
	 */
	private void onTagCheckChanged(int selectId) {
		// Choosing the tag that is already selected only refreshes the adapter. Any other tag
		// switches pages, and onPageSelected then syncs the button and the scroll position.
		Subscription model = mTagModeList.get(selectId);
		if (model.getId() == mTagModel.getId() && model.getType() == mTagModel.getType()) {
			mAdapter.notifyDataSetChanged();
			return;
		}
		onItemClickLogic(model,selectId);
	}
	
	private void onItemClickLogic(Subscription model, int selectid) {
		// setCurrentItem fires onPageSelected, which sets mTagModel from the list. The assignment
		// below then stores the model passed in.
		mViewPager.setCurrentItem(selectid);
		mTagModel = model;
	}

	/**
	 * Replaces the root layout's content with the overlay fragment and adds it to the back stack.
	 * The open button is disabled for 100 ms to block a second open, and commitAllowingStateLoss
	 * does not throw after state has been saved.
	 */
	private void showFragment() {
		if(mTagModel==null){
			return;
		}
		VivaApplication.getInstance().tagModel=mTagModel.getName();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.up_to_down_in,R.anim.up_to_down_in, R.anim.up_to_down_out,R.anim.up_to_down_out);
		orderFragment = new NewInterestFragment_mag(103,mAdapter);
		orderFragment.selfNoSwap=noSwapCount;
		Bundle ib=new Bundle();
		ib.putSerializable("intrest_data_key", mTagModeList);
		orderFragment.setArguments(ib);
		ft.replace(R.id.acitivty_homepage_root, orderFragment);
		ft.addToBackStack(null);
		mOpenMoreView.setClickable(false);
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mOpenMoreView.setClickable(true);
			}
		}, 100);
		ft.commitAllowingStateLoss();
		isRepead=true;
	}

	/**
	 * Asks the overlay to go back through the handler in InterestConfig, when that handler exists,
	 * and then drops the reference so onResume and the back key stop routing to it.
	 */
	private void hidenFragment() {
		if(orderFragment!=null){
			if(InterestConfig.mHandler!=null){
				InterestConfig.mHandler.sendEmptyMessage(NewInterestFragment_mag.BACK);
			}
		}
		mOpenMoreView.setClickable(true);
		orderFragment=null;
	}

	@Override
	protected void onDestroy() {
		// Stops the hourly pingback task along with the services that this activity stops.
		timer.cancel();
		DownloadService.stopService(this);
		PBackService.stop(this);
		Login.commitUserSubWithTask();
		if (orderFragment != null) {
			orderFragment.exit();
		}
		super.onDestroy();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case  R.id.activity_homepage_channel_topbar_user_header_layout:{//个人中心
				TabHome.showOrHideSlidingLayout();
				PingBackBean pbbe = new PingBackBean("011550004", "", "01155", "");
				PingBackUtil.JsonToString(pbbe, this);
			}
			break;
		case R.id.activity_homepage_maincontains_openorder_button:{
				showFragment();				
				PingBackBean pbbo = new PingBackBean("011070005", "01107", "01107", "01108");
				PingBackUtil.JsonToString(pbbo, this);
				
			}
			break;
		case R.id.discover_net_error_image:
		case R.id.discover_net_error_flush_text:
			// Both error views retry by reloading with the current adapter kept where possible.
			reLoad(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Rejects a click that arrives less than 800 ms after the last accepted one. For example, with
	 * an accepted click at t=1000, a click at 1500 (500 ms later) is rejected, while a click at
	 * 1850 (850 ms later) is accepted and becomes the new baseline. A zero or negative gap is
	 * accepted.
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
	 * An edited subscription list forces a full rebuild. If a button exists at the given position,
	 * its tab is highlighted, the page switches 80 ms later, and a pingback message with what 4
	 * and the item's name, id and type is sent.
	 */
	private void refreshFromInterest(final Subscription item, final int postion) {
		if(InterestConfig.isEdited){//编辑过订阅时，重新对所有的button进行刷新
			reLoad(false);
		}else{
			reLoad(true);
		}
		final int selectId = postion;
		final RadioButton button = (RadioButton) mRadioGroup.getChildAt(selectId);
		if (null != button ) {
			selectTab(selectId);
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					onItemClickLogic(item,postion);
				}
			}, 80L);
			
			Message msg=Message.obtain();
			msg.what=4;
			msg.obj=item.getName();
			msg.arg1=item.getId();
			msg.arg2=item.getType();
			PingBackConfig.mPingBackHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Centers the target button in the strip. For example, a width of 120, a left of 400 and a
	 * screen width of 720 give 60 + 400 − 360 = 100. Only the target button is then marked as
	 * selected.
	 */
	private void selectTab(int tab_postion) {
		mRadioGroup.clearCheck();
		int childCount = mRadioGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
				View checkView = mRadioGroup.getChildAt(tab_postion);
				int width = checkView.getMeasuredWidth();
				int left = checkView.getLeft();
				// 将选中的标签滚动到屏幕中间
				int scrollX = (width >> 1) + left - VivaApplication.config.getWidth()/ 2;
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
	 * When the sliding layout is open, back sends refresh code 1002. Otherwise it pops the back
	 * stack, or, when the stack is empty and no fragment tagged "update" exists, it hands off to
	 * the double-press exit.
	 */
	private void backPressLogic(){
		if(TabHome.isShowingWithSlidingLayout()){
			InterfaceFactory.meReflushInterface.getEvent().reflushMe(1002);
		}else{

			FragmentManager fm = getSupportFragmentManager();
			if(fm.getBackStackEntryCount()==0){
				Fragment temp = fm.findFragmentByTag("update");
				if(temp == null) {
					TabHome.tabHomeInstance.exitBy2Click(this, "01107");
				}
			}else{
				fm.popBackStack();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for request 100 with code 10001 only sets mTagModel; the next reLoad selects
		// that tag.
		if (100 == requestCode && 10001 == resultCode) {
				Bundle b = data.getExtras(); //data为回传的Intent  
				if (null != b) {
					Object clickItem = b.get("clickItem");
					if(null != clickItem){
						Subscription sub = (Subscription) clickItem;
						mTagModel=sub;
					}
				}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Posting first and then delaying by 100 ms lets the pager create and cache the fragment
	 * before checkFirstLoad looks it up.
	 */
	private void postCheckFirstLoad( final int tagId,final int index){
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
	/**
	 * Returns without updating firstLoadMap when the fragment is not cached, so a later call can
	 * still trigger the load. MediaDiscoverFragment counts as having data and is never loaded
	 * here. Any other type that is not a ChannelFragment is cast to BrandFragment.
	 */
	private void checkFirstLoad(final  int tagId, int index){
		
		if (mAdapter == null) return;
		Fragment mFragment =  mAdapter.getCacheObject(index);

		if(mFragment==null) return;
		Boolean isFirst=firstLoadMap.get(tagId);
		if(isFirst==null) isFirst=true;
		boolean isHasData=false;
		if (mFragment instanceof MediaDiscoverFragment) {
			isHasData=true;
		}else if(mFragment instanceof ChannelFragment){
			isHasData=((ChannelFragment)mFragment).isHasData(index);
		}else{
			isHasData=((BrandFragment)mFragment).isHasData();
		}
		if(isFirst||!isHasData){
			if (mFragment instanceof MediaDiscoverFragment) {
				// 发现页不在这里加载数据
			}else if(mFragment instanceof ChannelFragment){
				((ChannelFragment)mFragment).init();
			}else{
				((BrandFragment)mFragment).loadData();
			}
		}
		firstLoadMap.put(tagId, false);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	/**
	 * Because the button ids equal list indexes, check(position) marks the matching tag. The
	 * cached ChannelFragments are notified unless isFirstStartDiscover is set.
	 */
	@Override
	public void onPageSelected(int position) {
		currTagIndex=position;
		mRadioGroup.check(position);
		mTagModel = mTagModeList.get(position);
		RadioButton button = (RadioButton) mRadioGroup.getChildAt(position);
		if(button != null){
			selectTab(position);
			postCheckFirstLoad(mTagModel.getId(), position);
			if(!isFirstStartDiscover){
				onPageChanged();
			}
		}
		
	}
	/**
	 * Compares by identity with the weakly cached fragment at the current index, so the result is
	 * false once that fragment has been collected.
	 */
	public boolean  isCurrPageFragment(Fragment fg){
		return fg==mAdapter.getCacheObject(currTagIndex);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// With the overlay open, the key goes to it first. If it reports the key as handled, the
		// reference is dropped and normal back handling runs; if not, the key is consumed and
		// nothing else happens. Every key returns true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (orderFragment != null) {
			  if (orderFragment.onKeyDown(keyCode, event)) {
				  orderFragment.onKeyDown(keyCode, event);
				  orderFragment=null;
			  }else{
				  return true;
			  }
			}
			backPressLogic();
			return true;
		}
		return true;
	}
	/**
	 * Creates a new fragment for each getItem call and records it in a weak cache by position.
	 * Pages pass isLoadData false and are loaded later by checkFirstLoad through init or loadData.
	 */
	class ViewPagerAdapter extends MyFragmentStatePagerAdapter {
		
		private Fragment mCurrentView;
		private HashMap<Integer,WeakReference<Fragment>> mFragmentCacheMap=new HashMap<Integer, WeakReference<Fragment>>();
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
			mOldCount=0;
		}
		
		private int mOldCount;
		FragmentManager fm;
		@Override
		public Fragment getItem(int position) {
				// A position past the list end maps to the first entry.
				if (position >= mTagModeList.size()) {
					position = 0;
				}
				
				Subscription sub = mTagModeList.get(position);
				Fragment f;
				// Id 30005 selects the discover fragment, type 8 or 2 selects a brand page under
				// "subscription_key", and every other entry becomes a channel page under
				// "subscription".
				if(sub.getId()==30005){//自媒体
					MediaDiscoverFragment mediaFragment=new MediaDiscoverFragment();
					f = mediaFragment;
				}
				else if (sub.getType() == 8 || sub.getType() == 2) {// 品牌分类
					BrandFragment brandFragment = new BrandFragment();
					f = brandFragment;
					Bundle b = new Bundle();
					b.putSerializable("subscription_key", sub);
					b.putSerializable("isLoadData", false);
					f.setArguments(b);
				} else {
					ChannelFragment channelFragment = new ChannelFragment();
					f = channelFragment;
					Bundle b = new Bundle();
					b.putSerializable("subscription", sub);
					b.putSerializable("isLoadData", false);
					f.setArguments(b);
				}
				mFragmentCacheMap.put(position, new WeakReference<Fragment>(f));
				return f;
		}

		/**
		 * Returns null when no fragment has been created for that index or the one created has
		 * been collected.
		 */
		public Fragment getCacheObject(int index){
			WeakReference<Fragment> mObj=mFragmentCacheMap.get(index);
			return mObj==null?null:mObj.get();
		}
		public void clearCacheObj(){
			mFragmentCacheMap.clear();
		}
		@Override
		public int getCount() {
			return mTagModeList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			super.destroyItem(container, position, object);
			fm.beginTransaction().detach(getItem(position));
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
			mCurrentView = (Fragment) object;
		}

		public Fragment getPrimaryItem() {
			return mCurrentView;
		}
		/**
		 * While mOldCount is above 0 and isFromArticle is false, every query returns POSITION_NONE
		 * so the pager recreates the page, and each query uses up one count. For example, after
		 * resetOldCount sets 5, three queried pages use 3, leaving 2. When isFromArticle is true,
		 * the page stays and the flag is cleared.
		 */
		@Override
		public int getItemPosition(Object object) {
			
			if(mOldCount>0&&!isFromArticle){
				mOldCount--;
				return POSITION_NONE;
			}
			isFromArticle=false;
			
			return POSITION_UNCHANGED;
		}

		public void resetOldCount(){
			mOldCount=5;
		}
	}
	public Subscription getTagModel() {
		return mTagModel;
	}
	
	/**
	 * Notifies only the cached ChannelFragments that are still alive, and always returns true.
	 */
	public boolean onPageChanged() {
		int size = mTagModeList.size();
		for(int i = 0;i < size;i ++){
			Fragment f = mAdapter.getCacheObject(i);
			if(f instanceof ChannelFragment)
				((ChannelFragment)f).onParentTagChanged();
		}
		return true;
	}
	
	/**
	 * Rebuilds the buttons and re-selects the current index. resetOldCount makes the following
	 * notify recreate the pages instead of keeping them.
	 */
	public void resetFragmentContent() {
		initRadioGroup(mTagModeList);
		mRadioGroup.check(currTagIndex);
		mRadioGroup.getChildAt(currTagIndex).setSelected(true);
		selectTagObject(currTagIndex);
		mAdapter.resetOldCount();
		mAdapter.notifyDataSetChanged();
	}
	@Override
	public void onGridItemMagazineClick(Subscription item, int postion) {
		// Fast repeat clicks are ignored. The overlay is closed, and only the first item per
		// opening is applied; a visible discover page is then synced with the new tag list.
		if(!isFastDoubleClick()){
			mOpenMoreView.setClickable(true);
			android.util.Log.d(TAG, "onGridItemClick");
			hidenFragment();
			if(isRepead){
				if (item != null) {
					refreshFromInterest(item, postion);
					isRepead=false;
					Fragment f = mAdapter.getCacheObject(currTagIndex);
					if(f != null && (f instanceof MediaDiscoverFragment)){
						((MediaDiscoverFragment)f).syncItemState(mTagModeList);
					}
				} 
			}
		}
	}

	@Override
	public void onOrderCloseMagazineClick() {
		hidenFragment();
		// The global edit flag decides whether the tag list is fully rebuilt or refreshed in
		// place.
		if (InterestConfig.isEdited) {
			reLoad(false);
		} else {
			reLoad(true);
		}
	}
	public void reloadData(boolean flag) { 
		// This flag is global, so it also steers later reloads triggered from the overlay
		// callbacks.
		InterestConfig.isEdited = flag;
		if(InterestConfig.isEdited){
			reLoad(false);
		}else{
			reLoad(true);
		}
		mAdapter.resetOldCount();
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Listens for the red-point state and for header image changes. One receiver is registered per
	 * call.
	 */
	private void registerBroadcast(){
		RedPointBroadCast redRegister = new RedPointBroadCast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("viva.reader.three_view_header_broadcast_final");
		intentFilter.addAction("user_header_is_changed");
		registerReceiver(redRegister, intentFilter);
	}
	
	class RedPointBroadCast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("viva.reader.three_view_header_broadcast_final")){
				// A missing extra counts as false, which hides the red point.
				boolean isNeedShow=intent.getBooleanExtra("isNeedShowThreeViewRedPoint", false);
				if(isNeedShow){
					user_red.setVisibility(View.VISIBLE);
				}else{
					user_red.setVisibility(View.GONE);
				}
			}else if(intent.getAction().equals("user_header_is_changed")){
				// Marking this stops onResume from loading the icon again when it sees the uid
				// change.
				isShareLogin=true;
				//登录 、退出完成、第一次加载
				VivaApplication.config.loadHeadIcon(SelfMediaActivity.this, SelfMediaActivity.this.user_header);
			}
		}
	}
	
	/**
	 * Shared by every instance. It is set from outside through setArticleFlag, consumed by
	 * getItemPosition and reset in onCreate.
	 */
	private static boolean isFromArticle = false;
	public static void setArticleFlag(boolean flag) {
		isFromArticle = flag;
	}
	/**
	 * When true, onPageSelected skips notifying the ChannelFragments of the tag change.
	 */
	private boolean isFirstStartDiscover;


	
}
