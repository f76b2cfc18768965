/*
 * Serializable bean for a chapter's details: id, title, type, count, hot value and cover, all set
 * through setters with no checks.
 */
package viva.reader.meta.comic;

import java.io.Serializable;

public class ChapterDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private int count;
	private int hot;
	private String id;
	private String title;
	private int type;
	/**
	 * cover can be set but has no getter in this class.
	 */
	private String cover;

	public ChapterDetail() {
	}

	public int getCount() {
		return count;
	}

	/**
	 * Any int is accepted, negative values included; nothing ties count to the number of items
	 * anywhere in this class.
	 */
	public void setCount(int count) {
		this.count = count;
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

	public void setCover(String cover) {
		this.cover = cover;
	}

}
