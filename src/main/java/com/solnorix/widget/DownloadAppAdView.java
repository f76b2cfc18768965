/*
 * Builds a download ad card. The constructor inflates the "ad_layout_download_app" layout, colours
 * the title and alias for night or day mode, and wires the download button to
 * AdManager.forwardAdDetail. bindData stores the ad that the button later forwards and passes it
 * to the CustomerSmileImageView. When the ad has content, bindData also loads the ad image URL
 * from CommonParams into the icon and fills both texts.
 */
package com.solnorix.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnorix.cache.CommonParams;
import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.utils.StringUtils;
import com.solnorix.utils.Utils;

/**
 * 下载广告,展示下载按钮
 */
public final class DownloadAppAdView extends RelativeLayout {

    private ImageView iconView;
    private Context context;
    private ImageView downloadButton;
    private TextView titleView;
    private TextView aliasView;
    private View contentView;
    /**
     * Ad from the last bindData call; until then it is null, and a tap on the download button does
     * nothing.
     */
    private AdData adData;
    private CustomerSmileImageView smileView;

    public DownloadAppAdView(Context context) {
        super(context);
        this.context = context;
        contentView = LayoutInflater.from(this.context).inflate(Utils.getLayoutId(this.context, "ad_layout_download_app"), null);
        iconView = (ImageView) contentView.findViewById(Utils.getId(this.context, "sdv_icon_down"));
        titleView = (TextView) contentView.findViewById(Utils.getId(this.context, "tv_name"));
        aliasView = (TextView) contentView.findViewById(Utils.getId(this.context, "tv_custom_alias"));
        downloadButton = (ImageView) contentView.findViewById(Utils.getId(this.context, "iv_download"));
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adData != null) {
                    AdManager.getInstance(DownloadAppAdView.this.context).forwardAdDetail(DownloadAppAdView.this.context, adData, null, true);
                }
            }
        });
        smileView = (CustomerSmileImageView) contentView.findViewById(Utils.getId(this.context, "iv_smile"));
        // The colours are fixed at construction, so a later switch of night mode does not recolour
        // the texts.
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
        if (adData != null) {
            // Stored even when the ad has no content, so the button can forward an ad whose icon
            // and texts were never filled.
            this.adData = adData;
            smileView.setAdData(adData);
            if (adData.content != null) {
                Utils.setImageUrl(context, CommonParams.getInstance(context).getAdUrl(adData), iconView);
                titleView.setText(StringUtils.getInstance().getRealOrEmpty(adData.content.title)); //显示名称
                aliasView.setText(StringUtils.getInstance().getRealOrEmpty(adData.customAlias)); //别名
            }

        }
    }

}
