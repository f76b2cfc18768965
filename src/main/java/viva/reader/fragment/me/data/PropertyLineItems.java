/*
 * Groups up to three PropertyItemBean slots, reached through getters and setters, with a public
 * buy flag and title. Unlike the beans it holds, it is not Serializable.
 */
package viva.reader.fragment.me.data;

public class  PropertyLineItems {
	
	
	public PropertyItemBean getmPropertyOne() {
		return mPropertyOne;
	}

	public void setmPropertyOne(PropertyItemBean mPropertyOne) {
		this.mPropertyOne = mPropertyOne;
	}

	public PropertyItemBean getmPropertyTwo() {
		return mPropertyTwo;
	}

	public void setmPropertyTwo(PropertyItemBean mPropertyTwo) {
		this.mPropertyTwo = mPropertyTwo;
	}

	public PropertyItemBean getmPropertyThree() {
		return mPropertyThree;
	}

	public void setmPropertyThree(PropertyItemBean mPropertyThree) {
		this.mPropertyThree = mPropertyThree;
	}

	/**
	 * All three slots start null, so a getter returns null until its setter has been called.
	 */
	private PropertyItemBean mPropertyOne = null ;
	private PropertyItemBean mPropertyTwo = null ;
	private PropertyItemBean mPropertyThree = null ;
	
	public int mBuyFlag ;
	public String mTitle ;
}
