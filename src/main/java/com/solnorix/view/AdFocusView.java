/*
 * Shows a focus ad at the full screen width while keeping the ad's aspect ratio, with one child
 * chosen by style_code. GIF becomes a web view holding a small inline HTML page, IMG a
 * center-cropped image, and H5 a web view loaded from the ad data. MP4 becomes a placeholder state
 * view. Tapping start on that placeholder goes through startMedia, which checks the network before
 * opening the full-screen player at position 0. On a network other than WIFI, startMedia asks
 * first with a dialog. Any other style code adds nothing.
 */
package com.solnorix.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solnorix.activity.MediaPlayActivity;
import com.solnorix.cache.CommonParams;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerPlayerInitStateView;
import com.solnorix.widget.CustomerWebView;

/**
 * 
 * @Description:焦点自定义视图
 */
public class AdFocusView extends AdView{
	
	/**
	 * Fallback size used when the ad reports a width or height of 0; together with HEIGHT it gives
	 * a 640x390 ratio.
	 */
	private final static int WIDTH = 640;
	
	private final static int HEIGHT = 390;
	
	private LinearLayout mContainerLayout;

	public AdFocusView(Context context) {
		super(context);
	}

	public AdFocusView(Context context,AttributeSet attrs) {
		super(context,attrs);
	}

	/**
	 * 网络判断点击
	 */
	private void startMedia(){
		// With no network, a toast is shown and the player is never opened.
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			Toast.makeText(mContext, "当前没有网络，请检查您的网络设置", Toast.LENGTH_SHORT).show();
			return;
		}
		String net = AppConfigUtils.getNet(mContext);
		// An empty net value is treated the same as WIFI, so playback starts without asking.
		if (StringUtils.getInstance().isNullOrEmpty(net) || net.equals("WIFI")) {
			// Without content the call does nothing, even on WIFI.
			if (mAdData !=null && mAdData.content!=null) {
				MediaPlayActivity.forward(mContext, mAdData, mShareListener,0);
			}
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext); 
			builder.setMessage("正在使用蜂窝网络，流量费用请咨询当地运营商");
			builder.setPositiveButton("继续欣赏", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int i) {
					dialog.dismiss();
					if (mAdData !=null && mAdData.content!=null) {
						MediaPlayActivity.forward(mContext, mAdData, mShareListener,0);
					}
				}
			});
			builder.setNegativeButton("放弃欣赏", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int i) {
					dialog.dismiss();
				}
			});
			// Not cancelable, so the user must pick one of the two buttons to close the dialog.
			builder.setCancelable(false);
			// Showing the dialog can throw when the context cannot host a window. The exception is
			// printed and no video starts.
			try {
				builder.create().show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
	}
	
	@Override
	public void create() {
		super.create();
		// All three conditions are required. Otherwise the layout stays as inflated and
		// mContainerLayout is left unset.
		if (mAdData !=null && !StringUtils.getInstance().isNullOrEmpty(mAdData.style_code)&& mAdData.content!=null) {
			mContainerLayout = (LinearLayout) mRootView
					.findViewById(Utils.getId(mContext, "layout_container"));
			
			// A zero width or height is replaced by its default independently of the other.
			int width = mAdData.width==0?WIDTH:mAdData.width;
			int height = mAdData.height==0?HEIGHT:mAdData.height;
			
			int displayW = AppConfigUtils.getScreenWidth();
			// Height scales with the screen width. For example, 390/640 × 1080 = 658.125 truncates
			// to 658 pixels.
			int showH = (int) (((float)height/width)*displayW);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(displayW, showH);
			String style_code = mAdData.style_code;
			if (style_code.equals("GIF")) {
				CustomerWebView mWebView = new CustomerWebView(mContext);
				String path = CommonParams.getInstance(mContext).getAdUrl(mAdData);
				// With an empty path the web view is still added below, but stays blank.
				if (!StringUtils.getInstance().isNullOrEmpty(path)) {
					// The image is stretched to 100% of the view's width and height, which lp has
					// already sized to the ad's ratio.
					String html = "<head> <meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
					 +"<body style=\"max-width:100%;margin:0 auto\"><img src=\""+path+"\"style=\"width:100%;height:100%\"/></body></head>\n";
					mWebView.setData(html, null);
				}
				// Each branch clears the container before adding, so only one ad child is ever
				// present.
				mContainerLayout.removeAllViews();
				mContainerLayout.addView(mWebView,lp);
			}else if (style_code.equals("IMG")) {
				ImageView mImageView = new ImageView(mContext);
				mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				String path = CommonParams.getInstance(mContext).getAdUrl(mAdData);
				Utils.setImageUrl(mContext, path, mImageView);
				mImageView.setLayoutParams(lp);
				mContainerLayout.removeAllViews();
				mContainerLayout.addView(mImageView);
			}else if (style_code.equals("H5")) {
				CustomerWebView mWebView = new CustomerWebView(mContext);
				mWebView.setData(mAdData);
				mContainerLayout.removeAllViews();
				mContainerLayout.addView(mWebView,lp);
			} else if (style_code.equals("MP4")) {
				CustomerPlayerInitStateView mStateView = new CustomerPlayerInitStateView(mContext);
				mStateView.resetImageView();
				mStateView.setAdData(mAdData);
				mStateView.setPlayerInitStateListener(new CustomerPlayerInitStateView.PlayerInitStateListener() {
					
					@Override
					public void onStart() {
						// The placeholder's start event is routed through the network check
						// instead of opening the player directly.
						startMedia();
					}
				});
				mContainerLayout.removeAllViews();
				mContainerLayout.addView(mStateView,lp);
			}
		}
	}

	@Override
	protected int getContentLayout() {
		return Utils.getLayoutId(mContext, "ad_layout_focus_view");
	}
	
}
