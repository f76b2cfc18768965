/*
 * Serializable bean for an id, image, caption, download type and list URL, all given through
 * setters. Only id and img have getters in this class, so caption, downType and listUrl can be
 * stored but not read back here.
 */
package viva.reader.meta.article;

import java.io.Serializable;

public class NewMeta_Mag implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String img;
	private String caption;
	private String downType;
	private String listUrl;

	public NewMeta_Mag() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setDownType(String downType) {
		this.downType = downType;
	}

	public void setListUrl(String listUrl) {
		this.listUrl = listUrl;
	}

}
