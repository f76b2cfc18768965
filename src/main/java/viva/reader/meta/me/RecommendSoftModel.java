/*
 * Builds a serializable recommended-app entry from one JSON object and exposes its four text
 * fields read-only.
 */
package viva.reader.meta.me;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A recommended app ("apprecommend.json" data[]): {"name","desc","icon","url"}.
 */
public class RecommendSoftModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String desc;
	private String icon;
	private String name;
	private String url;

	public RecommendSoftModel() {
	}

	/**
	 * optString turns a missing key into an empty string, so no field is null after this
	 * constructor; a null json throws NullPointerException.
	 */
	public RecommendSoftModel(JSONObject json) {
		name = json.optString("name");
		desc = json.optString("desc");
		icon = json.optString("icon");
		url = json.optString("url");
	}

	public String getDesc() {
		return desc;
	}

	public String getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

}
