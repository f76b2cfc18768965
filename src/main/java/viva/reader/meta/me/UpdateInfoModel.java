/*
 * Parses an upgrade answer from one JSON object into read-only fields: whether an update exists,
 * its kind and display mode, and the version, download URL, message and picture list.
 */
package viva.reader.meta.me;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The upgrade answer ("upgrade.json" data, login "upgradeInfo"):
 * {"isUpd","type" (0 optional, 1 forced),"dataType" (1 text, 2 pictures),"version","url","msg","picList":[...]}.
 */
public class UpdateInfoModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int dataType;
	private String msg;
	private ArrayList<String> picList;
	private int type;
	private String url;
	private String version;
	private boolean upd;

	public UpdateInfoModel() {
	}

	public UpdateInfoModel(JSONObject json) {
		upd = json.optBoolean("isUpd");
		type = json.optInt("type");
		dataType = json.optInt("dataType");
		version = json.optString("version");
		url = json.optString("url");
		msg = json.optString("msg");
		// The list is created even when picList is absent or not an array, so a parsed instance
		// never has a null list; it is null only after the no-argument constructor.
		picList = new ArrayList<String>();
		JSONArray pics = json.optJSONArray("picList");
		if (pics != null) {
			for (int i = 0; i < pics.length(); i++) {
				picList.add(pics.optString(i));
			}
		}
	}

	public int getDataType() {
		return dataType;
	}

	public String getMsg() {
		return msg;
	}

	/**
	 * Returns the live list, not a copy, so changes made by the caller show in this model.
	 */
	public ArrayList<String> getPicList() {
		return picList;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getVersion() {
		return version;
	}

	public boolean isUpd() {
		return upd;
	}

}
