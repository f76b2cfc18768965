/*
 * Parses a banner set's "blocks" array into BannerBlockModel objects, each of which then parses
 * its own items.
 */
package viva.reader.meta.discover;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One entry of the login's "bannerList": {"id","name","blocks":[BannerBlockModel...]}.
 */
public class BannerSetModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<BannerBlockModel> bannerBlockModels;

	public BannerSetModel() {
	}

	public BannerSetModel(JSONObject json) {
		// Created first, so a missing or non-array "blocks" key gives an empty list instead of
		// null.
		bannerBlockModels = new ArrayList<BannerBlockModel>();
		JSONArray blocks = json.optJSONArray("blocks");
		if (blocks != null) {
			for (int i = 0; i < blocks.length(); i++) {
				JSONObject block = blocks.optJSONObject(i);
				// Non-object entries are skipped; for "blocks":[{...},5] only one block is built.
				if (block != null)
					bannerBlockModels.add(new BannerBlockModel(block));
			}
		}
	}

	public ArrayList<BannerBlockModel> getBannerBlockModels() {
		return bannerBlockModels;
	}

}
