/*
 * Wraps one ad SDK manager behind a lazily created singleton, so the rest of the app can start the
 * SDK, fetch ad data and views per channel or magazine, and build share content. The private
 * constructor obtains the manager once and keeps it in a static field. Each wrapper checks that
 * field for null first and then returns null or false, except getEnterHome, which returns true.
 * destory clears both statics, so calls through an old reference get those fallbacks until
 * instance() builds a new object. SDK setup runs only while a counter in the app config is zero.
 */
package viva.reader.ad.util;

import android.content.Context;
import android.text.TextUtils;

import com.solnorix.listeners.OnShareListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.view.AdHotView;
import com.solnorix.view.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import viva.reader.ad.AdShareActivity;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.meta.ShareModel;
import viva.reader.meta.guidance.Subscription;

public class GetAd {
	/**
	 * Set on the first instance() call and reset to null by destory.
	 */
	private static GetAd mGetAd;
	/**
	 * Static, so every GetAd object shares it; it is always built from the application context,
	 * never from a caller's context.
	 */
	private static AdManager mAM;
	
	public static final String GET_FEED_AD_INDEX = "6";
	
	public static final String HEAD_NAME = "HEAD_NAME";
	// 打开广告
	public static final String F_OPEN = "F_OPEN";
	public static final String H_OPEN = "H_OPEN";
	// 无图广告
	public static final String WORDS = "WORDS";
	public static final String HEAT = "HEAT";
	public static final String T_FOCUS = "T_FOCUS";
	// 底部广告
	public static final String FOOT_BAN = "FOOT_BAN";
	public static final String FEED = "FEED";
	public static final String BIZ_DIRECT= "BIZ_DIRECT";
	// 插屏广告
	public static final String INTER = "INTER";
	// 杂志广告
	public static final String MAG_INTER = "MAG_INTER";

	public static final int GET_REFRESH_DATA_SUCCESS = 2;
	public static final int REFRESH = 3;


	private GetAd() {
		mAM = AdManager.getInstance(VivaApplication.getAppContext());
	}

	public static GetAd instance() {
		if (mGetAd == null) {
			mGetAd = new GetAd();
		}
		return mGetAd;
	}

	/**
	 * Only drops the references; the SDK itself is shut down separately through exitAdSDK.
	 */
	public void destory() {
		if (mAM != null) {
			mAM = null;
		}
		if (mGetAd != null) {
			mGetAd = null;
		}
	}
	
	/**
	 * 该方法用于初始化广告SDK，只初始化一次
	 */
	public void initAdSdk(String tag) {

        // In the JCWB configuration, the configured app id replaces the caller's tag as the last
        // init argument; both paths share the same once-only counter.
        if (AppConfig.isJCWB()) {
            initAdSdkAppId(AppConfig.AD_APP_ID);
        } else {
		 // The counter is raised before the init call, so later calls are skipped even if the
		 // first init reports failure through the empty result listener.
		 if (mAM != null && VivaApplication.config.initSDKCount == 0) {
			VivaApplication.config.initSDKCount++;
			mAM.initAdSDK("http://ads.example/sdk", getUserInfo(),
					new AdManager.OnInitResultListener() {

						@Override
						public void onResult(boolean isSuccess, String desc) {
						}
					}, tag);
			
			// Night mode maps to screen mode 1 and day mode to 0, so the SDK's promotion pages
			// match the app theme from the start.
			int theme = VivaApplication.config.isNightMode() ? 1 : 0;
			if (theme == 1) {
				mAM.setAdScreenMode(1);
			} else if (theme == 0) {
				mAM.setAdScreenMode(0);
			}
			
		  }
        }
	}
	
	/**
	 * 该方法用于以指定AppId初始化广告SDK
	 */
	public void initAdSdkAppId(String appId) {
		// Same once-only guard as initAdSdk: if initAdSdk already ran, this call does nothing and
		// the given appId is ignored.
		if (mAM != null && VivaApplication.config.initSDKCount == 0) {
			VivaApplication.config.initSDKCount++;
			mAM.initAdSDK("http://ads.example/sdk", getUserInfo(),
					new AdManager.OnInitResultListener() {

						@Override
						public void onResult(boolean isSuccess, String desc) {
							
						}
					}, appId);
			
			int theme = VivaApplication.config.isNightMode() ? 1 : 0;
			if (theme == 1) {
				mAM.setAdScreenMode(1);
			} else if (theme == 0) {
				mAM.setAdScreenMode(0);
			}

		}
	}

