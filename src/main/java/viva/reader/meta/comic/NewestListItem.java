/*
 * Serializable bean for one entry of a newest list: cover, id, last time, title and an int type,
 * all set through setters.
 */
package viva.reader.meta.comic;

import java.io.Serializable;

public class NewestListItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cover;
	private String id;
	/**
	 * A long that stays zero until setLastTime runs.
	 */
	private long lastTime;
	private String title;
	private int type;

	public NewestListItem() {
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * type has a setter but no getter, so it can be stored but not read back through this class.
	 */
	public void setType(int type) {
		this.type = type;
	}

}
