/*
 * Serializable item holding an id, a type and an image URL, all set once by the three-argument
 * constructor.
 */
package viva.reader.meta.community;

import java.io.Serializable;

public class Community_friendsList_Goods implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String imagerUrl;
	private int type;

	public Community_friendsList_Goods() {
	}

	/**
	 * The arguments run id, type, imagerUrl; id has no getter in this class.
	 */
	public Community_friendsList_Goods(int id, int type, String imagerUrl) {
		this.id = id;
		this.type = type;
		this.imagerUrl = imagerUrl;
	}

	public String getImagerUrl() {
		return imagerUrl;
	}

	public int getType() {
		return type;
	}

}
