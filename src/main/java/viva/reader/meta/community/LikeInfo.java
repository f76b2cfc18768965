/*
 * Serializable bean for likes: a count, a list of LikeUser entries and a liked flag, each with a
 * getter and setter.
 */
package viva.reader.meta.community;

import java.io.Serializable;
import java.util.List;

public class LikeInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * likeCount is set on its own and never checked against the size of likeUser, so the two can
	 * differ.
	 */
	private int likeCount;
	private List<LikeUser> likeUser;
	private boolean liked;

	public LikeInfo() {
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public List<LikeUser> getLikeUser() {
		return likeUser;
	}

	public void setLikeUser(List<LikeUser> likeUser) {
		this.likeUser = likeUser;
	}

	public boolean getLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

}
