/*
 * A serializable pair of text values, a date and a status, filled through setters after the
 * no-argument constructor; both stay null until set.
 */
package viva.reader.meta.me;

import java.io.Serializable;

public class MySignUserMeta implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mDate;
	private String mStatus;

	public MySignUserMeta() {
	}

	public String getmDate() {
		return mDate;
	}

	public void setmDate(String mDate) {
		this.mDate = mDate;
	}

	public String getmStatus() {
		return mStatus;
	}

	public void setmStatus(String mStatus) {
		this.mStatus = mStatus;
	}

}
