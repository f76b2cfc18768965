/*
 * Single callback that hands on an app page's share title, header image and description.
 */
package com.solnorix.listeners;

/**
 * app页面分享回调，参数取自网页
 */
public interface OnAppShareListener {
	public void onShare(String title, String headImg, String desc);
}
