/*
 * Serializable bean for one user in a friends list, built in one call by either full constructor.
 * Afterwards only friends and uid can be changed; the other values are fixed once given.
 */
package viva.reader.meta.community;

import java.io.Serializable;
import java.util.ArrayList;

public class Community_friendsList implements Serializable {

	private static final long serialVersionUID = 1L;

	private int friends;
	private ArrayList<Community_friendsList_Goods> goods;
	private String headIcon;
	private int lvl;
	private String nickName;
	private int status;
	private String title;
	private int uid;
	/**
	 * Set only by the nine-argument constructor and readable through no getter in this class.
	 */
	private int followTime;

	public Community_friendsList() {
	}

	/**
	 * The parameters take goods before status, and the list is kept by reference, not copied.
	 */
	public Community_friendsList(int uid, String nickName, int lvl, String headIcon, String title, int friends,
			ArrayList<Community_friendsList_Goods> goods, int status) {
		this.uid = uid;
		this.nickName = nickName;
		this.lvl = lvl;
		this.headIcon = headIcon;
		this.title = title;
		this.friends = friends;
		this.goods = goods;
		this.status = status;
	}

	/**
	 * Hands the eight shared values to the other constructor and then sets followTime. In this
	 * parameter list followTime sits between friends and goods, so the two signatures differ in
	 * order as well as length.
	 */
	public Community_friendsList(int uid, String nickName, int lvl, String headIcon, String title, int friends,
			int followTime, ArrayList<Community_friendsList_Goods> goods, int status) {
		this(uid, nickName, lvl, headIcon, title, friends, goods, status);
		this.followTime = followTime;
	}

	public int getFriends() {
		return friends;
	}

	public void setFriends(int friends) {
		this.friends = friends;
	}

	public ArrayList<Community_friendsList_Goods> getGoods() {
		return goods;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public int getLvl() {
		return lvl;
	}

	public String getNickName() {
		return nickName;
	}

	public int getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

}
