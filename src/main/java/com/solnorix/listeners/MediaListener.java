/*
 * Callbacks a video ad player raises as playback starts, pauses, completes or closes, changes
 * size, or opens details.
 */
package com.solnorix.listeners;

/**
 * 视频广告播放状态回调
 */
public interface MediaListener {
	public void onStart();

	public void onPause();

	public void onComplete();

	public void onClose();

	/**切换全屏/小屏**/
	public void onZoomChanged();

	/**查看详情**/
	public void onViewDetail();
}
