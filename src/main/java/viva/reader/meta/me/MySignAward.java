/*
 * A serializable sign-in award with seven text fields, all set only by the full constructor; four
 * of them can be read back through getters.
 */
package viva.reader.meta.me;

import java.io.Serializable;

public class MySignAward implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mId;
	private String mGoodsId;
	private String mNum;
	private String mImageUrl;
	private String mName;
	private String mRedCount;
	private String mType;

	public MySignAward() {
	}

	/**
	 * The argument order differs from the field order (name, type, image URL, red count, then
	 * goods id and num), so callers passing values by position must follow this list.
	 */
	public MySignAward(String id, String name, String type, String imageUrl, String redCount, String goodsId, String num) {
		this.mId = id;
		this.mName = name;
		this.mType = type;
		this.mImageUrl = imageUrl;
		this.mRedCount = redCount;
		this.mGoodsId = goodsId;
		this.mNum = num;
	}

	public String getmImageUrl() {
		return mImageUrl;
	}

	public String getmName() {
		return mName;
	}

	public String getmRedCount() {
		return mRedCount;
	}

	public String getmType() {
		return mType;
	}

}
