/*
 * Builds one search hit from a JSON object. Five text fields and an int hot value are set once in
 * the constructor and are then read-only through getters.
 */
package viva.reader.meta.search;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * An article or gallery found by "search.json": {"stypeid","title","img","url","source","hot"}.
 */
public class SearchResultTwoModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int hot;
	private String img;
	private String source;
	private String stypeid;
	private String title;
	private String url;

	public SearchResultTwoModel() {
	}

	public SearchResultTwoModel(JSONObject json) {
		stypeid = json.optString("stypeid");
		title = json.optString("title");
		img = json.optString("img");
		url = json.optString("url");
		source = json.optString("source");
		// optInt gives 0 when hot is missing or cannot be read as a number, so a 0 here cannot
		// tell an absent score from a real zero.
		hot = json.optInt("hot");
	}

	public int getHot() {
		return hot;
	}

	public String getImg() {
		return img;
	}

	public String getSource() {
		return source;
	}

	public String getStypeid() {
		return stypeid;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

}
