/*
 * Serializable holder of a user's profile and account fields, with two PropertyItemBean slots.
 */
package viva.reader.fragment.me.data;

import java.io.Serializable;

public class MeUserInfo implements Serializable{

	public int mLevel;
	public String mNickname;
	public String mTitle;
	public String mImgUrl;
	public String mBgUrl;
	public boolean mIsSigned;
	public int isFriend;
	public int isLimited;
	public String popularize;
	public int mType;
	public int mCurrency;
	
	public int mSignin;
	public int mExperence;
	
	/**
	 * Both slots are created along with the object, so they start non-null.
	 */
	public PropertyItemBean mUpper = new PropertyItemBean();
	public PropertyItemBean mMiddle = new PropertyItemBean();

}
