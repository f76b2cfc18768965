/*
 * Serializable bean for a news entry: id, title, type, URL and extra URL, image, time, position,
 * hot and comment counts, and a share URL, each with a getter and setter. Nothing is derived or
 * checked: every getter returns exactly what was last set, and until then numbers read zero and
 * strings null.
 */
package viva.reader.meta.article;

import java.io.Serializable;

public class NewsMeta implements Serializable {

	/**
	 * Java serialization compares this value, so changing it breaks loading of instances saved
	 * earlier.
	 */
	private static final long serialVersionUID = 1L;

	private int hot;
	private String id;
	private String img;
	private int magType;
	private int position;
	private String priurl;
	/**
	 * time is a long while the counters are ints; the class fixes no unit for it.
	 */
	private long time;
	private String title;
	private String type;
	private String url;
	/**
	 * Stays zero until setCommentCount runs; the class has no method that adds to it step by step.
	 */
	private int commentCount;
	private String shareUrl;

	public NewsMeta() {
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

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getMagType() {
		return magType;
	}

	public void setMagType(int magType) {
		this.magType = magType;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getPriurl() {
		return priurl;
	}

	public void setPriurl(String priurl) {
		this.priurl = priurl;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public String getShareUrl() {
		return shareUrl;
	}

}
