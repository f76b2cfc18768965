/*
 * Serializable holder for one ad's creative: file names, full url, template, title, and the sound
 * and pop-up images for hot-spot ads.
 */
package com.solnorix.model;

import java.io.Serializable;

/**
 * 广告素材内容（广告接口返回的content字段）
 */
public class AdContent implements Serializable {
	private static final long serialVersionUID = 1L;

	/**素材文件名，与AdData.basePath拼接成地址**/
	public String fileName;
	/**素材完整地址**/
	public String url;
	/**视频封面文件名**/
	public String coverFile;
	/**信息流模板：big_img、left_r、app_d、H5、MP4**/
	public String theme;
	public String title;
	/**热点广告声音文件名**/
	public String soundFile;
	/**热点广告弹出图文件名**/
	public String popFile;
	/**弹出图样式，gif时用网页显示**/
	public String popTheme;
}
