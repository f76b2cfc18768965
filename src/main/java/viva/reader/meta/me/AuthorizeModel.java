/*
 * Serializable bean holding sign-in data: image, name, token and refresh token, share id, time and
 * type, all read and written through plain accessors.
 */
package viva.reader.meta.me;

import java.io.Serializable;

public class AuthorizeModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String image;
	private String name;
	/**
	 * The public names are getRefreshToke and setRefreshToke; a rename must change both accessors
	 * together.
	 */
	private String refreshToke;
	private String share_id;
	/**
	 * time is a long; the class fixes no unit for it.
	 */
	private long time;
	private String token;
	// -1 with a null share_id means "no sign-in data": HttpReq then sends the stored user's type
	private int type = -1;

	public AuthorizeModel() {
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRefreshToke() {
		return refreshToke;
	}

	public void setRefreshToke(String refreshToke) {
		this.refreshToke = refreshToke;
	}

	public String getShare_id() {
		return share_id;
	}

	public void setShare_id(String share_id) {
		this.share_id = share_id;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getType() {
		return type;
	}

	/**
	 * Any call replaces the -1 default, and calling it with -1 restores that default.
	 */
	public void setType(int type) {
		this.type = type;
	}

}
