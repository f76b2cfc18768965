/*
 * Holds one gallery picture parsed from a JSON object; the constructor reads only "img" and
 * "desc", and only those two have getters.
 */
package viva.reader.meta.article;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryListItem implements Serializable{
	private static final long serialVersionUID = 3347960071185269568L;
	private String img;
	private String desc;
	private String url;
	private long time;
	private int hot;
	private int action;
	private String ext;
	private int status;
	private String source;
	private String id;
	private String stypeid;
	private String stypename;
	private String title;
	private String subtitle;
	private String mimg;
	private String bigimg;
	private int piccount;
	private int imgWidth;
	private int imgHeight;
	public GalleryListItem(JSONObject jObj) throws JSONException
	{
		// optString yields an empty string for a missing key rather than throwing.
		img = jObj.optString("img");
		desc = jObj.optString("desc");
	}
	
	public String getImg() {
		return img;
	}
	public String getDesc() {
		return desc;
	}
}
