/*
 * Base layout for the ad views: a subclass supplies a layout resource, which is inflated into
 * mRootView while the object is being constructed. setAdData stores the ad and, for types other
 * than "T_FOCUS", installs a touch listener that turns short, nearly motionless touches into
 * handlerClick. create asks needRefresh whether to call refresh. refresh reports an impression on
 * a background thread and then requests remote ad data from AdManager, passing mCacheImageHandler
 * so that a returned ad can have its image preloaded. handlerClick reports the click in the same
 * way and then hands the ad to a custom listener or to AdManager's detail screen; all of these
 * paths read the shared mAdData.
 */
package com.solnorix.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.solnorix.cache.CommonParams;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.refresh.RefreshManager;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.ImageUtils;
import com.solnorix.utils.StringUtils;

import java.util.List;

/**
 * 所有广告类型View的基类
 */

public abstract class AdView extends RelativeLayout {
	/**
	 * Handed to AdManager in refresh. On a CACHE_IMAGE message whose obj is an AdData, it resolves
	 * the URL through CommonParams and loads the image on a new thread, so the load stays off the
	 * thread this handler runs on. Other what values, a null obj or an empty URL are ignored.
	 */
	private Handler mCacheImageHandler = new Handler() {
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case AdView.CACHE_IMAGE:
				if (msg.obj == null) return;
				final AdData adData = (AdData) msg.obj;
				if (adData == null) return;
				final String url = CommonParams.getInstance(mContext).getAdUrl(adData);
				if (!StringUtils.getInstance().isNullOrEmpty(url)) {
					new Thread(new Runnable() {
						public void run() {
							ImageUtils.loadImage(mContext, url);
						}
					}).start();
				}
				break;
			}
		}
	};

	/**
	 * 广告相关变量
	 */
	protected AdData mAdData;
	/**
	 * Position and time of ACTION_DOWN, compared on up or cancel to tell a tap from a drag.
	 */
	private float mDownX;
	private float mDownY;
	private long mDownMillis = 0;
	/**
	 * Copied from the ad in setAdData.
	 */
	protected String mAdStyleCode;

	/**
	 * handler
	 */
	protected Handler mHandler = new Handler();

	/**
	 * 分享回调和自定义点击回调callback
	 */
	protected OnShareListener mShareListener;

	/**
	 * When set, this replaces AdManager's detail navigation in handlerClick; the click is still
	 * reported either way.
	 */
	protected OnCustomerClickListener mCustomerClickListener;
	
	/**
	 * 根布局
	 */
	protected View mRootView;

	/**
	 * 上下文
	 */
	protected Context mContext;

	/**
	 * 自定义点击事件的回调
	 */
	public interface OnCustomerClickListener {
		public void onCustomerClick(AdData adData);
	}

	/**
	 * 缓存图片
	 */
	public static final int CACHE_IMAGE = 0;

	public AdView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	/**
	 * 获取界面布局
	 */
	protected abstract int getContentLayout();

	/**
	 * 初始化布局
	 */
	private void initView() {
		// initView runs from the superclass constructor, before subclass field initialisers, so
		// getContentLayout must not depend on subclass fields. A value of 0 or less leaves
		// mRootView null, and setAdData then attaches no touch listener.
		if (getContentLayout() > 0) {
			mRootView = View.inflate(mContext, getContentLayout(), null);
			addView(mRootView);
		}
	}

	/**
	 * 启动
	 */
	public void start() {}

	/**
	 * 停止
	 */
	public void stop() {}

	/**
	 * 播放
	 */
	public void show() {}

	/**
	 * 暂停
	 */
	public void pause() {}

	/**
	 * 继续
	 */
	public void resume() {}

	/**
	 * 开屏广告是否是半开屏主题
	 */
	public boolean isHalfOpenTheme() {
		// Only the exact value "half" yields true; a null ad or an empty theme yields false.
		if (mAdData != null && !StringUtils.getInstance().isNullOrEmpty(mAdData.splash_theme)) {
			if (mAdData.splash_theme.equals("half")) return true;
			return false;
		}
		return false;
	}

	/**
	 * Maps a type string to a concrete subclass; an unknown, null or empty type returns null,
	 * which callers must check.
	 */
	public static AdView getAdViewByAdViewType(Context context, String adViewType) {
		if (!StringUtils.getInstance().isNullOrEmpty(adViewType)) {
			if (adViewType.equals("F_OPEN")) {
				return new AdOpenView(context);
			}
			else if (adViewType.equals("FEED")) {
				return new AdFeedView(context);
			}
			else if (adViewType.equals("T_FOCUS")) {
				return new AdFocusView(context);
			}
			else if (adViewType.equals("FOOT_BAN")) {
				return new AdFootBannerView(context);
			}
			else if (adViewType.equals("MAG_INTER")) {
				return new AdMagView(context);
			}
		}
		return null;
	}

	/**
	 * 获取广告相关信息
	 */
	public AdData getAdData() {
		return mAdData;
	}

	/**
	 * 设置广告相关信息
	 */
	public void setAdData(AdData adData) {
		mAdData = adData;
		mAdStyleCode = adData.style_code;
		if (mRootView != null && mAdData != null && !StringUtils.getInstance().isNullOrEmpty(mAdData.type)) {
			// Touch handling is installed only when there is a root view and a non-empty type
			// other than "T_FOCUS".
			if (!mAdData.type.equals("T_FOCUS")) {
				mRootView.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						boolean result = false;
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							// Returning true on ACTION_DOWN makes Android deliver the rest of the
							// gesture to this listener.
							result = true;
							mDownMillis = System.currentTimeMillis();
							mDownX = event.getX();
							mDownY = event.getY();
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							result = true;
							float absDownX = Math.abs(mDownX - event.getX());
							float absDownY = Math.abs(mDownY - event.getY());
							// A tap needs under 500 ms and under 20 px of movement on each axis:
							// down at (100,100) and up at (110,115) after 300 ms gives dx 10 and
							// dy 15, so it clicks. A cancelled gesture within these limits also
							// clicks.
							if (System.currentTimeMillis() - mDownMillis < 500 && absDownX < 20 && absDownY < 20) {
								handlerClick();
							}
							break;
						}
						return result;
					}
				});
			}
		}
	}

	/**
	 * 创建广告界面
	 */
	public void create() {
		if (needRefresh()) refresh();
	}

	/**
	 * 点击处理
	 */
	public void handlerClick() {
		// Without an ad, a type or an action_code, nothing is reported and nothing is opened.
		if (mAdData == null || StringUtils.getInstance().isNullOrEmpty(mAdData.type)
				|| StringUtils.getInstance().isNullOrEmpty(mAdData.action_code)) return;
		new Thread(new Runnable() {
			public void run() {
				try {
					String ip = mAdData.ip;
					// The click is sent with false where refresh sends true for an impression; the
					// ad's ip is used, falling back to the device IP. Exceptions are swallowed, so
					// a failed report never reaches the UI.
					RefreshManager.uploadClickOrShow(mContext, mAdData.planId + "", mAdData.space, "0", "", false,
							AppConfigUtils.getAndroidId(mContext), StringUtils.getInstance().isNullOrEmpty(ip) ? AppConfigUtils
									.getDeviceIp(mContext) : ip);
					if (StringUtils.getInstance().isNullOrEmpty(mAdData.clk_link)) return;
					if (!mAdData.clk_link.contains("*viva*")) {
						RefreshManager.thirdPartyRefresh(mContext, mAdData.clk_link,
								StringUtils.getInstance().isNullOrEmpty(ip) ? AppConfigUtils.getDeviceIp(mContext) : ip, "", "", null);
					}
					else {
						// The regex escapes the asterisks, so "a*viva*b" splits into "a" and "b"
						// and each link is reported separately.
						String[] imps = mAdData.clk_link.split("\\*viva\\*");
						for (String imp : imps) {
							RefreshManager.thirdPartyRefresh(mContext, imp,
									StringUtils.getInstance().isNullOrEmpty(ip) ? AppConfigUtils.getDeviceIp(mContext) : ip, "", "", null);
						}
					}
				} catch (Exception e) {}
			}
		}).start();
		// This runs right after the report thread starts, without waiting for it.
		if (mCustomerClickListener != null) {
			mCustomerClickListener.onCustomerClick(mAdData);
		}
		else {
			// With no custom listener, an ad whose style code is "MP4" opens nothing.
			if (StringUtils.getInstance().isNullOrEmpty(mAdData.style_code) || !mAdData.style_code.equals("MP4")) {
				AdManager.getInstance(mContext).forwardAdDetail(mContext, mAdData, mShareListener, false);
			}
		}
	}

	/**
	 * 是否需要刷新
	 */
	private boolean needRefresh() {
		// For a "T_FOCUS" ad with a tag, AdManager keeps the shown channels and plan ids. If
		// either list is empty, both are seeded and the clear time is stamped. A known tag is
		// moved to last and counts only when its plan id is new. An unknown tag is added along
		// with its plan id. Every other ad type, a missing tag and any exception all give true.
		try {
			if (mAdData != null && !StringUtils.getInstance().isNullOrEmpty(mAdData.type) && mAdData.type.equals("T_FOCUS")) {
				if (!StringUtils.getInstance().isNullOrEmpty(mAdData.tag)) {
					String tag = mAdData.tag;
					String planId = String.valueOf(mAdData.planId);
					if (!StringUtils.getInstance().isNullOrEmpty(tag) && !StringUtils.getInstance().isNullOrEmpty(planId)) {
						List<String> currentFocusChannels = AdManager.getInstance(mContext).getCurrentFocusChannels();
						List<String> currentFocusPlanIds = AdManager.getInstance(mContext).getCurrentFocusPlanIds();
						if (currentFocusChannels == null || currentFocusChannels.size() == 0 || currentFocusPlanIds == null
								|| currentFocusPlanIds.size() == 0) {
							AdManager.getInstance(mContext).addCurrentFocusChannel(tag, 0);
							AdManager.getInstance(mContext).addCurrentFocusPlanId(planId);
							AdManager.getInstance(mContext).setCurrentClearTime();
							return true;
						}
						if (currentFocusChannels.contains(tag)) {
							AdManager.getInstance(mContext).moveToLast(tag);
							if (!currentFocusPlanIds.contains(planId)) {
								AdManager.getInstance(mContext).addCurrentFocusPlanId(planId);
								return true;
							}
							return false;
						}
						else {
							// The lists reset only if more than 6000 ms have passed since the last
							// clear: cleared at 0 and a new tag at 7000 ms leaves only the new tag
							// recorded.
							if (System.currentTimeMillis() - AdManager.getInstance(mContext).getCurrentClearTime() > 6000) {
								AdManager.getInstance(mContext).setCurrentClearTime();
								AdManager.getInstance(mContext).clearCurrentFocusPlanId();
								AdManager.getInstance(mContext).clearCurrentFocusChannels();
							}
							AdManager.getInstance(mContext).addCurrentFocusChannel(tag, 0);
							AdManager.getInstance(mContext).addCurrentFocusPlanId(planId);
							return true;
						}
					}
					else {
						AdManager.getInstance(mContext).setCurrentClearTime();
						if (!StringUtils.getInstance().isNullOrEmpty(tag)) AdManager.getInstance(mContext).addCurrentFocusChannel(tag, 0);
						if (!StringUtils.getInstance().isNullOrEmpty(planId)) AdManager.getInstance(mContext).addCurrentFocusPlanId(planId);
						return true;
					}
				}
				else {
					return true;
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 刷新广告， 第三方统计并且在拉取一次广告
	 */
	private void refresh() {
		// The impression report follows the same steps as the click report in handlerClick, but
		// sends true and uses imp_link.
		new Thread(new Runnable() {
			public void run() {
				try {
					String ip = mAdData.ip;
					RefreshManager.uploadClickOrShow(mContext, mAdData.planId + "", mAdData.space, "0", "", true,
							AppConfigUtils.getAndroidId(mContext), StringUtils.getInstance().isNullOrEmpty(ip) ? AppConfigUtils
									.getDeviceIp(mContext) : ip);
					if (StringUtils.getInstance().isNullOrEmpty(mAdData.imp_link)) return;
					if (!mAdData.imp_link.contains("*viva*")) {
						RefreshManager.thirdPartyRefresh(mContext, mAdData.imp_link, StringUtils.getInstance().isNullOrEmpty(ip) ? AppConfigUtils
								.getDeviceIp(mContext) : ip, "", "", null);
					}
					else {
						String[] imps = mAdData.imp_link.split("\\*viva\\*");
						for (String imp : imps) {
							RefreshManager.thirdPartyRefresh(mContext, imp,
									StringUtils.getInstance().isNullOrEmpty(ip) ? AppConfigUtils.getDeviceIp(mContext) : ip, "", "", null);
						}
					}
				} catch (Exception e) {}
			}
		}).start();
		// After the report starts, another ad is fetched unless space or type is empty or the type
		// is "MAG_INTER".
		if (mAdData == null || StringUtils.getInstance().isNullOrEmpty(mAdData.space) || StringUtils.getInstance().isNullOrEmpty(mAdData.type)
				|| mAdData.type.equals("MAG_INTER")) return;
		AdManager.getInstance(mContext).getRemoteAdData(mContext, mAdData, mCacheImageHandler);
	}

	/**
	 * 广告分享回调
	 */
	public void setShareListener(OnShareListener listener) {
		mShareListener = listener;
	}

	/**
	 * 自定广告点击事件的回调
	 */
	public void setCustomerClickListener(OnCustomerClickListener customerClickListener) {
		mCustomerClickListener = customerClickListener;
	}
}
