/*
 * Serializable bean for a comic: author, cover, description, id, end and new flags, last time,
 * name, themes, a read flag and a type. Each value is stored exactly as its setter receives it,
 * and nothing is derived from another field.
 */
package viva.reader.meta.comic;

import java.io.Serializable;

public class Comic implements Serializable {

	private static final long serialVersionUID = 1L;

	private String authorName;
	private String cover;
	private String description;
	private String id;
	/**
	 * isEnd and isNew are ints used as flags; the class enforces no range on them.
	 */
	private int isEnd;
	private int isNew;
	/**
	 * A long with no fixed unit in this class; it defaults to zero until set.
	 */
	private long lastTime;
	private String name;
	private String themes;
	/**
	 * The only boolean field; its getter is isIsread, following the bean naming for boolean
	 * properties.
	 */
	private boolean isread;
	/**
	 * type is a String here, while ChapterDetail and NewestListItem keep type as an int.
	 */
	private String type;

	public Comic() {
	}

	public String getAuthorName() {
		return authorName;
	}

	public void setAuthorName(String authorName) {
		this.authorName = authorName;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getIsEnd() {
		return isEnd;
	}

	public void setIsEnd(int isEnd) {
		this.isEnd = isEnd;
	}

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThemes() {
		return themes;
	}

	public void setThemes(String themes) {
		this.themes = themes;
	}

	public boolean isIsread() {
		return isread;
	}

	public void setIsread(boolean isread) {
		this.isread = isread;
	}

	/**
	 * type can be set but has no getter in this class.
	 */
	public void setType(String type) {
		this.type = type;
	}

}
