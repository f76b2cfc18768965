/*
 * Serializable bean for an item with an image, a type, an id and a status. id and status can be
 * set but cannot be read back through this class.
 */
package viva.reader.meta.community;

import java.io.Serializable;

public class Goods implements Serializable {

	private static final long serialVersionUID = 1L;

	private String img;
	private int type;
	private int id;
	private int status;

	public Goods() {
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
