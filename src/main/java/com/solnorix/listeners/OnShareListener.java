package com.solnorix.listeners;

import android.content.Context;

import com.solnorix.model.AdData;

/**
 * 广告分享及跳转应用回调
 */
public interface OnShareListener {
	/**分享广告**/
	public void onShare(AdData adData);

	/**OP_A广告：跳转到应用内页面**/
	public void onJumpApp(Context context, AdData adData);
}
