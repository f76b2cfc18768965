/*
 * Builds one message record from a JSON object by passing each key through its setter, then
 * exposes the values through getters. subtitle is the only field with no getter.
 */
package viva.reader.meta.me;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One system message ("systemmsg.json" data[]), kept in viva_message_center.
 */
public class MessageCenterModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * action, status and type are int codes stored as given; the class gives them no meaning and
	 * no range.
	 */
	private int action;
	private String desc;
	private long id;
	private String img;
	private int status;
	private long time;
	private String title;
	private int type;
	private String url;
	/**
	 * Filled from JSON by the constructor, but this class offers no getter for it.
	 */
	private String subtitle;

	public MessageCenterModel() {
	}

	/**
	 * Never throws: a missing key leaves 0 for a number and the optString default for a string, so
	 * even an empty JSON object gives a fully built instance.
	 */
	public MessageCenterModel(JSONObject json) {
		// id and time are read with optLong, so values beyond int range come through intact; the
		// other numbers use optInt.
		setId(json.optLong("id"));
		setAction(json.optInt("action"));
		setTitle(json.optString("title"));
		setSubtitle(json.optString("subtitle"));
		setImg(json.optString("img"));
		setUrl(json.optString("url"));
		setDesc(json.optString("desc"));
		setTime(json.optLong("time"));
		setStatus(json.optInt("status"));
		setType(json.optInt("type"));
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

}
