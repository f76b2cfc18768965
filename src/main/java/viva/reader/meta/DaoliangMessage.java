/*
 * Holds the list of URLs read from a JSON object's "urlList" array and hands it out through one
 * getter.
 */
package viva.reader.meta;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * "viewsconf.json" data: {"urlList":[url...]}.
 */
public class DaoliangMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<String> urlList;

	/**
	 * Leaves urlList null; only the JSON constructor creates the list.
	 */
	public DaoliangMessage() {
	}

	public DaoliangMessage(JSONObject json) {
		urlList = new ArrayList<String>();
		// A missing or non-array "urlList" leaves the list empty, not null, and optString turns
		// each entry into a string whatever its JSON type.
		JSONArray urls = json.optJSONArray("urlList");
		if (urls != null) {
			for (int i = 0; i < urls.length(); i++) {
				urlList.add(urls.optString(i));
			}
		}
	}

	public ArrayList<String> getUrlList() {
		return urlList;
	}

}
