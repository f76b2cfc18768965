/*
 * Integer codes identifying the subscription-list and video screens for activity results.
 */
package viva.reader.util;

public class ResultConstants {

	// 请求返回界面标识（sub_activity）：栏目列表界面(subscription)
	public static final int ACTIVITY_SUBSCRIPTION = 100;
	// 请求返回界面标识（视频）
	public static final int ACTIVITY_VPLAYER = 101;
	

}
