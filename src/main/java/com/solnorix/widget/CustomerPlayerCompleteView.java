/*
 * Shows the end-of-playback screen: an ad cover image with a replay button and a view-details
 * button, each forwarding its tap to a PlayerCompleteListener. setAdData resolves the ad's image
 * address through CommonParams and loads it into the cover. Taps are ignored until a listener is
 * set.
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
import com.solnorix.utils.Utils;

public class CustomerPlayerCompleteView extends RelativeLayout {
	private Context context;
	private View rootView;
	
	/******view******/
	private ImageView coverImage;
	/**
	 * 重播按钮
	 */
	private ImageView refreshImage;
	/**
	 * 查看详情
	 */
	private ImageView viewDetailImage;
	
	/**
	 * Null until setPlayerCompleteListener is called; both button handlers check it before
	 * calling.
	 */
	private PlayerCompleteListener listener;

	public CustomerPlayerCompleteView(Context context) {
		super(context);
		this.context=context;
		initView();
	}
	
	public CustomerPlayerCompleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	private void initView(){
		rootView=LayoutInflater.from(context).inflate(Utils.getLayoutId(context, "ad_layout_player_complete_view"), null);
		coverImage=(ImageView) rootView.findViewById(Utils.getId(context, "sdv_cover"));
		refreshImage=(ImageView) rootView.findViewById(Utils.getId(context, "iv_refresh"));
		viewDetailImage=(ImageView) rootView.findViewById(Utils.getId(context, "iv_view_detail"));
		
		// Replay reports onStart, the same callback name the init-state view uses for its start
		// button.
		refreshImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onStart();
				}
			}
		});
		
		viewDetailImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onViewDetail();
				}
			}
		});
		
		addView(rootView);
	}
	
	/**
	 * Looks up the cover address for this ad through the shared CommonParams instance and leaves
	 * the loading to Utils.setImageUrl.
	 */
	public void setAdData(AdData adData) {
		String adUrl = CommonParams.getInstance(context)
				.getAdUrl(adData);
		Utils.setImageUrl(context, adUrl,
				coverImage);
	}
	
	public void setPlayerCompleteListener(PlayerCompleteListener listener){
		this.listener=listener;
	}
	
	
	public interface PlayerCompleteListener{
		public void onStart();
		public void onViewDetail();
	}
}
