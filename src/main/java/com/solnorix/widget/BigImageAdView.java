/*
 * Builds a big-image ad card. The constructor inflates the "ad_layout_big_img" layout, finds the
 * image container, title, alias and CustomerSmileImageView children, colours the two text views
 * for night or day mode and adds the layout as this view's only child. bindData then sizes a new
 * ImageView to the ad's aspect ratio, adds it to the container and starts loading the ad image URL
 * from CommonParams into it. It also hands the ad to the CustomerSmileImageView and fills both
 * texts, so it only makes sense after construction.
 */
package com.solnorix.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.cache.CommonParams;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;

/**
 * 大图广告
 */
public final class BigImageAdView extends RelativeLayout {

    private View contentView;
    private Context context;
    private RelativeLayout imageContainer;
    private TextView titleView;
    private TextView aliasView;
    /**
     * Height in pixels given to the image by the last bindData call, derived from the ad's
     * width-to-height ratio.
     */
    private int imageHeight;
    private CustomerSmileImageView smileView;

    public BigImageAdView(Context context) {
        super(context);
        this.context = context;
        contentView = View.inflate(this.context, Utils.getLayoutId(this.context, "ad_layout_big_img"), null);
        imageContainer = (RelativeLayout) contentView.findViewById(Utils.getId(this.context, "layout_image"));
        titleView = (TextView) contentView.findViewById(Utils.getId(this.context, "tv_name"));
        aliasView = (TextView) contentView.findViewById(Utils.getId(this.context, "tv_custom_alias"));
        smileView = (CustomerSmileImageView) contentView.findViewById(Utils.getId(this.context, "iv_smile"));
        // Night mode is read only here, so switching it after construction leaves these colours as
        // they are.
        if (AdManager.getInstance(context).isNightMode()) {
            titleView.setTextColor(Color.parseColor("#ffffff"));
            aliasView.setTextColor(Color.parseColor("#5e5e5e"));
        } else {
            titleView.setTextColor(Color.parseColor("#333333"));
            aliasView.setTextColor(Color.parseColor("#999999"));
        }
        addView(contentView);
    }

    /**
     * 绑定数据
     */
    public void bindData(AdData adData) {
        // Nothing is bound when the ad or its content is null, so the view keeps its empty layout.
        if (adData != null && adData.content != null) {
            // Missing or non-positive sizes fall back to 640 by 250, so the ratio below never
            // divides by zero or goes negative.
            double width = adData.width <= 0 ? 640 : adData.width;
            double height = adData.height <= 0 ? 250 : adData.height;
            int currentWidth = AppConfigUtils.getScreenWidth() - Utils.dip2px(context, 15) * 2;
            // Keeps the ad's aspect ratio at the card width: with a screen width of 1080 and
            // Utils.dip2px returning 45 for 15, currentWidth is 990, and a 640 by 250 ad gives
            // (250 / 640) * 990 = 386.7, truncated to 386.
            imageHeight = (int) ((height / width) * currentWidth);
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(currentWidth, imageHeight);
            ImageView luzImageView = new ImageView(context);
            luzImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageContainer.addView(luzImageView, imageParams);
            smileView.setAdData(adData);
            Utils.setImageUrl(context, CommonParams.getInstance(context).getAdUrl(adData), luzImageView);
            titleView.setText(StringUtils.getInstance().getRealOrEmpty(adData.content.title));
            aliasView.setText(StringUtils.getInstance().getRealOrEmpty(adData.customAlias));
        }
    }

}
