/*
 * Serializable record for one ad entry, filled from the ad API's JSON by field name, with its
 * creative held in content. Two entries are equal when space, planId and type all match, with null
 * matching only null. hashCode mixes only space and planId. This stays consistent with equals,
 * because equal entries always share both fields.
 */
package com.solnorix.model;

import java.io.Serializable;

/**
 * 广告数据（广告接口返回的JSON数组中的一项，字段名即JSON键名）
 */
public class AdData implements Serializable {
	private static final long serialVersionUID = 1L;

	/**广告位id**/
	public String space;
	/**广告位编码，存在时按编码拉取广告**/
	public String code;
	public String planId;
	/**广告位类型：F_OPEN、INTER、FEED、BIZ_DIRECT、T_FOCUS、FOOT_BAN、HEAD_NAME、HEAT、MAG_INTER**/
	public String type;
	/**频道id，all为全部频道**/
	public String tag;
	/**广告位置，从1开始**/
	public int position;
	/**素材样式：IMG、GIF、H5、MP4**/
	public String style_code;
	/**开屏样式，half为半屏**/
	public String splash_theme;
	/**操作码：OP_I、OP_O、DOWN、CALL、OP_A**/
	public String action_code;
	public String target;
	public String android_url;
	public String android_info;
	public String phone_no;
	public String basePath;
	public String share_url;
	public String share_title;
	/**展示时长（秒）**/
	public int second;
	/**每日最多展示次数，0时默认3次**/
	public int show_no;
	public int width;
	public int height;
	public String ip;
	/**第三方展示监测链接，多个以*viva*分隔**/
	public String imp_link;
	/**第三方点击监测链接，多个以*viva*分隔**/
	public String clk_link;
	public String customAlias;
	/**杂志id，多个以逗号分隔**/
	public String mag_code;
	/**杂志插页位置，从1开始**/
	public int mag_page;
	/**数据来源：0为初始化及单条拉取，1为刷新接口**/
	public int adFrom;
	public AdContent content;

	/**
	 * 同一广告位的同一投放计划视为同一条广告
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof AdData)) {
			return false;
		}
		AdData other = (AdData) o;
		return same(space, other.space) && same(planId, other.planId) && same(type, other.type);
	}

	@Override
	public int hashCode() {
		// Leaving out type still agrees with equals: entries that differ only in type land in one
		// bucket but compare unequal. Example: space "12" with a null planId hashes to
		// "12".hashCode() * 31.
		return (space == null ? 0 : space.hashCode()) * 31 + (planId == null ? 0 : planId.hashCode());
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
