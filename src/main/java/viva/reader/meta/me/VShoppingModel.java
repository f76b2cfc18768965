/*
 * A serializable answer pairing a numeric code with a URL, both fixed by the two-argument
 * constructor and read through getters.
 */
package viva.reader.meta.me;

import java.io.Serializable;

public class VShoppingModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code;
	private String url;

	public VShoppingModel() {
	}

	public VShoppingModel(int code, String url) {
		this.code = code;
		this.url = url;
	}

	public int getCode() {
		return code;
	}

	public String getUrl() {
		return url;
	}

}
