/*
 * Checked exception carrying a string error code and an optional resource id, where -1 means no
 * resource was given. The id can be replaced after construction with setResID.
 */
package viva.reader.base;

public class MessageException extends Exception {

	private static final long serialVersionUID = 671885919652189971L;
	private String mErrCode;
	private int mResID = -1;

	public MessageException(String err) {
		mErrCode = err;
		mResID = -1;
	}

	public MessageException(String err, int resID) {
		mErrCode = err;
		mResID = resID;
	}

	public String getErrCode() {
		return mErrCode;
	}

	public int getResID() {
		return mResID;
	}

	public void setResID(int resID) {
		mResID = resID;
	}
}