	/**
	 * true 有插屏广告内容,false 无插屏广告内容
	 */
	public boolean getInterValid() {
		if (mAM == null)
			return false;
		return mAM.getInterValid();
	}

	public void setInterValid(boolean isValid) {
		if (mAM != null)
			mAM.setInterValid(isValid);
	}
	
	/**
	 * 插屏广告
	 */
	public AdView showInterView(Context context, OnShareListener mOnShareListener) {
		if (mAM == null)
			return null;
		return mAM.showInterView(context, mOnShareListener);
	}

	/**
	 * ture 代表进入杂志、杂志列表、杂志内容界面
	 */
	public boolean getEnterHome() {
		// With no manager this reports true rather than false.
		if (mAM == null)
			return true;
		return mAM.getIsEnterHome();
	}

	/**
	 * ture 代表进入杂志、杂志列表、杂志内容界面
	 */
	public void setEnterHome(boolean enterHome) {
		if (mAM != null)
			mAM.setEnterHome(enterHome);
	}

	/**
	 * 设置广告推广页面样式
	 */
	public void setAdScreenMode(int mode) {
		if (mAM != null)
			mAM.setAdScreenMode(mode);
	}

	/**
	 * 向广告SDK同步用户信息
	 */
	public void setUserInfo() {
		if (mAM != null) {
			mAM.setUserInfo(getUserInfo());
		}
	}
	
