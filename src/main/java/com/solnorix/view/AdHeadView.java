/*
 * Shows a head ad centered in a RelativeLayout container, sized like the foot banner but with 15dp
 * side insets and a 640x150 default. GIF loads HTML from Utils.getGifHtml, and IMG loads its URL
 * into a center-cropped image. H5 stacks a hidden fallback image and a web view at the same
 * centered spot. If the page fails to load, the web view is hidden and the fallback image is
 * shown. Taps on the GIF view and on both H5 views go to mCustomerClickListener when set,
 * otherwise to handlerClick.
 */
package com.solnorix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solnorix.cache.CommonParams;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerWebView;

/**
 * 
 * @Description:视频头广告自定义视图
 */
public class AdHeadView extends AdView{
	
	private final static int WIDTH = 640;
	
	private final static int HEIGHT = 150;
	
	private RelativeLayout mContainerLayout;

	public AdHeadView(Context context) {
		super(context);
	}

	public AdHeadView(Context context,AttributeSet attrs) {
		super(context,attrs);
	}

	@Override
	public void create() {
		super.create();
		
		mContainerLayout = (RelativeLayout) mRootView.findViewById(Utils.getId(mContext, "layout_container"));
		
		// Only style_code is required here; content is not checked before choosing the child.
		if (mAdData == null || StringUtils.getInstance().isNullOrEmpty(mAdData.style_code)) {
			return;
		}
		String style_code = mAdData.style_code;
		int width = 0;
		int height = 0;
		int showW = mAdData.width;
		int showH = mAdData.height;
		// For example, if dip2px(15) gives 45 on a 1080 screen, the width is 990, and a 640x150 ad
		// gives 990/4.267 ≈ 232.
		if (showH != 0 && showW != 0) {
			width = AppConfigUtils.getScreenWidth() - (Utils.dip2px(mContext, 15)*2);
			height = (int) (width / (((double) showW) / showH));
		}else{
			// default size keeps the 640x150 ratio
			width = WIDTH;
			// With dip2px(15) at 45, this gives 150/640 × (640 − 90) = 128.9, which truncates to
			// 128, so the view is 640x128.
			height = (int) ((double) HEIGHT / WIDTH * (WIDTH - (Utils.dip2px(mContext, 15)*2)));
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,height);
		// Every child gets the same centered params, which is what lets the H5 fallback image sit
		// exactly under the web view.
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		if (style_code.equals("GIF")) {
			CustomerWebView mWebView = new CustomerWebView(mContext);
			mContainerLayout.addView(mWebView,lp);
			String path = CommonParams.getInstance(mContext).getAdUrl(mAdData);
			if (!StringUtils.getInstance().isNullOrEmpty(path)) {
				final String html = Utils.getGifHtml(mContext, path,false);
				mWebView.setData(html, new CustomerWebView.OnWebViewClickListener() {
					
					@Override
					public void onClick() {
						if (mCustomerClickListener != null) {
							mCustomerClickListener.onCustomerClick(mAdData);
						} else {
							handlerClick();
						}
					}
				});
			}
		}  else if (style_code.equals("H5")) {
			// Added before the web view, so the web view draws on top of it. INVISIBLE still
			// reserves its space in the layout.
			final ImageView mImageView = new ImageView(mContext);
			mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mImageView.setImageResource(Utils.getDrawableId(mContext, "ad_bg_head_default"));
			mImageView.setVisibility(View.INVISIBLE);
			mImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mCustomerClickListener != null) {
						mCustomerClickListener.onCustomerClick(mAdData);
					} else {
						handlerClick();
					}
				}
			});
			mContainerLayout.addView(mImageView,lp);
			final CustomerWebView mWebView = new CustomerWebView(mContext);
			mWebView.setData(mAdData);
			// On a load error the views swap, showing the default drawable in place of the failed
			// page.
			mWebView.setReceivedErrorListener(new CustomerWebView.OnReceivedErrorListener() {
				
				@Override
				public void onReceivedError(WebView view, int errorCode, String description,
						String failingUrl) {
					if (mWebView !=null) {
						mWebView.setVisibility(View.INVISIBLE);
						mImageView.setVisibility(View.VISIBLE);
					}
				}
			});
			mWebView.setListener(new CustomerWebView.OnWebViewClickListener() {
					
				@Override
				public void onClick() {
					if (mCustomerClickListener != null) {
						mCustomerClickListener.onCustomerClick(mAdData);
					} else {
						handlerClick();
					}
				}
			});
			// Added last, so it covers the fallback image until an error hides it.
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
		return Utils.getLayoutId(mContext, "ad_layout_head");
	}
	
}
