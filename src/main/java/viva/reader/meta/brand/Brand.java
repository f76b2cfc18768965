/*
 * Builds a serializable brand record from a JSON object, reading every key with the lenient opt
 * methods so that absent keys leave defaults instead of throwing. An optional "newestInfo" object
 * is handed to TopicInfo; the rest are plain values behind getters, and subcount is the only one
 * that can be changed afterwards.
 */
package viva.reader.meta.brand;

import java.io.Serializable;

import org.json.JSONObject;

import viva.reader.meta.topic.TopicInfo;

/**
 * A magazine brand ("brand.json" data): {"id","name","desc","icon","logo","logoUrl","type",
 * "subCount","newestInfo":{TopicInfo}}.
 */
public class Brand implements Serializable {

	private static final long serialVersionUID = 1L;

	private String desc;
	private String icon;
	private int id;
	private String logo;
	private String logoUrl;
	private String name;
	private TopicInfo newestInfo;
	/**
	 * Filled from the JSON key "subCount", whose capitalisation differs from the field name.
	 */
	private int subcount;
	private int type;

	public Brand() {
	}

	/**
	 * Never throws: optInt gives 0 and optString its default for any missing key.
	 */
	public Brand(JSONObject json) {
		id = json.optInt("id");
		name = json.optString("name");
		desc = json.optString("desc");
		icon = json.optString("icon");
		logo = json.optString("logo");
		logoUrl = json.optString("logoUrl");
		type = json.optInt("type");
		subcount = json.optInt("subCount");
		// newestInfo stays null when the key is absent or is not an object, so callers of
		// getNewestInfo must check for null.
		JSONObject newest = json.optJSONObject("newestInfo");
		if (newest != null)
			newestInfo = new TopicInfo(newest, null, false);
	}

	public String getDesc() {
		return desc;
	}

	public String getIcon() {
		return icon;
	}

	public int getId() {
		return id;
	}

	public String getLogo() {
		return logo;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getName() {
		return name;
	}

	public TopicInfo getNewestInfo() {
		return newestInfo;
	}

	public int getSubcount() {
		return subcount;
	}

	public void setSubcount(int subcount) {
		this.subcount = subcount;
	}

	public int getType() {
		return type;
	}

}
