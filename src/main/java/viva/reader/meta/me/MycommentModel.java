/*
 * A serializable bean for one comment entry, filled by callers through setters and read back
 * through matching getters. It does no parsing or checking of its own, so every field starts as
 * null, or 0 for the creation time, until a setter runs.
 */
package viva.reader.meta.me;

import java.io.Serializable;

public class MycommentModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;
	/**
	 * The creation time is the only field kept as a long; the code does not fix its unit.
	 */
	private long createdAt;
	private String mag_actile_id;
	private String nickName;
	private String sname;
	private String tagId;
	private String title;
	private String type;
	private String url;

	public MycommentModel() {
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	/**
	 * The accessor names follow the field's spelling exactly, so anything that looks the value up
	 * by property name must use mag_actile_id as written.
	 */
	public String getMag_actile_id() {
		return mag_actile_id;
	}

	public void setMag_actile_id(String mag_actile_id) {
		this.mag_actile_id = mag_actile_id;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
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

}
