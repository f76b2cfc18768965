/*
 * Serializable bean for a community user: uid, nickname, head icon, level, title, status and a
 * list of Goods, each set and read through plain accessors.
 */
package viva.reader.meta.community;

import java.io.Serializable;
import java.util.List;

public class CommunityUserModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The list given to setGoods is stored as it is, not copied, so later changes by the caller
	 * show here; it stays null until set.
	 */
	private List<Goods> goods;
	private String headIcon;
	/**
	 * lvl and status are ints with no range check; both default to zero.
	 */
	private int lvl;
	private String nickName;
	private int status;
	private String title;
	private int uid;

	public CommunityUserModel() {
	}

	public List<Goods> getGoods() {
		return goods;
	}

	public void setGoods(List<Goods> goods) {
		this.goods = goods;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public int getLvl() {
		return lvl;
	}

	public void setLvl(int lvl) {
		this.lvl = lvl;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

}
