/*
 * Turns a comic-preview response into a header record plus two lists. The constructor pulls the
 * "data" object, and getData fills a ChapterDetail, a ChapterItem list (id and image) and a
 * NewestListItem list from it. Raw JSON is held only in transient fields, so serializing keeps
 * just the parsed results.
 */
package viva.reader.meta.comic;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 漫画预览
 */
public class ChapterDetailModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private transient JSONObject jsData;
	private ArrayList<ChapterItem> items;
	private ArrayList<NewestListItem> newestList;
	private transient JSONArray arrayItems;
	private transient JSONArray arrayNewestList;
	private ChapterDetail detail;

	/**
	 * If "data" is absent, getJSONObject throws and the exception is printed. items, newestList
	 * and detail then all stay null.
	 */
	public ChapterDetailModel(JSONObject jsonObject) {
		try {
			jsData = jsonObject.getJSONObject("data");
			if (jsData != null) {
				getData(jsData);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Both lists exist before parsing starts, so once this runs they are never null. A single try
	 * covers every step, so the first missing key or wrong type stops everything after it.
	 */
	private void getData(JSONObject jsData) {
		items = new ArrayList<ChapterItem>();
		newestList = new ArrayList<NewestListItem>();
		try {
			// Both arrays are fetched before detail is built, so a missing "newestList" leaves
			// detail null and both lists empty.
			arrayItems = jsData.getJSONArray("items");
			arrayNewestList = jsData.getJSONArray("newestList");

			detail = new ChapterDetail();
			detail.setId(jsData.getString("id"));
			detail.setTitle(jsData.getString("title"));
			detail.setType(jsData.getInt("type"));
			detail.setCount(jsData.getInt("count"));
			detail.setCover(jsData.getString("cover"));
			detail.setHot(jsData.getInt("hot"));
			
			// Example: with three items where the second lacks "img", only the first is added, the
			// loop stops, and newestList is never filled.
			if (arrayItems != null) {
				for (int i = 0; i < arrayItems.length(); i++) {
					ChapterItem chapterItem = new ChapterItem();
					chapterItem.setId(arrayItems.getJSONObject(i).getInt("id"));
					chapterItem.setImg(arrayItems.getJSONObject(i).getString("img"));
					items.add(chapterItem);
				}
			}
			if (arrayNewestList != null) {
				for (int i = 0; i < arrayNewestList.length(); i++) {
					NewestListItem nItem = new NewestListItem();
					nItem.setId(arrayNewestList.getJSONObject(i).getString("id"));
					nItem.setCover(arrayNewestList.getJSONObject(i).getString("cover"));
					nItem.setTitle(arrayNewestList.getJSONObject(i).getString("title"));
					nItem.setType(arrayNewestList.getJSONObject(i).getInt("type"));
					nItem.setLastTime(arrayNewestList.getJSONObject(i).getLong("lastTime"));
					newestList.add(nItem);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<ChapterItem> getItems() {
		return items;
	}
	public void setItems(ArrayList<ChapterItem> items) {
		this.items = items;
	}
	public ArrayList<NewestListItem> getNewestList() {
		return newestList;
	}
	public void setNewestList(ArrayList<NewestListItem> newestList) {
		this.newestList = newestList;
	}
	public ChapterDetail getDetail() {
		return detail;
	}
	public void setDetail(ChapterDetail detail) {
		this.detail = detail;
	}
	
}
