package com.solnorix.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solnorix.activity.AdDetailActivity;
import com.solnorix.activity.AdInterActivity;
import com.solnorix.cache.CommonParams;
import com.solnorix.http.HttpRequester;
import com.solnorix.listeners.OnAppShareListener;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.model.AdAppInfo;
import com.solnorix.model.AdData;
import com.solnorix.refresh.RefreshData;
import com.solnorix.refresh.RefreshManager;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.CacheFile;
import com.solnorix.utils.FileUtils;
import com.solnorix.utils.ImageUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.PositionComparator;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.view.AdHotView;
import com.solnorix.view.AdMagView;
import com.solnorix.view.AdOpenView;
import com.solnorix.view.AdPlayerView;
import com.solnorix.view.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * SDK广告管理类
 */
public class AdManager{
	public static final int REFRESH = 3;
	public static final int CLICK_LOAD_WEBVIEW = 4;
	public static final int INIT_SUCCESS = 5;
	public static final int INIT_FAIL = 6;
	public static final int GET_REFRESH_DATA_SUCCESS = 2;
	
	/**广告数据存储**/
	private ConcurrentHashMap<String, AdData> mSpaceAdMap = new ConcurrentHashMap<String, AdData>();
	private ConcurrentHashMap<String, AdData> mRemoteAdMap = new ConcurrentHashMap<String, AdData>();
	
	Context mAppContext;
	/**handler**/
	Handler mHandler;
	
	/**插屏广告是否有效**/
	private boolean mInterValid = true;
	/**是否进入主页**/
	public boolean mEnterHome = false;
	/**插屏广告回调**/
	private OnShareListener mInterShareListener;
	private Context mInterContext;
	/**媒体播放广告回调**/
	private OnShareListener mMediaShareListener = null;
	/**对外当前广告数据**/
	public static AdData mCurrentAdData = null;
	/**对外当前分享回调**/
	public static OnShareListener mCurrentShareListener = null;
	/**对外当前app分享回调**/
	public static OnAppShareListener mCurrentAppShareListener = null;
	/**对外当前是否隐藏底部栏按钮**/
	public static boolean mIsHiddenNav = false;
	/**对外当前是否隐藏分享按钮**/
	public static boolean mIsHiddenShare = false;
	/**广告播放控制类**/
	private AdPlayerView mAdPlayerView;
	/**当前焦点位id**/
	private List<String> mFocusChannels = new ArrayList<String>();
	/**感兴趣的id集合**/
	private List<String> mFocusPlanIds = new ArrayList<String>();
	/**清除数据起始时间**/
	private long mClearTime = System.currentTimeMillis();
	/**上次刷新时间**/
	private long mLastRefreshTime = 0;
	/**广告屏显模式，默认为0**/
	private int mScreenMode = 0;
	/**当前弹出框类**/
	public PopupWindow mPopupWindow = null;
	private CommonParams mConfigStore;
	OnInitResultListener mInitListener;
	WebView mWebView;
	private static AdManager sInstance;
	
	/**
	 * 获取AdManager对象
	 */
	public static AdManager getInstance(Context context) {
		// Lazily created and not synchronized. The first caller's context is kept for the lifetime
		// of the instance.
		if(sInstance == null) {
			sInstance = new AdManager(context);
		}
		return sInstance;
	}

