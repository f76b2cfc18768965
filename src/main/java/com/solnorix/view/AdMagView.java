/*
 * Builds a magazine ad inside the container of its inflated layout and picks the content by style
 * code. GIF puts the ad's GIF page in a web view, IMG shows a center-cropped image, and H5 hands
 * the whole ad data to a web view. Each variant matches the parent width and gets a height of
 * 640/480 of the screen width.
 */
package com.solnorix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solnorix.cache.CommonParams;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;
import com.solnorix.widget.CustomerWebView;

/**
 * 杂志广告
 */
public class AdMagView extends AdView {

    public AdMagView(Context context) {
        super(context);
    }

    public AdMagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Container from the inflated layout that receives the single content view.
     */
    private LinearLayout mContainerLayout;

    @Override
    public void create() {
        super.create();

        // If any of these is missing, the container stays empty.
        if (mAdData != null && !StringUtils.getInstance().isNullOrEmpty(mAdData.style_code) && mAdData.content != null) {
            mContainerLayout = (LinearLayout) mRootView.findViewById(Utils.getId(mContext, "layout_container"));

            String themeCode = mAdData.style_code;

            int w = AppConfigUtils.getScreenWidth();
            // The height keeps a 480:640 width-to-height ratio, and the integer math multiplies
            // first: a width of 1080 gives 640 * 1080 / 480 = 1440.
            int h = 640 * w / 480;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, h);
            // Codes are matched case-sensitively; any other code adds nothing.
            if (themeCode.equals("GIF")) {
                CustomerWebView webView = new CustomerWebView(mContext);
                String content = CommonParams.getInstance(mContext).getAdUrl(mAdData);

                if (!StringUtils.getInstance().isNullOrEmpty(content)) {
                    webView.setData(Utils.getGifHtml(mContext, content, false), new CustomerWebView.OnWebViewClickListener() {

                        @Override
                        public void onClick() {
                            // A custom click listener, when set, replaces the default click
                            // handling.
                            if (mCustomerClickListener != null) {
                                mCustomerClickListener.onCustomerClick(mAdData);
                            } else {
                                handlerClick();
                            }
                        }
                    });
                }
                mContainerLayout.addView(webView, params);
            }else if(themeCode.equals("IMG")) {
                ImageView iv = new ImageView(mContext);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String content = CommonParams.getInstance(mContext).getAdUrl(mAdData);
                Utils.setImageUrl(mContext, content, iv);
                mContainerLayout.addView(iv, params);
            } else if (themeCode.equals("H5")) {
                CustomerWebView webView = new CustomerWebView(mContext);
                webView.setData(mAdData);
                mContainerLayout.addView(webView, params);
            }
        }
    }

    @Override
    protected int getContentLayout() {
        return Utils.getLayoutId(mContext, "ad_layout_mag_view");
    }

}
