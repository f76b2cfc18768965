/*
 * Serializable bean pairing an image URL with an int id; id can be written but this class gives no
 * way to read it.
 */
package viva.reader.meta.comic;

import java.io.Serializable;

public class ChapterItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String img;
	private int id;

	public ChapterItem() {
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setId(int id) {
		this.id = id;
	}

}
