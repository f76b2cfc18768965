/*
 * Shows a banner after a video, made of a title text and one ad child sized from the ad's width
 * and height. The title color follows AdManager's night mode and is set before the data checks, so
 * it applies even when no ad is shown. style_code picks the child. GIF becomes a web view of HTML
 * from Utils.getGifHtml, with taps going to mCustomerClickListener when set and otherwise to
 * handlerClick. H5 becomes a web view loaded from the ad data, and IMG a center-cropped image
 * view.
 */
package com.solnorix.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnorix.cache.CommonParams;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdContent;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerWebView;

/**
 * 
 * @Description:视频后贴片自定义视图
 */
public class AdFootBannerView extends AdView{
	
	/**
	 * Default width in pixels, used as is when the ad gives no size; with HEIGHT it fixes a 3:1
	 * ratio.
	 */
	private final static int WIDTH = 600;
	
	private final static int HEIGHT = 200;
	
	private LinearLayout mContainerLayout;
	
	private TextView mTitleTv;

	public AdFootBannerView(Context context) {
		super(context);
	}

	public AdFootBannerView(Context context,AttributeSet attrs) {
		super(context,attrs);
	}

	@Override
	public void create() {
		super.create();
		mContainerLayout = (LinearLayout) mRootView.findViewById(Utils.getId(mContext, "layout_container"));
		mTitleTv = (TextView) mRootView.findViewById(Utils.getId(mContext, "tv_title"));
		if (AdManager.getInstance(mContext).isNightMode()) {
			mTitleTv.setTextColor(Color.parseColor("#5e5e5e"));
		}else{
			mTitleTv.setTextColor(Color.parseColor("#999999"));
		}
		// An early return leaves the title in its color and the container empty.
		if (mAdData == null || StringUtils.getInstance().isNullOrEmpty(mAdData.style_code) || mAdData.content==null) {
			return;
		}
		AdContent content = mAdData.content;
		// An empty title keeps whatever text the layout already had.
		if (!StringUtils.getInstance().isNullOrEmpty(content.title)) {
			mTitleTv.setText(content.title);
		}
		String style_code = mAdData.style_code;
		
		int width = 0;
		int height = 0;
		int showW = mAdData.width;
		int showH = mAdData.height;

		// When both sizes are known, the width is the screen width minus 25dp on each side. For
		// example, if dip2px(25) gives 75, a 1080 screen yields 930, and a 600x200 ad yields
		// 930/3.0 = 310.
		if (showH != 0 && showW != 0) {
			width = AppConfigUtils.getScreenWidth() - (Utils.dip2px(mContext, 25)*2);
			height = (int) (width / (((double) showW) / showH));
		} else {
			// default size keeps the 600x200 ratio
			width = WIDTH;
			// With dip2px(25) at 75, this gives 200/600 × (600 − 150) = 150, so the view is
			// 600x150.
			height = (int) ((double) HEIGHT / WIDTH * (WIDTH - (Utils.dip2px(mContext, 25)*2)));
		}
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,height);
		if (style_code.equals("GIF")) {
			CustomerWebView mWebView = new CustomerWebView(mContext);
			// The web view is added before the path is checked, so an empty path leaves a blank
			// area of the computed size.
			mContainerLayout.addView(mWebView,lp);
			String path = CommonParams.getInstance(mContext).getAdUrl(mAdData);
			if (!StringUtils.getInstance().isNullOrEmpty(path)) {
				final String html = Utils.getGifHtml(mContext, path,false);
				mWebView.setData(html, new CustomerWebView.OnWebViewClickListener() {
					
					@Override
					public void onClick() {
						// A custom listener, when set, takes precedence over the default
						// handlerClick.
						if (mCustomerClickListener != null) {
							mCustomerClickListener.onCustomerClick(mAdData);
						} else {
							handlerClick();
						}
					}
				});
			} 
		}  else if (style_code.equals("H5")) {
			CustomerWebView mWebView = new CustomerWebView(mContext);
			mWebView.setData(mAdData);
			mContainerLayout.addView(mWebView,lp);
		} else if (style_code.equals("IMG")) {
			ImageView mImageView = new ImageView(mContext);
			mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String path = CommonParams.getInstance(mContext).getAdUrl(mAdData);
			Utils.setImageUrl(mContext, path, mImageView);
			mContainerLayout.addView(mImageView,lp);
		}
	}

	@Override
	protected int getContentLayout() {
		return Utils.getLayoutId(mContext, "ad_layout_foot_banner");
	}
	
}
