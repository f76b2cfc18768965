/*
 * Serializable holder of an icon, description, count and time, all strings and all set at once by
 * the four-argument constructor.
 */
package viva.reader.meta;

import java.io.Serializable;

public class GoodSoftModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String icon;
	private String count;
	private String desc;
	private String time;

	public GoodSoftModel() {
	}

	/**
	 * The parameters run icon, desc, count, time, so desc comes before count; swapping them
	 * compiles silently.
	 */
	public GoodSoftModel(String icon, String desc, String count, String time) {
		this.icon = icon;
		this.desc = desc;
		this.count = count;
		this.time = time;
	}

	public String getCount() {
		return count;
	}

	public String getDesc() {
		return desc;
	}

	public String getTime() {
		return time;
	}

}