	/**
	 * AdManager初始化操作
	 * @param context
	 */
	private AdManager(Context context){
		mAppContext = context;
		//参数集合
		mConfigStore = CommonParams.getInstance(mAppContext);
		
		//处理初始化、刷新及点击加载消息
		mHandler = new Handler(mAppContext.getMainLooper()){
			public final void handleMessage(Message inputMessage) {
				super.handleMessage(inputMessage);
				switch(inputMessage.what){
					// Messages 0 and 1 come from initAds (success and failure). Both go on to the
					// refresh request.
					case 0:
						//初始化请求成功后刷新远程数据
						refreshRemoteAds(true);
						break;
					case 1:
						//初始化请求失败后刷新远程数据
						refreshRemoteAds(true);
						break;
					case AdManager.INIT_SUCCESS:
						if(mInitListener != null) {
							mInitListener.onResult(true, null);
							//回调成功之后延时15秒自动刷新数据
							mHandler.sendEmptyMessageDelayed(REFRESH, 15000L);
						}
						break;
					case AdManager.INIT_FAIL:
						if(mInitListener != null) {
							mInitListener.onResult(false, "初始化错误");
						}
						break;
					case AdManager.REFRESH:
						// Fetches refresh data. A GET_REFRESH_DATA_SUCCESS message sent back to
						// this handler then starts the refresh with it.
						RefreshManager.getRefreshData(mAppContext, mHandler);
						break;
					case AdManager.CLICK_LOAD_WEBVIEW:
						if(mWebView == null) {
							// A single WebView is created lazily and reused for every click URL
							// loaded through this handler.
							mWebView = new WebView(mAppContext);
						}
						if(inputMessage != null && inputMessage.obj != null) {
							String clickUrl = (String)inputMessage.obj;
							try {
								mWebView.loadUrl(clickUrl);
							} catch(Exception e){
								e.printStackTrace();
							}
						}
						break;
					case GET_REFRESH_DATA_SUCCESS:
						if(inputMessage != null && inputMessage.obj != null) {
							RefreshData refreshData = (RefreshData)inputMessage.obj;
							if(refreshData != null) {
								if(mAppContext != null) {
									RefreshManager.startRefresh(mAppContext, refreshData, mHandler);
								}
							}
						}
						break;
				}
			}
	    };
	    
	    //获取屏幕尺寸
	    DisplayMetrics dm = mAppContext.getResources().getDisplayMetrics();
	    // The shorter side is always stored as the width and the longer side as the height, so the
	    // values do not depend on the orientation at startup.
	    if(dm.widthPixels <= dm.heightPixels) {
	    	AppConfigUtils.setScreenWidth(dm.widthPixels);
	    	AppConfigUtils.setScreenHeight(dm.heightPixels);
	    } else {
	    	AppConfigUtils.setScreenWidth(dm.heightPixels);
	    	AppConfigUtils.setScreenHeight(dm.widthPixels);
	    }
	    
		// Diagonal size in inches, from pixels over 160 times density. For example, 1080x1920 at
		// density 3.0 gives sqrt(1080² + 1920²) ≈ 2202.9, divided by 480, which is about 4.59.
		AppConfigUtils.setScreenSize((float) ((Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels)) / (dm.density * 160.0F)));
	}
	
	/**
	 * 添加当前焦点位id
	 * @param channelId
	 */
	public void addCurrentFocusChannel(String channelId, int position){
		if(!StringUtils.getInstance().isNullOrEmpty(channelId)){
			if(mFocusChannels == null){
				mFocusChannels = new ArrayList<String>();
			}
			//这里需要避免数组一直叠加，最多缓存最近四条数据
			if(mFocusChannels.size() > 3){
				mFocusChannels.remove(0);
				mFocusChannels.add(channelId);
			}else{
				mFocusChannels.add(channelId);
			}
		}
	}
	
	/**
	 * 获取全部Feed数据，包含原生广告以及自有业务
	 * @param context
	 * @param channelId
	 * @return
	 */
	public HashMap<Integer, AdData> getAllFeedDataByChannel(Context context, String channelId){
		HashMap<Integer, AdData> adDatas = null;
		if(context != null && !StringUtils.getInstance().isNullOrEmpty(channelId)){
			adDatas = new HashMap<Integer, AdData>();
			// BIZ_DIRECT is added first and FEED second, so where both use the same slot the FEED
			// ad wins. The result is null rather than empty when nothing matches.
			HashMap<Integer, AdData> nativeDatas = getAdDataByChannelAndTypeV1(context, channelId, "BIZ_DIRECT");
			if(nativeDatas != null && nativeDatas.size() > 0){
				adDatas.putAll(nativeDatas);
			}
			
			HashMap<Integer, AdData> netDatas = getAdDataByChannelAndTypeV1(context, channelId, "FEED");
			if(netDatas != null && netDatas.size() > 0){
				adDatas.putAll(netDatas);
			}
		}
		
		if(adDatas != null && adDatas.size() > 0){
			return adDatas;
		}
		
		return null;
	}
	
	/**
	 * 添加当前感兴趣的广告id
	 * @param planId
	 */
	public void addCurrentFocusPlanId(String planId){
		if(!StringUtils.getInstance().isNullOrEmpty(planId)){
			if(mFocusPlanIds == null){
				mFocusPlanIds = new ArrayList<String>();
			}
			mFocusPlanIds.add(planId);
		}
	}
	
	/**
	 * 清空当前焦点位集合
	 */
	public void clearCurrentFocusChannels(){
		if(mFocusChannels != null){
			mFocusChannels.clear();
		}
	}
	
	/**
	 * 清空当前感兴趣的id集合
	 */
	public void clearCurrentFocusPlanId(){
		if(mFocusPlanIds != null){
			mFocusPlanIds.clear();
		}
	}
	
	/**
	 * 当前弹出框消失
	 */
	public void dismissPopupWindow(){
		if(mPopupWindow != null){
			try{
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 移除sdk的所有资源
	 */
	public void exitAdSDK() {
		//释放资源
		setEnterHome(true);
		// Only the static reference is cleared, so the next getInstance builds a fresh manager
		// with empty ad maps.
		sInstance = null;
	}
	
	/**
	 * 执行广告操作
	 * @param context     当前使用的上下文，可能是activity，也可能是application，看使用的位置而定
	 * @param adData      广告数据对象，此数据为广告接口返回数据
	 * @param shareListener  分享回调接口，如果广告不需要分享功能，可传递null
	 * @param isDownLoadBtn  点击的位置是否是下载按钮
	 * @return            返回bool类型，如果返回true，表示已执行跳转操作
	 */
	public boolean forwardAdDetail(Context context, AdData adData, OnShareListener shareListener, boolean isDownLoadBtn){
		try{
			//如果是不合法数据，则不处理，直接返回
			if(context == null || adData == null
					||StringUtils.getInstance().isNullOrEmpty(adData.action_code)){
				return false;
			}
			
			//如果点击的是下载按钮，此时可以直接跳转到android_url地址
			if(isDownLoadBtn 
					&& !StringUtils.getInstance().isNullOrEmpty(adData.android_url)){
				String url = adData.android_url.trim();
				if(!url.startsWith("http") && !url.startsWith("https")){
					url = "http://" + url;
				}
				
				Uri uri = Uri.parse(url);
				if(uri != null){
					context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
					return true;
				}
			}
			
			//根据广告操作码，做出不同的响应事件
			String action_code = adData.action_code;
			// OP_A without a share listener falls through and returns false.
			if(action_code.equals("OP_A") && shareListener != null){
				//打开应用
				shareListener.onJumpApp(context, adData);
				return true;
			}else if(action_code.equals("CALL")
					&& !StringUtils.getInstance().isNullOrEmpty(adData.phone_no)){
				//点击打电话
				context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + adData.phone_no.trim())));
				return true;
			}else if(action_code.equals("OP_I")){
				//打开广告链接
				AdManager mananger = AdManager.getInstance(context);
				// These fields are static, so the detail page state is shared process-wide, and
				// the next forward call overwrites it.
				mananger.mCurrentAdData = adData;
				mananger.mCurrentShareListener = shareListener;
				mananger.mCurrentAppShareListener = null;
				mananger.mIsHiddenNav = false;
				mananger.mIsHiddenShare = false;
				// Starting an activity from a non-activity context may throw. That case is caught
				// below and reported as false.
				context.startActivity(new Intent(context, AdDetailActivity.class));
				return true;
			}else if(action_code.equals("OP_O")
					&& !StringUtils.getInstance().isNullOrEmpty(adData.target)){
				//跳转手机浏览器
				String url = adData.target.trim();
				if(!url.startsWith("http") && !url.startsWith("https")){
					url = "http://" + url;
				}
				
				Uri uri = Uri.parse(url);
				if(uri != null){
					context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
					return true;
				}
			}else if(action_code.equals("DOWN")
					&& !StringUtils.getInstance().isNullOrEmpty(adData.android_info)){
				//跳转应用商城
				String url = adData.android_info.trim();
				if(!url.startsWith("http") && !url.startsWith("https")){
					url = "http://" + url;
				}
				
				Uri uri = Uri.parse(url);
				if(uri != null){
					context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
					return true;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * 供app调用当前AdDetailActivity
	 * @param context   当前使用的上下文，可能是activity，也可能是application，看使用的位置而定
	 * @param targetUrl 目标地址
	 * @param appShareListener app分享接口
	 * @param hiddenNav  是否隐藏底部栏按钮
	 * @param hiddenShare 是否隐藏分享按钮
	 * @return 是否成功
	 */
	public boolean forwardAdDetailFromApp(Context context, String targetUrl, OnAppShareListener appShareListener, boolean hiddenNav, boolean hiddenShare){
		boolean forward = false;
		if(context != null && !StringUtils.getInstance().isNullOrEmpty(targetUrl)){
			AdData adData = new AdData();
			// App-initiated pages are wrapped as OP_I ads so the same detail page handles them.
			adData.action_code = "OP_I";
			adData.target = targetUrl;
			
			AdManager mananger = AdManager.getInstance(context);
			mananger.mCurrentAdData = adData;
			mananger.mCurrentShareListener = null;
			mananger.mCurrentAppShareListener = appShareListener;
			mananger.mIsHiddenShare = hiddenShare;
			mananger.mIsHiddenNav = hiddenNav;
			context.startActivity(new Intent(context, AdDetailActivity.class));
			forward = true;
		}
		
		return forward;
	}
	
	/**
	 * 执行广告操作:该方法用于辨别是否有需要跳转的链接，如果有需要跳转的链接，则会返回true
	 * @param context     当前使用的上下文，可能是activity，也可能是application，看使用的位置而定
	 * @param adData      广告数据对象，此数据为广告接口返回数据
	 * @param shareListener  分享回调接口，如果广告不需要分享功能，可传递null
	 * @param isDownLoadBtn  点击的位置是否是下载按钮
	 * @return            返回bool类型，如果返回true，表示有可执行的跳转操作
	 */
	public boolean forwardAdDetailWithoutAction(Context context, AdData adData, OnShareListener shareListener, boolean isDownLoadBtn){
		//如果是不合法数据，则不处理，直接返回
		if(context == null || adData == null
				||StringUtils.getInstance().isNullOrEmpty(adData.action_code)){
			return false;
		}
		
		//如果点击的是下载按钮，此时可以直接跳转到android_url地址
		if(isDownLoadBtn 
				&& !StringUtils.getInstance().isNullOrEmpty(adData.android_url)){
			Uri uri = Uri.parse(adData.android_url.trim());
			if(uri != null){
				return true;
			}
		}
		
		//根据广告操作码，做出不同的响应事件
		String action_code = adData.action_code;
		if(action_code.equals("OP_A")){
			//打开应用
			if(shareListener != null){
				return true;
			}
		}else if(action_code.equals("CALL")
				&& !StringUtils.getInstance().isNullOrEmpty(adData.phone_no)){
			//点击打电话
			return true;
		}else if(action_code.equals("OP_I")){
			//跳转广告详情页面
			return true;
		}else if(action_code.equals("OP_O")
				&& !StringUtils.getInstance().isNullOrEmpty(adData.target)
				&& Uri.parse(adData.target.trim()) != null){
			//跳转手机浏览器
			return true;
		}else if(action_code.equals("DOWN")
				&& !StringUtils.getInstance().isNullOrEmpty(adData.android_info)
				&& Uri.parse(adData.android_info.trim()) != null){
			//跳转应用商城
			return true;
		}
		
		return false;
	}
	
	/**
	 * 从集合中根据type以及channelId取出相关的广告数据
	 * @param context     当前使用的上下文，可能是activity，也可能是application，看使用的位置而定
	 * @param typeStr     调用广告位类型，如HEAT、T_FOCUS、INTER、BIZ_DIRECT、FEED、F_OPEN
	 * @param channelId   频道id
	 * @return            返回相关type类型，channelId广告
	 */
	public HashMap<Integer, AdData> getAdDataByChannelAndTypeV1(Context context, String channelId, String typeStr){
		HashMap<Integer, AdData> filterDatas = null;
		if(context != null
				&& !StringUtils.getInstance().isNullOrEmpty(typeStr)
				&& mSpaceAdMap != null
				&& mSpaceAdMap.size() > 0){
			
			List<AdData> datas = new ArrayList<AdData>();
			Iterator<Map.Entry<String, AdData>> iter = mSpaceAdMap.entrySet().iterator();
			while(iter.hasNext()) {
				Map.Entry<String, AdData> entry = iter.next();
				AdData adData = entry.getValue();
				datas.add(adData);
			}
			
			filterDatas = new HashMap<Integer, AdData>();
			int size = datas.size();
			for(int i = 0; i < size; i++){
				AdData data = datas.get(i);
				
				//保证数据合法性
				if(data != null 
						&& !StringUtils.getInstance().isNullOrEmpty(data.space)
						&& data.content != null
						&& !StringUtils.getInstance().isNullOrEmpty(data.type)
						&& data.type.equals(typeStr)
						&& !StringUtils.getInstance().isNullOrEmpty(data.tag)
						&& ((!StringUtils.getInstance().isNullOrEmpty(channelId)) 
								|| data.tag.equals("all"))
						&& (data.tag.equals(channelId) 
								|| data.tag.equals("all"))){
					
					// Ad positions from the server start at 1 and are stored here from 0, so
					// position 3 is keyed 2. Positions 0 and 1 both map to key 0, and whichever is
					// iterated later overwrites the other.
					filterDatas.put(data.position == 0 ? 0 : data.position - 1, data);
				}
			}
		}
		
		return filterDatas;
	}
	
	public int getAdScreenMode() {
		return mScreenMode;
	}
	
	/**
	 * 获取广告AdData对象
	 * @param typeStr   调用广告位类型，如HEAT、T_FOCUS、INTER、BIZ_DIRECT、FEED、F_OPEN
	 * @param channelId 频道id
	 * @return 满足修改条件的广告List集合
	 */
	public List<AdData> getAdDataByChannelAndTypeV2(Context context, String channelId, String typeStr){
		List<AdData> filterDatas = new ArrayList<AdData>();
		
		if(context == null || StringUtils.getInstance().isNullOrEmpty(typeStr)){
			return filterDatas;
		}
		
		//如果是原生直投广告，刷新远程数据
		if(typeStr.equals("BIZ_DIRECT")){
			// Asking for BIZ_DIRECT also triggers a throttled remote refresh. The result returned
			// here uses whatever data is already in memory.
			refreshRemoteAds(false);
		}
		
		if((mSpaceAdMap == null || mSpaceAdMap.size() <= 0)
				&& (mRemoteAdMap == null || mRemoteAdMap.size() == 0)){
			return filterDatas;
		}
		
		filterDatas = new ArrayList<AdData>();
		//HEAT、FOOT_BAN、HEAD_NAME类型直接按tag获取单条数据
		if(typeStr.equals("HEAT") || typeStr.equals("FOOT_BAN") || typeStr.equals("HEAD_NAME")) {
			AdData filter = getAdDataByTagAndType(channelId, typeStr);
			if(filter != null){
				filterDatas.add(filter);
				return filterDatas;
			}
		}
		
		//过滤初始化数据和刷新数据
		ConcurrentHashMap<Integer, AdData> spaceAdMap = filterAdDataByTag(channelId, typeStr, mSpaceAdMap);
		ConcurrentHashMap<Integer, AdData> remoteMap = filterAdDataByTag(channelId, typeStr, mRemoteAdMap);
		
		//优先加载初始化数据，再加载位置未被占用的刷新数据
		if(spaceAdMap != null && spaceAdMap.size() > 0){
			Iterator<Map.Entry<Integer, AdData>> iter = spaceAdMap.entrySet().iterator();
			while(iter.hasNext()) {
				Map.Entry<Integer, AdData> entry = iter.next();
				AdData adData = entry.getValue();
				filterDatas.add(adData);
			}
		}
		if(remoteMap != null && remoteMap.size() > 0){
			Iterator<Map.Entry<Integer, AdData>> iter = remoteMap.entrySet().iterator();
			while(iter.hasNext()) {
				Map.Entry<Integer, AdData> entry = iter.next();
				AdData adData = entry.getValue();
				// With no init ads for this tag and type, every remote ad is taken. Without this,
				// the containsKey check alone would still add them, since the map is empty but not
				// null.
				if(spaceAdMap == null || spaceAdMap.size() == 0){
					filterDatas.add(adData);
				}
				
				// Remote ads are only added when their position is not already taken by an init
				// ad. Init data has priority at each slot.
				if(spaceAdMap != null && !spaceAdMap.containsKey(adData.position)){
					filterDatas.add(adData);
				}
			}
		}
		
		//使用集合排序
		if(filterDatas != null && filterDatas.size() > 0){
			// The result is ordered by PositionComparator after merging init and remote ads.
			Collections.sort(filterDatas, new PositionComparator());
		}
		
        //如果是原生直投广告，此时需要过滤相同的数据
		try{
			if(typeStr.equals("BIZ_DIRECT") 
					&& filterDatas != null 
					&& filterDatas.size() > 0){
				List<AdData> arrayList = new ArrayList<AdData>();
				int rawDataSize = filterDatas.size();
		        for (int i = 0; i < rawDataSize; i++) {
		        	AdData adData =  filterDatas.get(i);
		            // Duplicates are removed by equals while keeping the first occurrence, so the
		            // sorted order is preserved.
		            if (!arrayList.contains(adData)) {
		            	arrayList.add(adData);
		            }
		        }  
		        
		        filterDatas.clear();
		        filterDatas.addAll(arrayList);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return filterDatas;
	}
	
	/**
	 * 根据广告位id获取广告View
	 * @param context
	 * @param spaceId 广告位id
	 * @return
	 */
	public AdView getAdViewBySpaceId(Context context, String spaceId) {
		AdView adView = null;
		if(StringUtils.getInstance().isNullOrEmpty(spaceId)){
			return adView;
		}
		
		if(mSpaceAdMap == null || mSpaceAdMap.size() <= 0){
			return adView;
		}
		
		List<AdData> datas = new ArrayList<AdData>();
		Iterator<Map.Entry<String, AdData>> iter = mSpaceAdMap.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry<String, AdData> entry = iter.next();
			AdData adData = entry.getValue();
			datas.add(adData);
		}
		
		AdData adData2 = null;
		if(datas != null && datas.size() > 0){
			int size = datas.size();
			for(int i = 0; i < size; i++){
				AdData data = datas.get(i);
				// Returns the first ad on this space in map iteration order. An ad with a null
				// space would throw here.
				if(data.space.equals(spaceId)){
					adData2 = data;
					break;
				}
			}
			
			if(adData2 != null){
				adView = AdView.getAdViewByAdViewType(context, adData2.type);
				if(adView != null) {
					adView.setAdData(adData2);
					adView.create();
				}
			}
		}
		
		return adView;
	}
	
	/**
	 * 根据传递的tag和类型，获取缓存数据
	 * @param tagKey
	 * @param adTypeKey
	 * @return
	 */
	private AdData getAdDataByTagAndType(String tagKey, String adTypeKey){
		AdData adData = null;
		//按类型过滤初始化数据
		ConcurrentHashMap<String, AdData> spaceAdMap = null;
		if(mSpaceAdMap != null && mSpaceAdMap.size() > 0){
			spaceAdMap = new ConcurrentHashMap<String, AdData>();
			Iterator<Map.Entry<String, AdData>> iter = mSpaceAdMap.entrySet().iterator();
			while(iter.hasNext()) {
				Map.Entry<String, AdData> entry = iter.next();
				AdData data = entry.getValue();
				if(data != null && !StringUtils.getInstance().isNullOrEmpty(data.type)){
					if(data.type.equals(adTypeKey)){
						// Keyed by tag, so among ads of the same type and tag only the last one
						// iterated is kept.
						spaceAdMap.put(data.tag, data);
					}
				}
			}
		}
		
		//如果获取到的数据不合法
		if(spaceAdMap == null || spaceAdMap.size() <= 0){
			return adData;
		}
		
		if(StringUtils.getInstance().isNullOrEmpty(tagKey)){
			// A null or empty tag, or the tag "all", only matches the ad tagged "all".
			return spaceAdMap.containsKey("all") ? spaceAdMap.get("all") : null;
		}
		
		if(!StringUtils.getInstance().isNullOrEmpty(tagKey) && tagKey.equals("all")){
			return spaceAdMap.containsKey("all") ? spaceAdMap.get("all") : null;
		}
		
		// An exact tag match is preferred, and the "all" ad is the fallback (null if none).
		if(!StringUtils.getInstance().isNullOrEmpty(tagKey) && spaceAdMap.containsKey(tagKey)){
			 return spaceAdMap.get(tagKey);
		}
		
		if(!StringUtils.getInstance().isNullOrEmpty(tagKey)){
			return spaceAdMap.get("all");
		}
		
		//其他情况返回空数据
		return adData;
	}
	
	/**
	 * 获取当前焦点位集合
	 */
	public List<String> getCurrentFocusChannels(){
		return mFocusChannels;
	}
	
	/**
	 * 获取当前感兴趣的广告id集合
	 */
	public List<String> getCurrentFocusPlanIds(){
		return mFocusPlanIds;
	}
	
	/**
	 * 获取当前清除数据的起始时间
	 * @return
	 */
	public long getCurrentClearTime(){
		return mClearTime;
	}
	
	/**
	 * 获取播放广告Activity上的回调分享接口
	 * @return
	 */
	public OnShareListener getCurrentMediaShareListener(){
		return mMediaShareListener;
	}
	
	/**
	 * 根据当前频道id，获取热点推荐数据集
	 * @param context
	 * @param channelIdKey
	 * @param showPhotoPopListener 图片加载完成弹出窗口接口
	 * @param hotAdViewListener    热点推荐广告View样式变化回调接口
	 * @return
	 */
	public AdView getHotView(Context context, String channelIdKey, 
			AdHotView.OnShowPopupListener showPhotoPopListener, AdHotView.OnHotAdViewListener hotAdViewListener){
		AdHotView hotView = null;
		if(context != null && showPhotoPopListener != null){
			//获取当前广告热点推荐广告数据
			AdData adData = getAdDataByTagAndType(channelIdKey, "HEAT");
			if(adData == null || StringUtils.getInstance().isNullOrEmpty(adData.space)){
				hotView = null;
			}else{
				hotView = new AdHotView(context);
				hotView.setAdData(adData);
				hotView.create();
				hotView.setListener(showPhotoPopListener, hotAdViewListener);
			}
		}
		
		return hotView;
	}
	
	/**
	 * 获取当前插屏广告分享监听器类对象
	 * @return
	 */
	public OnShareListener getInterShareListener() {
		return mInterShareListener;
	}
	
	/**
	 * 获取广告插屏显示条件是否有效
	 * @return
	 */
	public boolean getInterValid() {
		return mInterValid;
	}
	
	/**
	 * 获取当前SDK状态
	 * @return
	 */
	public boolean getIsEnterHome(){
		return mEnterHome;
	}
	
	public List<AdData> getMagData(Context context, String magCode) {
		List<AdData> results = new ArrayList<AdData>();
		if (context != null && !StringUtils.getInstance().isNullOrEmpty(magCode)) {
				if(mSpaceAdMap != null && mSpaceAdMap.size() > 0){
					Iterator<Map.Entry<String, AdData>> iter = mSpaceAdMap.entrySet().iterator();
					while(iter.hasNext()) {
						Map.Entry<String, AdData> entry = iter.next();
						AdData data = entry.getValue();
						if(data != null && !StringUtils.getInstance().isNullOrEmpty(data.type)){
							if(data.type.equals("MAG_INTER")){
								String macInfo = data.mag_code;
								if(!StringUtils.getInstance().isNullOrEmpty(macInfo)){
									// mag_code may be a comma-separated list, and each item must
									// equal magCode exactly. For example, "a,b" matches "b" but
									// not "a,b".
									if(macInfo.contains(",")){
										String[] mags = macInfo.split(",");
										boolean canForward = false;
										if(mags != null && mags.length > 0){
											for(String str : mags){
												if(str.equals(magCode)){
													canForward = true;
												}
											}
										}
										
										//包含该杂志id则加入结果
										if(canForward){
											results.add(data);
										}
									}else{
										if(macInfo.equals(magCode)) {
											results.add(data);
										}
									} 
								}
							}
						}
					}
				}
		}
		return results;
	}
	
	public AdView getMagView(Context context, AdData adData){
		AdMagView magView = null;
		if(context != null && adData != null && !StringUtils.getInstance().isNullOrEmpty(adData.space)){
			magView = new AdMagView(context);
			magView.setAdData(adData);
			magView.create();
		}
		return magView;
	}
	
	/**
	 * 获取当前点开启广告缓存数据
	 * @param context
	 * @return
	 */
	public AdView getOpenView(Context context) {
		//获取启动页缓存数据
	    CacheFile cacheFile = FileUtils.getStringCache("adlist", context);
	    if(cacheFile == null){
	    	return null;
	    }
	    
	    //获取缓存数据内容，并转换成对象集合
	    String responseBody = cacheFile.fileContent;
	    if(StringUtils.getInstance().isNullOrEmpty(responseBody)){
	    	return null;
	    }
	    
	    List<AdData> adDatas = null;
	    try{
	    	adDatas =new Gson().fromJson(responseBody,new TypeToken<List<AdData>>(){}.getType()); 
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	    
	    if(adDatas == null || adDatas.size() == 0){
	    	return null;
	    }
	    
	    //取出开屏广告缓存数据
	    AdData filterAdData = null;
	    int size = adDatas.size();
	    for(int j = 0; j < size; j++){
	    	filterAdData = adDatas.get(j);
	    	// The first F_OPEN entry in the cached adlist wins. The list is the body that the
	    	// /init request stores under "adlist".
	    	if(filterAdData != null && filterAdData.type.equals("F_OPEN")){
	    		break;
	    	}
	    	filterAdData = null;
	    }
	    
	    //如果获取到的开屏广告数据不合法
    	if(filterAdData == null 
    			|| filterAdData.content == null 
    			|| (StringUtils.getInstance().isNullOrEmpty(filterAdData.content.fileName) 
    					&& StringUtils.getInstance().isNullOrEmpty(filterAdData.content.url))){
	    	return null;
	    }
    	
    	//启动广告
		AdOpenView openView = new AdOpenView(context);
		openView.setAdData(filterAdData);
		openView.create();
		return openView;
	}
	
	public void getRemoteAdData(final Context context, final AdData adData, final Handler handler){
		if(context != null && adData != null
				&& !StringUtils.getInstance().isNullOrEmpty(adData.space)){
			//获取广告数据，加入到内存中，以键值对存储
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try{
						//拼接请求参数
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						ConcurrentHashMap<String, String> defaultParams = CommonParams.getInstance(context).getParams();
						if(defaultParams != null && defaultParams.size() > 0){
							Iterator<Map.Entry<String, String>> iter = defaultParams.entrySet().iterator();
							while(iter.hasNext()) {
								Map.Entry<String, String> entry = iter.next();
								String key = entry.getKey();
								String value = entry.getValue();
								if(StringUtils.getInstance().isNullOrEmpty(key)
										|| StringUtils.getInstance().isNullOrEmpty(value)
										|| key.equals("pid")){
									continue;
								}
								nameValuePairs.add(new BasicNameValuePair(key,value));
							}
						}
						
						// Nothing is requested when there are no usable shared parameters, for
						// example before setUserInfo or init has stored any.
						if(nameValuePairs != null && nameValuePairs.size() > 0){
							// code takes precedence: pid is only sent when the ad has no code.
							if(!StringUtils.getInstance().isNullOrEmpty(adData.code)) {
								nameValuePairs.add(new BasicNameValuePair("code", adData.code));
							} else {
								nameValuePairs.add(new BasicNameValuePair("pid", adData.space));
							}
							//根据参数和调用的接口，进行网络数据请求，返回响应字符串
							String responseString = HttpRequester.request(mAppContext, mConfigStore.buildUrl("/getAd"), nameValuePairs, "");
							//请求结果为空则不处理
							if(!StringUtils.getInstance().isNullOrEmpty(responseString)){
								List<AdData> adDatas = null;
								//将请求的数据结果转换成对象集合
								adDatas =new Gson().fromJson(responseString,new TypeToken<List<AdData>>(){}.getType()); 
								
								if(adDatas == null || adDatas.size() <= 0){
									return;
								}else{
									if(mSpaceAdMap == null){
										mSpaceAdMap = new ConcurrentHashMap<String, AdData>();
									}
									
									int size = adDatas.size();
									for(int i = 0; i < size; i++){
										AdData ad = adDatas.get(i);
										ad.adFrom = 0;
										//FEED、T_FOCUS、BIZ_DIRECT类型的gif广告不处理
										if(ad != null && !StringUtils.getInstance().isNullOrEmpty(ad.style_code)
												&& !StringUtils.getInstance().isNullOrEmpty(ad.type)
												&& ad.style_code.equals("GIF")
												&& (ad.type.equals("FEED")
												|| ad.type.equals("T_FOCUS")
												|| ad.type.equals("BIZ_DIRECT")) ){
											continue;
										}
										
										//本次数据有效
										if(ad == null || StringUtils.getInstance().isNullOrEmpty(ad.space)){
											continue;
										}
										
										// Ads from getAd are keyed by space only, even MAG_INTER
										// ones, and replace any ad already stored for that space.
										if(mSpaceAdMap.containsKey(ad.space)){
											mSpaceAdMap.remove(ad.space);
											mSpaceAdMap.put(ad.space, ad);
										}else{
											mSpaceAdMap.put(ad.space, ad);
										}
										
										if(!StringUtils.getInstance().isNullOrEmpty(ad.style_code)){
											String styleCode = ad.style_code;
											if(styleCode.equals("GIF")){
												//gif资源未缓存时开始下载
												String codeUrl = CommonParams.getInstance(mAppContext).getAdUrl(ad);
												if(!StringUtils.getInstance().isNullOrEmpty(codeUrl)){
													MediaDownloader downloaderTask = new MediaDownloader();
													downloaderTask.setUrl(codeUrl);
													String targetPath = downloaderTask.getCachePath();
													// The download only starts when getCachePath returns
													// nothing, meaning the GIF is not cached yet.
													if(StringUtils.getInstance().isNullOrEmpty(targetPath)){
														downloaderTask.startDownload();
													}
												}
											}
												
											String typeStr = ad.type;
											if(!StringUtils.getInstance().isNullOrEmpty(typeStr) 
													&& typeStr.equals("F_OPEN")
													&& styleCode.equals("IMG")){
												if(handler != null){
													Message message = new Message();
													message.what = 0;
													message.obj = ad;
													// The caller's handler receives what 0 with the ad
													// itself, delayed by 2 seconds, for F_OPEN image ads
													// only.
													handler.sendMessageDelayed(message, 2000);
												}
											}
										}
									}
									return;
								}
							}else{
								return;
							}
						}else{
							return;
						}
					}catch(Exception e){
					}
				}
			}).start();
		}
	}
	
	public String getShareImgUrl(AdData adData){
		if(adData == null){
			return "";
		}
		
		// The base path is only prefixed when both it and share_url are non-empty. Otherwise
		// share_url is returned as is, possibly null.
		return StringUtils.getInstance().isNullOrEmpty(adData.basePath) 
				|| StringUtils.getInstance().isNullOrEmpty(adData.share_url) ? adData.share_url 
						: (adData.basePath + adData.share_url);
	}
	
	public String getShareTitle(AdData adData){
		//广告title不能为空字符串
		return adData != null && !StringUtils.getInstance().isNullOrEmpty(adData.share_title) ? adData.share_title : "";
	}
	
	public String getShareUrl(AdData adData){
		if(adData == null){
			return "";
		}
		
		String url = adData.target;
		// Fallback order is target, then android_info, then android_url, and android_url is only
		// used for DOWN ads. An empty string is returned if none apply.
		if(StringUtils.getInstance().isNullOrEmpty(url)){
			url = adData.android_info;
			if(StringUtils.getInstance().isNullOrEmpty(url)){
				if(!StringUtils.getInstance().isNullOrEmpty(adData.action_code) 
						&& adData.action_code.equals("DOWN")
						&& !StringUtils.getInstance().isNullOrEmpty(adData.android_url)){
					url = adData.android_url;
				}else{
					return "";
				}
			}
		}
		
		return url;
	}

	/**
	 * 初始化广告SDK
	 * @param baseUlr    接口地址
	 * @param userInfo   用户数据
	 * @param listener   初始化监听器类对象
	 */
	@Deprecated
	public void initAdSDK(String baseUlr, List<NameValuePair> userInfo, OnInitResultListener listener){ 
		CommonParams.getInstance(mAppContext).setBaseUrl(baseUlr);
		initAds(userInfo, listener, "");
	}
	
	public void initAdSDK(String baseUlr, List<NameValuePair> userInfo, OnInitResultListener listener, String appId) {
		CommonParams.getInstance(mAppContext).setBaseUrl(baseUlr);
		initAds(userInfo, listener, appId);
	}
	
	private void initAds(final List<NameValuePair> userInfo,
			OnInitResultListener listener, final String appId) {
		mEnterHome = false;
		mInitListener = listener;
		//在子线程中请求初始化数据
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try{
					//拼接请求参数
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					if(userInfo != null && userInfo.size() > 0){
						nameValuePairs.addAll(userInfo);
					} 
					
					List<NameValuePair> params = CommonParams.getInstance(mAppContext).getDefaultParams();
					nameValuePairs.addAll(params);
					if(!StringUtils.getInstance().isNullOrEmpty(appId)) {
						nameValuePairs.add(new BasicNameValuePair("appId", appId));
					} else {
						// When no appId is given, a fixed default value is sent.
						nameValuePairs.add(new BasicNameValuePair("appId", "cd"));
					}
					nameValuePairs.add(new BasicNameValuePair("androidid", AppConfigUtils.getAndroidId(mAppContext)));
					//读取缓存的应用参数，补全缺失的用户信息
					CacheFile cacheFile = FileUtils.getStringCache("params", mAppContext);
					if(cacheFile != null && !StringUtils.getInstance().isNullOrEmpty(cacheFile.fileContent)){
						String responseBody = cacheFile.fileContent;
						AdAppInfo appInfo = new Gson().fromJson(responseBody, new TypeToken<AdAppInfo>(){}.getType());
						if(appInfo != null && nameValuePairs != null && nameValuePairs.size() > 0){
							//判断集合中是否已经包含真实区域信息，如果不包含，则新增
							HashMap<String, String> hashMaps = new HashMap<String, String>();
							int nameValuePairsSize = nameValuePairs.size();
							for(int i = 0; i < nameValuePairsSize; i++){
								NameValuePair nameValuePair = nameValuePairs.get(i);
								if(nameValuePair == null){
									continue;
								}
								
								String name = nameValuePair.getName();
								String value = nameValuePair.getValue();
								if(StringUtils.getInstance().isNullOrEmpty(name)
										|| StringUtils.getInstance().isNullOrEmpty(value)){
									continue;
								}
								
								hashMaps.put(name, value);
							}
							
							// Cached app info only fills fields that are missing or empty in the
							// outgoing parameters. Values from the caller or the defaults are
							// never overridden.
							if((!hashMaps.containsKey("area") 
									|| StringUtils.getInstance().isNullOrEmpty(hashMaps.get("area")))
									&& !StringUtils.getInstance().isNullOrEmpty(appInfo.area)){
								nameValuePairs.add(new BasicNameValuePair("area", appInfo.area));
							}
							
							if((!hashMaps.containsKey("userId") 
									|| StringUtils.getInstance().isNullOrEmpty(hashMaps.get("userId")))
									&& !StringUtils.getInstance().isNullOrEmpty(appInfo.userId)){
								nameValuePairs.add(new BasicNameValuePair("userId", appInfo.userId));
							}
							
							if((!hashMaps.containsKey("userName") 
									|| StringUtils.getInstance().isNullOrEmpty(hashMaps.get("userName")))
									&& !StringUtils.getInstance().isNullOrEmpty(appInfo.userName)){
								nameValuePairs.add(new BasicNameValuePair("userName", appInfo.userName));
							}
							
							if((!hashMaps.containsKey("channel") 
									|| StringUtils.getInstance().isNullOrEmpty(hashMaps.get("channel")))
									&& !StringUtils.getInstance().isNullOrEmpty(appInfo.channel)){
								nameValuePairs.add(new BasicNameValuePair("channel", appInfo.channel));
							}
							
							if((!hashMaps.containsKey("mobile") 
									|| StringUtils.getInstance().isNullOrEmpty(hashMaps.get("mobile")))
									&& !StringUtils.getInstance().isNullOrEmpty(appInfo.mobile)){
								nameValuePairs.add(new BasicNameValuePair("mobile", appInfo.mobile));
							}
						}
					}
					
					//将最新的用户信息添加到参数集合中
					CommonParams configStore = CommonParams.getInstance(mAppContext);
					// The merged parameters are saved before the /init request, so later refresh,
					// getAd and report requests reuse them even if init fails.
					configStore.setParams(nameValuePairs);
					
					//根据参数和调用的接口，进行网络数据请求，返回响应字符串
					String responseBody = HttpRequester.request(mAppContext, mConfigStore.buildUrl("/init"), nameValuePairs, "adlist");
					if(StringUtils.getInstance().isNullOrEmpty(responseBody)){
						// Even when init fails, message 1 still runs a refresh, so the listener
						// can receive success if earlier cached data exists in mSpaceAdMap.
						mHandler.sendEmptyMessage(1);
						return;
					}else{
						//将请求的数据结果转换成对象集合
						List<AdData> adDatas = new Gson().fromJson(responseBody,new TypeToken<List<AdData>>(){}.getType());
						if(adDatas == null || adDatas.size() <= 0){
							mHandler.sendEmptyMessage(1);
							return;
						}else{
							//如果服务器返回的数据集合非空，则直接进行数据处理，存储到内存缓存中
							 int size = adDatas.size();
							for(int i = 0; i < size; i++){
								AdData ad = adDatas.get(i);
								ad.adFrom = 0;
								//FEED、T_FOCUS、BIZ_DIRECT类型的gif广告不处理
								if(ad != null && !StringUtils.getInstance().isNullOrEmpty(ad.style_code) 
										&& !StringUtils.getInstance().isNullOrEmpty(ad.type)
										&& ad.style_code.equals("GIF")
										&& (ad.type.equals("FEED")
										|| ad.type.equals("T_FOCUS")
										|| ad.type.equals("BIZ_DIRECT")) ){
									continue;
								}
								
								//本次数据有效
								if(ad == null || StringUtils.getInstance().isNullOrEmpty(ad.space)){
									continue;
								}
								
								if(!StringUtils.getInstance().isNullOrEmpty(ad.type) && ad.type.equals("MAG_INTER")){
									// Same keying as the remote map: MAG_INTER uses space plus
									// planId, all others use space only, so a later ad on the same
									// space replaces an earlier one.
									mSpaceAdMap.put(ad.space + ad.planId, ad);
								}else{
									mSpaceAdMap.put(ad.space, ad);
								}
								
								if(!StringUtils.getInstance().isNullOrEmpty(ad.style_code)){
									String styleCode = ad.style_code;
									if(styleCode.equals("GIF")){
										//gif资源未缓存时开始下载
										String codeUrl = CommonParams.getInstance(mAppContext).getAdUrl(ad);
										if(!StringUtils.getInstance().isNullOrEmpty(codeUrl)){
											MediaDownloader downloader = new MediaDownloader();
											downloader.setUrl(codeUrl);
											String targetPath = downloader.getCachePath();
											if(StringUtils.getInstance().isNullOrEmpty(targetPath)){
												downloader.startDownload();
											}
										}
									}
										
									//开屏需要预加载图片
									String typeStr = ad.type;
									// Open-screen images are preloaded so the cached start page
									// can show them without waiting for the network.
									if(!StringUtils.getInstance().isNullOrEmpty(typeStr) 
											&& typeStr.equals("F_OPEN")
											&& styleCode.equals("IMG")){
										String imgPath = CommonParams.getInstance(mAppContext).getAdUrl(ad);
										ImageUtils.loadImage(mAppContext, imgPath);
									}
								}
							}
							//下载数据成功
							mHandler.sendEmptyMessage(0);
							return;
						}
					}
				}catch(Exception e){
					e.printStackTrace();
					// Any exception during init, including a malformed JSON body, is reported the
					// same way as an empty response.
					mHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
	
	/**
	 * 上报当前插屏、贴片、含有点击事件关注事件
	 * @param url
	 * @param adData
	 */
	public void insterestReport(final String url, final AdData adData){
		if(!StringUtils.getInstance().isNullOrEmpty(url) && adData != null && !StringUtils.getInstance().isNullOrEmpty(adData.space)){
			//在子线程中上报
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try{
						//拼接请求参数
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						ConcurrentHashMap<String, String> defaultParams = CommonParams.getInstance(mAppContext).getParams();
						if(defaultParams != null && defaultParams.size() > 0){
							Iterator<Map.Entry<String, String>> iter = defaultParams.entrySet().iterator();
							while(iter.hasNext()) {
								Map.Entry<String, String> entry = iter.next();
								String key = entry.getKey();
								String value = entry.getValue();
								// Report requests copy every stored parameter as is, including
								// empty values, before adding the ad-specific fields.
								nameValuePairs.add(new BasicNameValuePair(key,value));
							}
						}
						
						if(nameValuePairs != null && nameValuePairs.size() != 0){
							nameValuePairs.add(new BasicNameValuePair("source", "0"));
							// planId is sent as a string, "null" when absent.
							nameValuePairs.add(new BasicNameValuePair("planId", adData.planId + ""));
							nameValuePairs.add(new BasicNameValuePair("pid", adData.space));
							nameValuePairs.add(new BasicNameValuePair("androidid", AppConfigUtils.getAndroidId(mAppContext)));
							nameValuePairs.add(new BasicNameValuePair("ip", AppConfigUtils.getDeviceIp(mAppContext)));
							//根据参数和调用的接口，进行网络数据请求
							HttpRequester.request(mAppContext, CommonParams.getInstance(mAppContext).buildUrl(url), nameValuePairs, "");
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	public boolean isNightMode(){
		// Screen mode 1 is treated as night mode, and the default is 0.
		return mScreenMode == 1;
	}
	
	/**
	 * 判断当日是否超过展示限制值
	 * @param adData
	 * @param context
	 * @return
	 */
	public boolean isShowLimitInDay(AdData adData, Context context){
		int time = Utils.getShowCountInDay(adData, context);
		// When show_no is 0 (not configured), the limit defaults to 3 shows per day, and an ad
		// reaching the limit is hidden.
		int limit = adData.show_no == 0 ? 3 : adData.show_no; //未配置时默认每日最多展示3次
		return time >= limit;
	}
	
	/**
	 * 将某个焦点图id移动到末端
	 * @param channelId
	 */
	public void moveToLast(String channelId){
		if(mFocusChannels != null){
			// Removes the first matching occurrence and appends it. A channel that was not in the
			// list is still appended.
			mFocusChannels.remove(channelId);
			mFocusChannels.add(channelId);
		}
	}
	
	/**
	 * 当前网络发生了切换
	 */
	public void netChanged(){
		if(mAdPlayerView != null){
			mAdPlayerView.netChanged();
		}
	}
	
	/**
	 * 上报当前广告播放
	 * @param adData
	 */
	public void playReport(final AdData adData){
		if(adData != null && !StringUtils.getInstance().isNullOrEmpty(adData.space)){
			//在子线程中上报
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try{
						//拼接请求参数
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						ConcurrentHashMap<String, String> defaultParams = CommonParams.getInstance(mAppContext).getParams();
						if(defaultParams != null && defaultParams.size() > 0){
							Iterator<Map.Entry<String, String>> iter = defaultParams.entrySet().iterator();
							while(iter.hasNext()) {
								Map.Entry<String, String> entry = iter.next();
								String key = entry.getKey();
								String value = entry.getValue();
								nameValuePairs.add(new BasicNameValuePair(key,value));
							}
						}
						
						if(nameValuePairs != null && nameValuePairs.size() != 0){
							nameValuePairs.add(new BasicNameValuePair("source", "0"));
							nameValuePairs.add(new BasicNameValuePair("planId", adData.planId + ""));
							nameValuePairs.add(new BasicNameValuePair("pid", adData.space));
							nameValuePairs.add(new BasicNameValuePair("androidid", AppConfigUtils.getAndroidId(mAppContext)));
							nameValuePairs.add(new BasicNameValuePair("ip", AppConfigUtils.getDeviceIp(mAppContext)));
							//根据参数和调用的接口，进行网络数据请求
							HttpRequester.request(mAppContext, CommonParams.getInstance(mAppContext).buildUrl("/play"), nameValuePairs, "");
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	/**
	 * 设置SDK屏显样式，根据此值可以加载广告传递的对应类型模板
	 * @param screenMode
	 */
	public void setAdScreenMode(int screenMode){
		mScreenMode = screenMode;
	}
	
	/**
	 * 设置当前显示页面广告播放View
	 * @param adPlayerView
	 */
	public void setCurrentAdPlayerView(AdPlayerView adPlayerView){
		// The previous player is force-closed before the new one is set, so only one ad player is
		// active at a time.
		if(mAdPlayerView != null){
			//强制关闭之前的广告播放
			mAdPlayerView.close(true);
		}
		//设置新的类对象
		mAdPlayerView = adPlayerView;
	}
	
	/**
	 * 设置当前焦点图缓存的起始时间
	 */
	public void setCurrentClearTime(){
		mClearTime = System.currentTimeMillis();
	}
	
	/**
	 * 设置播放广告Activity上的回调分享接口
	 * @param listener
	 */
	public void setCurretMediaShareListener(OnShareListener listener){
		// A null listener is ignored and leaves the previous one in place.
		if(listener != null){
			mMediaShareListener = listener;
		}
	}
	
	/**
	 * 根据外来传递的进入主页的状态，更新控制SDK中广告的启动状态
	 * @param enterHome
	 */
	public void setEnterHome(boolean enterHome){
		mEnterHome = enterHome;
	}
	
	/**
	 * 设置插屏广告是否有效
	 */
	public void setInterValid(boolean valid) {
		mInterValid = valid;
	}
	
	public void setShowCountInDay(AdData adData, Context context){
		Utils.setShowCountInDay(adData, context);
	}
	
	public void setUserInfo(List<NameValuePair> userInfo){
		HashMap<String, String> params = new HashMap<String, String>();
		//将原来的缓存与新缓存数据进行整合
		params.putAll(CommonParams.getInstance(mAppContext).getParams());
		// Stored parameters are only rewritten when the given list is non-empty.
		if(userInfo != null && userInfo.size() > 0){
			int userInfoSize = userInfo.size();
			for(int i = 0; i < userInfoSize; i++){
				NameValuePair entity = userInfo.get(i);
				if(entity == null){
					continue;
				}
				
				String key = entity.getName();
				String value = entity.getValue();
				if(StringUtils.getInstance().isNullOrEmpty(key)
						|| StringUtils.getInstance().isNullOrEmpty(value)){
					continue;
				}
				
				// Newer non-empty values replace stored ones. Empty values never clear an existing
				// entry.
				if(params.containsKey(key)){
					params.remove(key);
					params.put(key, value);
				}else{
					params.put(key, value);
				}
			}
			
			CommonParams configStore = CommonParams.getInstance(mAppContext);
			configStore.setParams(params);
		}
	}
	
	/**
	 * 显示插屏广告
	 */
	public AdView showInterView(Context context, OnShareListener shareListener) {
		mInterShareListener = shareListener;
		mInterContext = context;
		
		// Only the first INTER ad after sorting is considered.
		List<AdData> infos = getAdDataByChannelAndTypeV2(context, "", "INTER");
		if(infos != null && infos.size() > 0){
			AdData infoAdData = infos.get(0);
			if(infoAdData == null){
				return null;
			}
			
			//超过展示最大限制不展示
			if(isShowLimitInDay(infoAdData, mInterContext)) {
				return null;
			}
			
			// The ad is shown only while interstitials are enabled, the app has not entered home,
			// and the network is up. The daily count is recorded just before forwarding.
			if(getInterValid() && !mEnterHome 
					&& NetworkUtils.isNetworkAvailable(mInterContext)){
				//设置展示时间
				setShowCountInDay(infoAdData, mInterContext);
				AdInterActivity.forward(mInterContext, infoAdData);
			}
		}
		
		// Always returns null, because the interstitial is shown as an activity rather than a
		// view.
		return null;
	}
	
	private static ConcurrentHashMap<Integer, AdData> filterAdDataByTag(String tagKey, String typeKey, ConcurrentHashMap<String, AdData> adDatas){
		ConcurrentHashMap<Integer, AdData> infos = new ConcurrentHashMap<Integer, AdData>();
		if(adDatas == null || adDatas.size() == 0){
			return infos;
		}
		
		ConcurrentHashMap<String, AdData> oldAdData = adDatas;
		List<AdData> filterAdDatas = new ArrayList<AdData>();
		if(oldAdData != null && oldAdData.size() > 0){
			Iterator<ConcurrentHashMap.Entry<String, AdData>>  iterator=oldAdData.entrySet().iterator();  
			while(iterator.hasNext()) {  
				filterAdDatas.add(iterator.next().getValue());
			}  
		}
		
	    //如果从缓存中取出的数据始终为空，则直接返回空数据
		if(filterAdDatas != null && filterAdDatas.size() < 1){
			return infos;
		}
		
		int size = filterAdDatas == null ? 0 : filterAdDatas.size();
		for(int i = 0; i < size; i++){
			AdData adData = filterAdDatas.get(i);
			if((adData != null)
					&& !StringUtils.getInstance().isNullOrEmpty(adData.space)
					&& adData.content != null
					&& !StringUtils.getInstance().isNullOrEmpty(adData.type)
					&& adData.type.equals(typeKey)
					&& !StringUtils.getInstance().isNullOrEmpty(adData.tag)
					&& ((!StringUtils.getInstance().isNullOrEmpty(tagKey)) || (adData.tag.equals("all")))
					&& (adData.tag.equals(tagKey) || (adData.tag.equals("all")))){
				if(adData.type.equals("T_FOCUS")){
					//焦点图位置从1开始，转换为从0开始
					adData.position = adData.position == 0 ? 0 : adData.position - 1;
				}
				
				// The key is the position, so two ads of the same type and tag with the same
				// position collapse to one, and the later one iterated wins.
				infos.put(adData.position, adData);
			}
		}
		
		return infos;
	}
	
	/**
	 * 调用刷新接口更新刷新广告数据，两次请求间隔不少于2秒
	 * @param isShowSuccess 是否发送初始化结果消息
	 */
	final void refreshRemoteAds(final boolean isShowSuccess) {
		// Calls less than 2 seconds after the previous refresh are dropped, including ones
		// triggered by init messages 0 or 1.
		if(System.currentTimeMillis() - mLastRefreshTime < 2000L){
			return;
		}
		
		// The timestamp is set before the request starts, so a failing request still blocks
		// retries for 2 seconds.
		mLastRefreshTime = System.currentTimeMillis();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				//拼接请求参数
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				ConcurrentHashMap<String, String> defaultParams = CommonParams.getInstance(mAppContext).getParams();
				if(defaultParams != null && defaultParams.size() > 0){
					Iterator<Map.Entry<String, String>> iter = defaultParams.entrySet().iterator();
					while(iter.hasNext()) {
						Map.Entry<String, String> entry = iter.next();
						String key = entry.getKey();
						String value = entry.getValue();
						if(StringUtils.getInstance().isNullOrEmpty(key)
								|| StringUtils.getInstance().isNullOrEmpty(value)
								|| key.equals("pid")){
							continue;
						}
						nameValuePairs.add(new BasicNameValuePair(key,value));
					}
				}
				
				if(nameValuePairs != null && nameValuePairs.size() > 0){
					try{
						String responseBody = HttpRequester.request(mAppContext, mConfigStore.buildUrl("/sp"), nameValuePairs, "");
						// When this call came from init and the response is empty, the result
						// reported to the init listener depends only on whether init already
						// filled mSpaceAdMap.
						if(StringUtils.getInstance().isNullOrEmpty(responseBody) && isShowSuccess){
							if(mSpaceAdMap == null || mSpaceAdMap.size() == 0){
								//刷新消息
								mHandler.sendEmptyMessage(AdManager.INIT_FAIL);
							}else{
								//刷新消息
								mHandler.sendEmptyMessage(AdManager.INIT_SUCCESS);
							}
						}else{
							//将请求的数据结果转换成对象集合
							List<AdData> adDatas = new Gson().fromJson(responseBody,new TypeToken<List<AdData>>(){}.getType());
							if(adDatas == null || adDatas.size() <= 0){
								if(isShowSuccess){
									if(mSpaceAdMap == null || mSpaceAdMap.size() == 0){
										//刷新消息
										mHandler.sendEmptyMessage(AdManager.INIT_FAIL);
									}else{
										//刷新消息
										mHandler.sendEmptyMessage(AdManager.INIT_SUCCESS);
									}
								}
								return;
							}else{
								if(mRemoteAdMap == null){
									mRemoteAdMap = new ConcurrentHashMap<String, AdData>();
								}
								
								//每次服务器返回都做一次清除
								mRemoteAdMap.clear();
								
								//如果服务器返回的数据集合非空，则直接进行数据处理，存储到内存缓存中
								int size = adDatas.size();
								for(int i = 0; i < size; i++){
									AdData ad = adDatas.get(i);
									// adFrom 1 marks ads from the refresh endpoint, and 0 marks
									// ads from init or getAd.
									ad.adFrom = 1;
									//FEED、T_FOCUS、BIZ_DIRECT类型的gif广告不处理
									if(ad != null && !StringUtils.getInstance().isNullOrEmpty(ad.style_code)
											&& !StringUtils.getInstance().isNullOrEmpty(ad.type)
											&& ad.style_code.equals("GIF")
											&& (ad.type.equals("FEED")
											|| ad.type.equals("T_FOCUS")
											|| ad.type.equals("BIZ_DIRECT"))){
										continue;
									}
									
									//本次数据有效
									if(ad == null || StringUtils.getInstance().isNullOrEmpty(ad.space)){
										continue;
									}
									
									// MAG_INTER ads are keyed by space plus planId, so several
									// plans on the same space can coexist. Other types keep one ad
									// per space.
									if(!StringUtils.getInstance().isNullOrEmpty(ad.type) && ad.type.equals("MAG_INTER")){
										mRemoteAdMap.put(ad.space + ad.planId, ad);
									}else{
										mRemoteAdMap.put(ad.space, ad);
									}
										
									if(!StringUtils.getInstance().isNullOrEmpty(ad.style_code)){
										String styleCode = ad.style_code;
										if(styleCode.equals("GIF")){
											//gif资源未缓存时开始下载
											String codeUrl = CommonParams.getInstance(mAppContext).getAdUrl(ad);
											if(!StringUtils.getInstance().isNullOrEmpty(codeUrl)){
												MediaDownloader downloader = new MediaDownloader();
												downloader.setUrl(codeUrl);
												String targetPath = downloader.getCachePath();
												if(StringUtils.getInstance().isNullOrEmpty(targetPath)){
													downloader.startDownload();
												}
											}
										}
											
										//开屏需要预加载图片
										String typeStr = ad.type;
										if(!StringUtils.getInstance().isNullOrEmpty(typeStr) 
												&& typeStr.equals("F_OPEN")
												&& styleCode.equals("IMG")){
											String imgPath = CommonParams.getInstance(mAppContext).getAdUrl(ad);
											ImageUtils.loadImage(mAppContext, imgPath);
										}
									}
								}
								
								if(isShowSuccess){
									//刷新消息
									mHandler.sendEmptyMessage(AdManager.INIT_SUCCESS);
								}
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	/**
	 * 初始化接口回调类
	 */
	public interface OnInitResultListener {
		public void onResult(boolean success, String errorMsg);
	}
}
