/*
 * Serializable record linking a chapter id and comic id to a device identifier, a user id and a
 * position, each set and read back through plain accessors.
 */
package viva.reader.meta.comic;

import java.io.Serializable;

public class ComicDownLoad implements Serializable {

	private static final long serialVersionUID = 1L;

	private String chapterId;
	private String comicId;
	/**
	 * The field is named iMEI so that its accessors come out as getIMEI and setIMEI.
	 */
	private String iMEI;
	/**
	 * Defaults to zero until setPosition runs; no range is enforced.
	 */
	private int position;
	private String userId;

	public ComicDownLoad() {
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getComicId() {
		return comicId;
	}

	public void setComicId(String comicId) {
		this.comicId = comicId;
	}

	public String getIMEI() {
		return iMEI;
	}

	public void setIMEI(String iMEI) {
		this.iMEI = iMEI;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
