/*
 * Builds a list of Comic entries, one per element of a response's "data" array, using one Comic
 * per element.
 */
package viva.reader.meta.comic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 漫画列表数据模型
 */
public class ComicListModel {

	private JSONArray array;
	private ArrayList<Comic> data;

	public ComicListModel() {
	}

	/**
	 * A missing "data" array is printed and leaves getData returning null.
	 */
	public ComicListModel(JSONObject jo) {
		try {
			array = jo.getJSONArray("data");
			if (array != null) {
				getArrayList(array);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getArrayList(JSONArray array) {
		data = new ArrayList<Comic>();
		// Each element has its own try, so a bad entry is skipped alone. Example: of three entries
		// where the second lacks "cover", the list ends with the first and third.
		for (int i = 0; i < array.length(); i++) {
			try {
				Comic comic = new Comic();
				comic.setAuthorName(array.getJSONObject(i).getString("authorName"));
				comic.setCover(array.getJSONObject(i).getString("cover"));
				comic.setDescription(array.getJSONObject(i).getString("description"));
				comic.setId(array.getJSONObject(i).getString("id"));
				comic.setIsEnd(array.getJSONObject(i).getInt("isEnd"));
				comic.setIsNew(array.getJSONObject(i).getInt("isNew"));
				comic.setLastTime(array.getJSONObject(i).getLong("lastTime"));
				comic.setName(array.getJSONObject(i).getString("name"));
				data.add(comic);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public ArrayList<Comic> getData() {
		return data;
	}
}
