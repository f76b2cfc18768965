/*
 * A smiley ImageView that, when tapped, opens a popup beside itself offering feedback choices
 * about the ad given to setAdData. Each choice closes the popup and sends a different interest
 * path through AdManager. The popup lives in the AdManager singleton's mPopupWindow field, which
 * the handlers here read back and the dismiss listener sets to null. While the popup is open, the
 * host activity window is dimmed to half alpha, and the dismiss listener restores it.
 */
package com.solnorix.widget;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.solnorix.manager.AdManager;
import com.solnorix.model.AdData;
import com.solnorix.utils.AppConfigUtils;
import com.solnorix.utils.Utils;

/**
 * 笑脸
 */
public class CustomerSmileImageView extends ImageView{
	Context context;
	/**
	 * The ad that feedback reports refer to; until setAdData is called it is passed to the reports
	 * as null.
	 */
	AdData adData;
	public CustomerSmileImageView(Context context) {
		super(context);
		this.context=context;
		bindClickListener();
	}
	
	public CustomerSmileImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		bindClickListener();
	}
	
	private void bindClickListener(){
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The smiley's on-screen position decides where the popup opens and which arrow it
				// shows.
				int[] location=new int[2];
				v.getLocationOnScreen(location);
				int x=location[0];
				int y=location[1];
				int screenHeight=AppConfigUtils.getScreenHeight();
				int screenWidth=AppConfigUtils.getScreenWidth();
				View pop_layout=LayoutInflater.from(context).inflate(Utils.getLayoutId(context, "ad_layout_popup"), null);
				final ImageView iv_top_arrow=(ImageView) pop_layout.findViewById(Utils.getId(context, "iv_top_arrow"));
				final ImageView iv_bottom_arrow=(ImageView) pop_layout.findViewById(Utils.getId(context, "iv_bottom_arrow"));
				// Each tap builds a new full-width, content-height popup and overwrites the shared
				// field.
				AdManager.getInstance(context).mPopupWindow=new PopupWindow(pop_layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Being focusable lets the popup take key input, so the back key can close it.
				AdManager.getInstance(context).mPopupWindow.setFocusable(true);
				AdManager.getInstance(context).mPopupWindow.setAnimationStyle(0);
				AdManager.getInstance(context).mPopupWindow
						.setBackgroundDrawable(getResources().getDrawable(
								android.R.color.transparent));

				// 点击PopupWinwow之外屏幕让PopupWinwow消失
				AdManager.getInstance(context).mPopupWindow.setOutsideTouchable(true);
				// Each choice dismisses before reporting; dismissal nulls mPopupWindow, so nothing
				// here touches the popup after the report.
				pop_layout.findViewById(
						Utils.getId(context, "btn1"))
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								AdManager.getInstance(context).mPopupWindow.dismiss();
								AdManager.getInstance(context).insterestReport("/interest?interest=named",adData);

							}
						});
				pop_layout.findViewById(
						Utils.getId(context, "btn2"))
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								AdManager.getInstance(context).mPopupWindow.dismiss();
								AdManager.getInstance(context).insterestReport("/interest?interest=bad",adData);
							}
						});
				
				pop_layout.findViewById(Utils.getId(context, "tv_instrest")).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AdManager.getInstance(context).mPopupWindow.dismiss();
						AdManager.getInstance(context).insterestReport("/interest?interest=interest",adData);
					}
				});
				
				
				// A tap elsewhere on the popup's own layout only closes it, with no report.
				pop_layout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AdManager.getInstance(context).mPopupWindow.dismiss();
				
					}
				});
				
				// Runs however the popup is closed, so the dimming is undone and the shared field
				// cleared in every case.
				AdManager.getInstance(context).mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						if(AdManager.getInstance(context).mPopupWindow !=null){
							AdManager.getInstance(context).mPopupWindow=null;
						}
						setWindowAlpha(1.0f);
					}
				});
				// Below mid-screen the popup opens above the smiley with the bottom arrow, its top
				// placed 160dp minus 5dp above the smiley's top, which is 310px at 2px per dp.
				// Otherwise it drops below with the top arrow, pulled up 5dp.
				if(y >screenHeight/2){
					iv_bottom_arrow.setVisibility(View.VISIBLE);
					AdManager.getInstance(context).mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY,x,y-Utils.dip2px(context, 160)+Utils.dip2px(context, 5));
				}else{
					iv_top_arrow.setVisibility(View.VISIBLE);
					AdManager.getInstance(context).mPopupWindow.showAsDropDown(v,0,-Utils.dip2px(context, 5));
				}
				
				// Dims the host window while the popup is open; onDismiss sets it back to 1.0.
				setWindowAlpha(0.5f);
				
			}
		});
	}
	
	/******* 控制窗口透明度 *************/
	@SuppressWarnings("deprecation")
	final void setWindowAlpha(float alpha) {
		// Only an activity context has a window to change; with any other context this does
		// nothing, and exceptions are printed rather than thrown.
		try {
			if(context instanceof Activity){
				WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();
				lp.alpha = alpha;
				((Activity)context).getWindow().setAttributes(lp);
			}else if(context instanceof FragmentActivity){
				WindowManager.LayoutParams lp = ((FragmentActivity)context).getWindow().getAttributes();
				lp.alpha = alpha;
				((FragmentActivity)context).getWindow().setAttributes(lp);
			}else if(context instanceof TabActivity){
				WindowManager.LayoutParams lp = ((TabActivity)context).getWindow().getAttributes();
				lp.alpha = alpha;
				((TabActivity)context).getWindow().setAttributes(lp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置数据源
	 * @param adData
	 */
	public void setAdData(AdData adData){
		this.adData=adData;
	}
	
}
