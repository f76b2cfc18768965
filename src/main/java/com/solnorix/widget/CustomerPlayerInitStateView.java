/*
 * Shows the player before playback starts: a cover image sized from the screen width and a start
 * button whose tap goes to a PlayerInitStateListener. The cover ImageView is created in code and
 * placed inside layoutCover with explicit pixel sizes, and initStateHeight records the height in
 * use so callers can size around it. resetImageView replaces the cover with a full-width, taller
 * one. setAdData loads into whichever ImageView is current, so it belongs after any reset.
 */
package com.solnorix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solnorix.cache.CommonParams;
import com.solnorix.model.AdData;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.Utils;

public class CustomerPlayerInitStateView extends RelativeLayout {
	private Context context;
	
	private RelativeLayout layoutCover;
	private ImageView coverImage;
	private View rootView;
	private PlayerInitStateListener listener;
	/**
	 * Pixel height of the current cover, recomputed whenever the cover is rebuilt.
	 */
	private int initStateHeight;

	public CustomerPlayerInitStateView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public CustomerPlayerInitStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		rootView = LayoutInflater.from(context).inflate(
				Utils.getLayoutId(context, "ad_layout_player_init_state"),
				null);
		layoutCover=(RelativeLayout) rootView.findViewById(Utils.getId(context, "layout_cover"));
		rootView.findViewById(Utils.getId(context, "iv_start")).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onStart();
						}
					}
				});
		
		// The width is the screen width less 15dp on each side; on a 1080px screen at 2px per dp
		// that is 1080 - 60 = 1020, and the height is (int)(1020 * 0.390625) = 398.
		int width = AppConfigUtils.getScreenWidth()-Utils.dip2px(context, 15)*2;
		initStateHeight = (int) (width * 0.390625);
		coverImage = new ImageView(context);
		coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				width, initStateHeight);
		layoutCover.addView(coverImage, layoutParams);
		addView(rootView);
	}

	public int getInitStateHeight() {
		return initStateHeight;
	}

	/**
	 * Uses the full screen width and a larger factor: a 1080px screen gives (int)(1080 * 0.609375)
	 * = 658px. The old cover is removed first so only the new one remains, and any image already
	 * loaded into it is lost.
	 */
	public void resetImageView() {
		int width = AppConfigUtils.getScreenWidth();
		initStateHeight = (int) (width * 0.609375);
		coverImage = new ImageView(context);
		coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				width, initStateHeight);
		layoutCover.removeAllViews();
		layoutCover.addView(coverImage, layoutParams);
	}

	/**
	 * Loads into the current coverImage, so after resetImageView the data has to be set again for
	 * the image to show.
	 */
	public void setAdData(AdData adData) {
		String adUrl = CommonParams.getInstance(context)
				.getAdUrl(adData);
		Utils.setImageUrl(context, adUrl,
				coverImage);
	}

	public void setPlayerInitStateListener(PlayerInitStateListener listener) {
		this.listener = listener;
	}

	public interface PlayerInitStateListener {
		public void onStart();
	}
}
