/*
 * Carries the fields of a sign-in response as strings, filled by SignResponseParse and printed by
 * toString with a label per field.
 */
package viva.reader.json;

public class SignResponseMessage {
	/**
	 * Response code; the parser stores it before anything else, so when the parser returns early
	 * it is the only field set.
	 */
	private String mCode;
	private String mSignNum;
	private String mCurrency;//金币
	private String mExperence;
	private String mLevel;
	private String mDesc;
	
	@Override
	public String toString() {
		// Fields that were never set print as "null".
		return "SignResponseMessage() " + "code:"+mCode+" "+"signNum:"+mSignNum+" "+"currency:"+mCurrency+" "+"experence:"+mExperence+" "+"level:"+mLevel+" "+"description:"+mDesc;
	}

	public String getmCode() {
		return mCode;
	}

	public void setmCode(String mCode) {
		this.mCode = mCode;
	}

	public String getmSignNum() {
		return mSignNum;
	}

	public void setmSignNum(String mSignNum) {
		this.mSignNum = mSignNum;
	}

	public String getmCurrency() {
		return mCurrency;
	}

	public void setmCurrency(String mCurrency) {
		this.mCurrency = mCurrency;
	}

	public String getmExperence() {
		return mExperence;
	}

	public void setmExperence(String mExperence) {
		this.mExperence = mExperence;
	}

	public String getmLevel() {
		return mLevel;
	}

	public void setmLevel(String mLevel) {
		this.mLevel = mLevel;
	}

	public String getmDesc() {
		return mDesc;
	}

	public void setmDesc(String mDesc) {
		this.mDesc = mDesc;
	}
}
