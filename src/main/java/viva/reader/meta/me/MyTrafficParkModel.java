package viva.reader.meta.me;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * "mobiletraffic/portal.json": the answer code and the portal page {"url"}.
 */
public class MyTrafficParkModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code;
	private String url;

	public MyTrafficParkModel() {
	}

	/**
	 * A missing "url" becomes an empty string. The code comes from the caller, not from json.
	 */
	public MyTrafficParkModel(JSONObject json, int code) {
		this.code = code;
		this.url = json.optString("url");
	}

}
