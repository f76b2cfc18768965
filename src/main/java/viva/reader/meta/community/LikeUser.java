/*
 * Serializable bean for a user who liked something: head icon, status and uid.
 */
package viva.reader.meta.community;

import java.io.Serializable;

public class LikeUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String headIcon;
	private int status;
	private int uid;

	public LikeUser() {
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * uid can be set but has no getter in this class.
	 */
	public void setUid(int uid) {
		this.uid = uid;
	}

}
