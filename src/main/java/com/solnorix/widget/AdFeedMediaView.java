/*
 * Feed widget that shows an ad's title and alias and, when the user starts playback from the
 * init-state view, builds an AdPlayerView inside playerLayout. Starting checks the network first:
 * with no network it shows a toast, on Wi-Fi or an unknown network it plays at once, and on other
 * networks a dialog asks for confirmation. Player callbacks are forwarded to mediaListener, and
 * complete, close, zoom change and view-detail all tear the player down through removeMediaView,
 * which shows the init-state view again. The player is built with the adData and shareListener
 * held when showPlayer runs, so both setters must come before playback starts.
 */
package com.solnorix.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnorix.listeners.MediaListener;
import com.solnorix.listeners.OnShareListener;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.view.AdPlayerView;

/**
 * feed广告视频播放view
 */

public class AdFeedMediaView extends FrameLayout {
	Context mContext;
	private AdData adData;
	private AdPlayerView playerView;
	private View layoutRoot;
	private OnShareListener shareListener;
	private MediaListener mediaListener;
	private RelativeLayout nameLayout;
	private CustomerPlayerInitStateView initStateView;
	private RelativeLayout aliasLayout;
	private RelativeLayout playerLayout;

	public AdFeedMediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public AdFeedMediaView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	private void initView() {
		// The layout and ids are looked up by name through Utils, so the inflated layout must
		// contain every id read below.
		View layoutRoot = LayoutInflater.from(mContext).inflate(Utils.getLayoutId(mContext, "ad_layout_player"), null);
		addView(layoutRoot);
		this.layoutRoot = layoutRoot;
		initStateView = (CustomerPlayerInitStateView) layoutRoot.findViewById(Utils.getId(mContext, "layout_init_state"));
		initStateView.setPlayerInitStateListener(new CustomerPlayerInitStateView.PlayerInitStateListener() {
			public final void onStart() {
				// With no network only a toast appears and no player is created.
				if (!NetworkUtils.isNetworkAvailable(mContext)) {
					Toast.makeText(mContext, "当前没有网络，请检查您的网络设置", Toast.LENGTH_SHORT).show();
				}
				else {
					String net = AppConfigUtils.getNet(mContext);
					// An empty network type is treated like Wi-Fi and plays without asking.
					if (StringUtils.getInstance().isNullOrEmpty(net) || net.equals("WIFI")) {
						showPlayer();
					}
					else {
						// 正在使用蜂窝网络，流量费用请咨询当地运营商
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage("正在使用蜂窝网络，流量费用请咨询当地运营商");
						builder.setPositiveButton("继续欣赏", new DialogInterface.OnClickListener() {
							public final void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								showPlayer();
							}
						});
						builder.setNegativeButton("放弃欣赏", new DialogInterface.OnClickListener() {
							public final void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						// The dialog can't be dismissed without pressing one of its buttons.
						builder.setCancelable(false);
						// A failure to show the dialog is only logged, and playback does not
						// start.
						try {
							builder.create().show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		nameLayout = (RelativeLayout) layoutRoot.findViewById(Utils.getId(mContext, "layout_name"));
		aliasLayout = (RelativeLayout) layoutRoot.findViewById(Utils.getId(mContext, "layout_alias"));
		playerLayout = (RelativeLayout) layoutRoot.findViewById(Utils.getId(mContext, "layout_player"));
		TextView tvName = (TextView) nameLayout.findViewById(Utils.getId(mContext, "tv_name"));
		TextView tvCustomAlias = (TextView) aliasLayout.findViewById(Utils.getId(mContext, "tv_custom_alias"));
		// Colours are chosen once at construction, so a later night-mode change does not recolour
		// these views.
		if (AdManager.getInstance(mContext).isNightMode()) {
			tvName.setTextColor(Color.parseColor("#ffffff"));
			tvCustomAlias.setTextColor(Color.parseColor("#5e5e5e"));
		}
		else {
			tvName.setTextColor(Color.parseColor("#333333"));
			tvCustomAlias.setTextColor(Color.parseColor("#999999"));
		}
	}

	/**
	 * @函数功能: 显示播放器
	 * @函数名称 : showPlayer()
	 * @参数: 无
	 * @返回值: void
	 */
	final void showPlayer() {
		playerLayout.removeAllViews();
		if (playerView == null) {
			// The player copies the current adData now, so a later setAdData does not reach an
			// existing player.
			playerView = new AdPlayerView(mContext, adData);
			playerView.setIsFeed(true);
			playerView.setZoomState(false);
			final AdFeedMediaView feedView = AdFeedMediaView.this;
			playerView.setMediaListener(new MediaListener() {
				public void onStart() {
					if (feedView.mediaListener != null) {
						feedView.mediaListener.onStart();
					}
				}

				public void onPause() {
					if (feedView.mediaListener != null) {
						feedView.mediaListener.onPause();
					}
				}

				public void onComplete() {
					if (feedView.mediaListener != null) {
						feedView.mediaListener.onComplete();
					}
					feedView.removeMediaView();
				}

				public void onClose() {
					if (feedView.mediaListener != null) {
						feedView.mediaListener.onClose();
					}
					feedView.removeMediaView();
				}

				public void onZoomChanged() {
					if (feedView.mediaListener != null) {
						feedView.mediaListener.onZoomChanged();
					}
					feedView.removeMediaView();
				}

				@Override
				public void onViewDetail() {
					if (feedView.mediaListener != null) {
						// A view-detail event is reported to the listener as onClose.
						feedView.mediaListener.onClose();
					}
					feedView.removeMediaView();
				}
			});
			playerView.setShareListener(shareListener);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, initStateView.getInitStateHeight() + Utils.dip2px(mContext, 50));
			playerLayout.addView(playerView, params);
			// INVISIBLE keeps the init-state view's space in the layout.
			initStateView.setVisibility(View.INVISIBLE);
		}
	}

	public int getCurrentPosition() {
		// Only valid between showPlayer and removeMediaView, because playerView is null outside
		// that window.
		return playerView.getPosition();
	}

	public void removeMediaView() {
		try {
			if (null != playerView) {
				if (initStateView != null) initStateView.setVisibility(View.VISIBLE);
				// The order is destroy, then detach, then null, so the next showPlayer builds a
				// fresh player.
				playerView.destroy();
				playerLayout.removeAllViews();
				playerView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AdData getAdData() {
		return adData;
	}

	public void setAdData(AdData adData) {
		this.adData = adData;
		// The init-state view gets the same ad for its own display.
		initStateView.setAdData(adData);
		TextView tvName = (TextView) nameLayout.findViewById(Utils.getId(mContext, "tv_name"));
		TextView tvCustomAlias = (TextView) aliasLayout.findViewById(Utils.getId(mContext, "tv_custom_alias"));
		// Title and alias are only overwritten when non-empty, so an empty value leaves the
		// previous text in place.
		if (this.adData != null && this.adData.content != null && !StringUtils.getInstance().isNullOrEmpty(this.adData.content.title)) {
			tvName.setText(this.adData.content.title);
		}
		if (this.adData != null && !StringUtils.getInstance().isNullOrEmpty(this.adData.customAlias)) {
			tvCustomAlias.setText(this.adData.customAlias);
		}
	}

	public void setShareListener(OnShareListener listener) {
		shareListener = listener;
	}

	public void setMediaListener(MediaListener listener) {
		mediaListener = listener;
	}
}
