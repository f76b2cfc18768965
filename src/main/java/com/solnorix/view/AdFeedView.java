/*
 * Builds a feed ad inside the inflated layout's container, choosing one child view from the ad
 * data. A video view is used when style_code or content.theme is "MP4". Otherwise content.theme
 * picks a big-image, left-image, download-app or web view. create runs super.create() first and
 * then looks up the container in mRootView. The video view is kept in a field so that stop can
 * later remove its media view. A zoom change on the video opens the full-screen player at the
 * current playback position.
 */
package com.solnorix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.solnorix.activity.MediaPlayActivity;
import com.solnorix.listeners.MediaListener;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.AdFeedMediaView;
import com.solnorix.widget.BigImageAdView;
import com.solnorix.widget.CustomerWebView;
import com.solnorix.widget.DownloadAppAdView;
import com.solnorix.widget.LeftImageAdView;

/**
 * 
 * @Description:信息流自定义视图
 */
public class AdFeedView extends AdView {

	/**
	 * Container whose children are cleared and rebuilt on every create call.
	 */
	private LinearLayout mContainerLayout;

	/**
	 * Assigned only on the MP4 path, so stop checks it for null before using it.
	 */
	private AdFeedMediaView mAdFeedMediaView;

	public AdFeedView(Context context) {
		super(context);
	}

	public AdFeedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void create() {
		super.create();
		mContainerLayout = (LinearLayout) mRootView
				.findViewById(Utils.getId(mContext, "layout_container"));
		// Cleared first so that calling create again does not stack a second ad view under the
		// first.
		mContainerLayout.removeAllViews();
		// Nothing is added unless there is data with a non-empty style_code or a non-empty
		// content.theme. Otherwise the container is left empty.
		if (mAdData != null
				&& (!StringUtils.getInstance().isNullOrEmpty(
						mAdData.style_code) || (mAdData.content != null && !StringUtils
						.getInstance().isNullOrEmpty(mAdData.content.theme)))) {
			LinearLayout.LayoutParams l_params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			l_params.gravity = 15;

			// theme is null when content is missing, which is why the MP4 test below guards it
			// with isNullOrEmpty before comparing.
			String theme = mAdData.content != null ? mAdData.content.theme : null;
			// 视频样式
			if ("MP4".equals(mAdData.style_code)
					|| (!StringUtils.getInstance().isNullOrEmpty(theme) && theme
							.equals("MP4"))) {
				mAdFeedMediaView = new AdFeedMediaView(mContext);
				mAdFeedMediaView.setAdData(mAdData);
				mAdFeedMediaView.setShareListener(mShareListener);
				mAdFeedMediaView.setMediaListener(new MediaListener() {

					@Override
					public void onViewDetail() {
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onPause() {
					}

					@Override
					public void onComplete() {
					}

					@Override
					public void onClose() {
					}

					@Override
					public void onZoomChanged() {
						// Only this callback acts; the others are empty. It passes the current
						// position so the full-screen player resumes where inline playback
						// stopped.
						MediaPlayActivity.forward(mContext, mAdData, mShareListener,mAdFeedMediaView.getCurrentPosition());
					}
				});
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// The 10dp top and bottom margins apply only to the video; the other styles use
				// l_params.
				p.topMargin = Utils.dip2px(mContext, 10);
				p.bottomMargin = Utils.dip2px(mContext, 10);
				mContainerLayout.addView(mAdFeedMediaView, p);
			} else if (mAdData.content != null
					&& !StringUtils.getInstance().isNullOrEmpty(
							mAdData.content.theme)) {
				// theme is non-null here because the enclosing check tested the same content.theme
				// value. A theme outside these four adds nothing. The same happens when style_code
				// is a non-MP4 value and theme is empty.
				if (theme.equals("big_img")) {
					BigImageAdView mBigImageAdView = new BigImageAdView(mContext);
					mBigImageAdView.bindData(mAdData);
					mContainerLayout.addView(mBigImageAdView, l_params);
				} else if (theme.equals("left_r")) {
					LeftImageAdView mLeftImageAdView = new LeftImageAdView(
							mContext);
					mLeftImageAdView.bindData(mAdData);
					mContainerLayout.addView(mLeftImageAdView, l_params);
				} else if (theme.equals("app_d")) {
					DownloadAppAdView mDownloadAppAdView = new DownloadAppAdView(
							mContext);
					mDownloadAppAdView.bindData(mAdData);
					mContainerLayout.addView(mDownloadAppAdView, l_params);
				} else if (theme.equals("H5")) {
					CustomerWebView mWebView = new CustomerWebView(mContext);
					mWebView.setData(mAdData);
					mContainerLayout.addView(mWebView, l_params);

				}
			} 
		}
	}

	@Override
	protected int getContentLayout() {
		return Utils.getLayoutId(mContext, "ad_layout_feed_view");
	}

	@Override
	public void stop() {
		super.stop();
		// A video chosen through style_code "MP4" or theme "MP4" is removed here.
		if (mAdData!=null && ("MP4".equals(mAdData.style_code) || (mAdData.content != null
				&& "MP4".equals(mAdData.content.theme))) && mAdFeedMediaView!=null) {
			// This runs after super.stop(), under the same MP4 test that create used to build the
			// video view.
			mAdFeedMediaView.removeMediaView();
		}
	}

	
	
}
