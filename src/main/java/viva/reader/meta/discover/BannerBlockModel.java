/*
 * Parses one banner block from JSON into a list of TopicItem objects, handing each one the block's
 * template and id.
 */
package viva.reader.meta.discover;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import viva.reader.meta.topic.TopicItem;

/**
 * One banner block of a banner set: {"id","templet","items":[TopicItem...]}.
 */
public class BannerBlockModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<TopicItem> bannerItemModels;

	public BannerBlockModel() {
	}

	public BannerBlockModel(JSONObject json) {
		// A missing "templet" gives 0, and a missing "id" gives the string "0", because optInt
		// returns 0 and String.valueOf turns it into text.
		int template = json.optInt("templet");
		String blockId = String.valueOf(json.optInt("id"));
		// Created before parsing, so getBannerItemModels returns an empty list, not null, when
		// "items" is absent.
		bannerItemModels = new ArrayList<TopicItem>();
		JSONArray items = json.optJSONArray("items");
		if (items != null) {
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.optJSONObject(i);
				// Entries that are not JSON objects are skipped, so the list can be shorter than
				// the array.
				if (item != null)
					bannerItemModels.add(new TopicItem(item, template, blockId));
			}
		}
	}

	public ArrayList<TopicItem> getBannerItemModels() {
		return bannerItemModels;
	}

}
