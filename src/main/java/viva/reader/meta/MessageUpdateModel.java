/*
 * Reads two message counts from a JSON object, stored under the keys "h" and "s".
 */
package viva.reader.meta;

import org.json.JSONObject;

public class MessageUpdateModel {

	private int hotcount;
	private int systemcount;

	public int getHotcount() {
		return hotcount;
	}

	public void setHotcount(int hotcount) {
		this.hotcount = hotcount;
	}

	public int getSystemcount() {
		return systemcount;
	}

	public void setSystemcount(int systemcount) {
		this.systemcount = systemcount;
	}

	/**
	 * optInt gives 0 for a missing or non-numeric key, and a null object leaves both counts at 0.
	 */
	public MessageUpdateModel(JSONObject json) {
		if(json!=null){
			setHotcount(json.optInt("h"));
			setSystemcount(json.optInt("s"));
		}
	}

}
