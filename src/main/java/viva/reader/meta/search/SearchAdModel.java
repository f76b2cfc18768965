/*
 * Parses the search-box advert from one JSON object into three read-only text fields; a missing
 * key leaves its field as an empty string rather than null.
 */
package viva.reader.meta.search;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The search box advert ("searchad.json" data): {"id","ad" (the hint word),"showurl"}.
 */
public class SearchAdModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String ad;
	private String id;
	private String showurl;

	public SearchAdModel() {
	}

	public SearchAdModel(JSONObject json) {
		id = json.optString("id");
		ad = json.optString("ad");
		showurl = json.optString("showurl");
	}

	public String getAd() {
		return ad;
	}

	public String getId() {
		return id;
	}

	public String getShowurl() {
		return showurl;
	}

}
