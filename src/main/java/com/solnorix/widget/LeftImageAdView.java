/*
 * Builds a card with an image on the left and text on the right. The constructor inflates
 * "ad_layout_left_img_right_text", colours the title and alias once for night or day mode, and
 * adds the layout as this view's only child. bindData then hands the ad to the
 * CustomerSmileImageView, loads the ad image URL from CommonParams into the icon and fills the
 * title and alias.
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
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;

public final class LeftImageAdView extends RelativeLayout {
    private View contentView;
    private Context context;
    private CustomerSmileImageView smileView;
    private ImageView iconView;
    private TextView titleView;
    private TextView aliasView;

    public LeftImageAdView(Context context) {
        super(context);
        this.context = context;
        contentView = View.inflate(this.context, Utils.getLayoutId(this.context, "ad_layout_left_img_right_text"), null);
        iconView = (ImageView) contentView.findViewById(Utils.getId(this.context, "sdv_icon"));
        titleView = (TextView) contentView.findViewById(Utils.getId(this.context, "tv_name"));
        aliasView = (TextView) contentView.findViewById(Utils.getId(this.context, "tv_custom_alias"));
        smileView = (CustomerSmileImageView) contentView.findViewById(Utils.getId(this.context, "iv_smile"));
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
        // Null ads and ads without content leave the view untouched, including the
        // CustomerSmileImageView. DownloadAppAdView, by contrast, binds that child before it
        // checks for content.
        if (adData != null && adData.content != null) {
            smileView.setAdData(adData);
            Utils.setImageUrl(context, CommonParams.getInstance(context).getAdUrl(adData), iconView);
            titleView.setText(StringUtils.getInstance().getRealOrEmpty(adData.content.title)); //显示名称
            aliasView.setText(StringUtils.getInstance().getRealOrEmpty(adData.customAlias)); //别名
        }
    }
}
