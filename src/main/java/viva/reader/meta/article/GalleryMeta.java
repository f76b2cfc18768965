/*
 * Builds a serializable gallery record from JSON, insisting on four keys and defaulting the rest,
 * then exposes each value through a getter. hot is the only value that can change after
 * construction.
 */
package viva.reader.meta.article;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A gallery's own data ("gallery.json" data, and each entry of its newestList/hotestList):
 * id, type, title and url are required; the rest may be absent.
 */
public class GalleryMeta implements Serializable {

	/**
	 * Java serialization compares this value, so changing it makes previously serialized instances
	 * fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String author;
	private int count;
	private String cover;
	private int hot;
	private String id;
	private String priurl;
	private String source;
	private String tag;
	private long time;
	private String title;
	private String type;
	private String url;

	public GalleryMeta() {
	}

	/**
	 * getString throws JSONException when id, type, title or url is missing, so a partial entry
	 * gives no object instead of one with null required fields.
	 */
	public GalleryMeta(JSONObject json) throws JSONException {
		id = json.getString("id");
		type = json.getString("type");
		title = json.getString("title");
		url = json.getString("url");
		priurl = json.optString("priurl");
		// cover falls back to "img" when "cover" is absent; for example {"img":"a.jpg"} gives
		// cover "a.jpg". With neither key present, the inner optString default is used.
		cover = json.optString("cover", json.optString("img"));
		author = json.optString("author");
		source = json.optString("source");
		tag = json.optString("tag");
		// hot, count and time come out as zero when their keys are missing.
		hot = json.optInt("hot");
		count = json.optInt("count");
		time = json.optLong("time");
	}

	public String getAuthor() {
		return author;
	}

	public int getCount() {
		return count;
	}

	public String getCover() {
		return cover;
	}

	public int getHot() {
		return hot;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}

	public String getId() {
		return id;
	}

	public String getPriurl() {
		return priurl;
	}

	public String getSource() {
		return source;
	}

	public String getTag() {
		return tag;
	}

	public long getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

}
