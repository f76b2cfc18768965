/*
 * Serializable bean for a brand's id, name and icon URL, filled through setters after the
 * no-argument constructor. Each field stays null until its setter runs.
 */
package viva.reader.meta.article;

import java.io.Serializable;

public class NewMeta_Brand_Mag implements Serializable {

	private static final long serialVersionUID = 1L;

	private String iconUrl;
	private String id;
	private String name;

	public NewMeta_Brand_Mag() {
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