	/**
	 * 组装用户信息：地域、订阅栏目、用户id、版本号
	 */
	public List<NameValuePair> getUserInfo() {
		// Pairs are added in the order area, channel, optional userId, version. Example: login id
		// 0 gives three pairs with no userId; login id 42 adds userId "42" as the third pair.
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("area",
				VivaApplication.config.getCurrentCity()));
		paramsList.add(new BasicNameValuePair("channel", getAllChannelStr()));
		int userId = Login.getLoginId(VivaApplication.getAppContext());
		if (userId != 0) {
			paramsList.add(new BasicNameValuePair("userId", userId + ""));
		}
		paramsList.add(new BasicNameValuePair("version", VivaApplication.sVersion));
		return paramsList;
	}
	
	/**
	 * 快讯
	 * return HashMap<Integer, AdData>
	 */
	public HashMap<Integer, AdData> getAllFeedDataByChannel(Context context, String channel) {
		if (mAM == null) 
			return null;
		return mAM.getAllFeedDataByChannel(context, channel);
	}
	
	/**
	 * 获取获取栏目下广告数据（旧版本）HashMap<Integer, AdData> 
	 * 
	 */
	public HashMap<Integer, AdData> getAdDataByChannelAndTypeV1(Context context, String channel, String placeId) {
		if (mAM == null)
			return null;
		return mAM.getAdDataByChannelAndTypeV1(context, channel, placeId);
	}
	
	/**
	 * 获取栏目下广告数据 List<AdData>
	 * 
	 */
	public List<AdData> getAdDataByChannelAndTypeV2(Context context, String channel, String placeId) {
		if (mAM == null)
			return null;
		return mAM.getAdDataByChannelAndTypeV2(context, channel, placeId);
	}

	/**
	 * 获取杂志封面的广告数据，需要传入杂志id
	 */
	public List<AdData> getMagData(Context context, String magId) {
		if (mAM == null)
			return null;
		return mAM.getMagData(context, magId);
	}

	/**
	 * 获取栏目下的热区广告
	 */
	public AdView getHotView(Context context, String channel, AdHotView.OnShowPopupListener mOnShowPopupListener, AdHotView.OnHotAdViewListener mOnHotAdViewListener) {
		if (mAM == null) 
			return null;
		return mAM.getHotView(context, channel, mOnShowPopupListener, mOnHotAdViewListener);
	}

	
	/**
	 * 该方法用于把 getMagData 中获取的 AdData 用以展示杂志封面广告
	 */
	public AdView getMagView(Context context, AdData adData) {
		if (mAM == null) 
			return null;
		return mAM.getMagView(context, adData);
	}

	/**
	 * 获取OpenView 若返回的不为 null,则直接填入容器中,便会自动显示广告, 若返回的为 null,则不必处理
	 */
	public AdView getOpenView() {
		if (mAM == null) 
			return null;
		return mAM.getOpenView(VivaApplication.getAppContext());
	}
	
	/**
	 * 跳转到广告详情
	 */
	public boolean forwardAdDetail(Context context, AdData adData, OnShareListener mOnShareListener) {
		if (mAM != null) {
			return mAM.forwardAdDetail(context, adData, mOnShareListener, false);
		}
		return false;
	}
	
	/**
	 * 获取全部订阅的栏目
	 */
	public String getAllChannelStr() {
		String result;
		// Builds comma-separated type.id tokens from the current user's subscriptions and skips
		// null entries. Example: subscriptions (type 1, id 5) and (type 2, id 9) give "1.5,2.9".
		ArrayList<Subscription> sub = VivaApplication.getUser(VivaApplication.getAppContext()).getmSubScription();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < sub.size(); i++) {
			Subscription item = sub.get(i);
			if (item != null) {
				sb.append(item.getType() + "." + item.getId());
				if (i + 1 < sub.size()) {
					sb.append(",");
				}
			}
		}
		result = sb.toString().trim();
		// With no subscriptions, the fixed token "-1.-4" is returned instead of an empty string.
		if (TextUtils.isEmpty(result)) {
			result = "-1.-4";
		}
		return result;
	}
	
	/**
	 * 把广告数据转换为分享数据，adData 为 null 时返回 null
	 */
	public ShareModel adDataToShareModel(AdData adData) {
		// Title, image and link come from the manager, so they are null once it is gone; content
		// always comes from the app config's default ad share text.
		ShareModel mShareModel = null;
		if (adData != null) {
			mShareModel = new ShareModel(1);
			mShareModel.title = getShareTitle(adData);
			mShareModel.imageUrl = getShareImgUrl(adData);
			mShareModel.link = getShareUrl(adData);
			mShareModel.content = VivaApplication.config.adShareDefaultContent;
		}
		return mShareModel;
		
	}
	
	/**
	 * 跳转至AdShareActivity
	 * @param context
	 * @param adData
	 */
	public void adShare(Context context , AdData adData) {
		AdShareActivity.instance(context, adData);
	}
	
	/**
	 * 获取分享标题
	 */
	public String getShareTitle(AdData adData) {
		if (mAM == null) 
			return null;
		return mAM.getShareTitle(adData);
	}

	/**
	 * 获取分享图片URL
	 */
	public String getShareImgUrl(AdData adData) {
		if (mAM == null) 
			return null;
		return mAM.getShareImgUrl(adData);
	}
	
	/**
	 * 获取分享链接
	 */
	public String getShareUrl(AdData adData) {
		if (mAM == null)
			return null;
		return mAM.getShareUrl(adData);
	}
	
	/**
	 * 清空回退栈并关闭广告分享界面
	 */
	public void closeAdWindow() {
		if (AdShareActivity.instance != null) {
			// popBackStackImmediate pops synchronously, so the count drops on each pass and the
			// loop ends with an empty back stack before the activity is finished.
			while(AdShareActivity.instance.getFragmentManager().getBackStackEntryCount() > 0) {
			AdShareActivity.instance.getFragmentManager().popBackStackImmediate();
			}
			AdShareActivity.instance.finish();
		}
	}
	
	/**
	 * 关闭菜单
	 */
	public void dismissPopupWindow() {
		if (mAM != null)
			mAM.dismissPopupWindow();
	}
	/**
	 * 退出广告SDK
	 */
	public void exitAdSDK() {
		if (mAM != null)
			mAM.exitAdSDK();
	}

}
