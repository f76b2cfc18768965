/*
 * Builds a splash ad in its inflated layout: a GIF web view or a cropped image fills the
 * container, and a text view counts down whole seconds. create places the content, shows the
 * starting number and posts the first tick. The handler then ticks once a second until the count
 * reaches zero.
 */
package com.solnorix.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.cache.CommonParams;
import com.solnorix.utils.ImageUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerWebView;

public class AdOpenView extends AdView {
	/**
	 * Message id for one countdown tick, sent by create and by the handler itself.
	 */
	private static final int HANDLER_COUNT_DOWN = 1;

	public AdOpenView(Context context) {
		super(context);
	}

	public AdOpenView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private RelativeLayout mContainerLayout;
	private TextView mCountDownTv;
	private long mDownMillis = 0;
	/**
	 * Seconds shown at start: 4, unless the ad supplies a positive second value.
	 */
	private int mCountDown = 4;
	private ImageView mIconIv;

	@Override
	protected int getContentLayout() {
		return Utils.getLayoutId(mContext, "ad_layout_open_view");
	}

	@Override
	public void create() {
		super.create();
		mContainerLayout = (RelativeLayout) mRootView.findViewById(Utils
				.getId(mContext, "layout_container"));
		mCountDownTv = (TextView) mRootView.findViewById(Utils.getId(mContext,
				"tv_count_down"));
		// Without ad data, a style code and content, nothing is added and the countdown never
		// starts.
		if (mAdData != null
				&& !StringUtils.getInstance().isNullOrEmpty(mAdData.style_code)
				&& mAdData.content != null) {
			String themeCode = mAdData.style_code;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			String style = mAdData.splash_theme;
			// The "half" splash theme keeps 72 dp free below the content.
			if (!StringUtils.getInstance().isNullOrEmpty(style) && style.equals("half")) {
				params.bottomMargin = Utils.dip2px(mContext, 72);
			}
			if (themeCode.equals("GIF")) {
				CustomerWebView webView = new CustomerWebView(mContext);
				String content = CommonParams.getInstance(mContext).getAdUrl(
						mAdData);
				// The GIF page is built only for a non-empty URL; with none, the web view is added
				// empty.
				if(!StringUtils.getInstance().isNullOrEmpty(content)) {
					content = Utils.getGifHtml(mContext, content, true);
				}
				if (!StringUtils.getInstance().isNullOrEmpty(content)) {
					webView.setData(content,
							new CustomerWebView.OnWebViewClickListener() {

								@Override
								public void onClick() {
									// Unlike the magazine and popup views, a click here is only
									// forwarded to a custom listener; with none set, nothing
									// happens.
									if (mCustomerClickListener != null) {
										mCustomerClickListener
												.onCustomerClick(mAdData);
									}
								}
							});
				}
				mContainerLayout.addView(webView, params);
			} else if (themeCode.equals("IMG")) {
				mIconIv = new ImageView(mContext);
				mIconIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				String content = CommonParams.getInstance(mContext).getAdUrl(
						mAdData);
				// The image is loaded through ImageUtils, which is given this view's handler.
				ImageUtils.show(mContext, content, mHandler, mIconIv);
				mContainerLayout.addView(mIconIv, params);
			}

			if (mAdData != null && mAdData.second > 0) {
				mCountDown = mAdData.second;
			}

			// The starting number shows at once, and the first tick follows one second later.
			mCountDownTv.setText("" + mCountDown);
			mHandler.sendEmptyMessageDelayed(HANDLER_COUNT_DOWN, 1000);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_COUNT_DOWN:
				// Each tick lowers the count and reschedules only while it stays above zero, so
				// the label ends on 1. Starting at 3 it shows 3, 2, 1, and the third tick reaches
				// 0 and stops without changing the text.
				mCountDown--;
				if (mCountDown > 0) {
					mCountDownTv.setText(mCountDown + "");
					mHandler.sendEmptyMessageDelayed(HANDLER_COUNT_DOWN, 1000);
				}
				break;
			}
		}
	};

}
