/*
 * Carries the data for one share action: public text fields start as empty strings, while id,
 * type, a thumbnail bitmap and two share-type ints go through accessors. The class is
 * Serializable, but the thumbnail is transient and is not carried across.
 */
package viva.reader.meta;

import android.graphics.Bitmap;

import java.io.Serializable;

import viva.reader.util.Log;

public class ShareModel implements Serializable {

	private static final long serialVersionUID = -3045628663057268349L;
	public String title = "";
	public String content = "";
	public String picPath = "";
	public String link = "";
	public String imageUrl = "";
	/**
	 * Transient, so after serialization and restore this is null and the thumbnail has to be set
	 * again.
	 */
	private transient Bitmap mThumbBmp;
	private String id;
	private String type;

	/**
	 * Values meant for mShareType; the constructor accepts any int and does not check it against
	 * them.
	 */
	public static final int SHARE_TYPE_ARTICLE = 1;// 文章
	public static final int SHARE_TYPE_PICTURE = 2;// 图文

	private int mShareType;
	/**
	 * Not set by the constructor, so it stays 0 until setQqShareType is called.
	 */
	private int qqShareType;

	public int getQqShareType() {
		return qqShareType;
	}

	public void setQqShareType(int qqShareType) {
		this.qqShareType = qqShareType;
	}

	public Bitmap getThumbBmp() {
		return mThumbBmp;
	}

	public void setThumbBmp(Bitmap mThumbBmp) {
		this.mThumbBmp = mThumbBmp;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ShareModel(int shareType) {
		super();
		mShareType = shareType;
	}

	public int getShareType() {
		return mShareType;
	}

	public void setShareType(int shareType) {
		this.mShareType = shareType;
	}

	/**
	 * Builds a dump of every field, then of each getter again, and logs it under the tag "WX-INFO"
	 * before returning it, so every print or string concatenation of the model also writes a debug
	 * log line.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ShareModel [");
		sb.append("qqShareType=").append(qqShareType).append(", ");
		sb.append("mShareType=").append(mShareType).append(", ");
		sb.append("id=").append(id).append(", ");
		sb.append("mThumbBmp=").append(mThumbBmp).append(", ");
		sb.append("type=").append(type).append(", ");
		sb.append("title=").append(title).append(", ");
		sb.append("content=").append(content).append(", ");
		sb.append("picPath=").append(picPath).append(", ");
		sb.append("link=").append(link).append(", ");
		sb.append("imageUrl=").append(imageUrl).append(", ");
		sb.append("getQqShareType()=").append(getQqShareType()).append(", ");
		sb.append("getThumbBmp()=").append(getThumbBmp()).append(", ");
		sb.append("getId()=").append(getId()).append(", ");
		sb.append("getType()=").append(getType()).append(", ");
		sb.append("getShareType()=").append(getShareType());
		sb.append("]");
		Log.d("WX-INFO", sb.toString());
		return sb.toString();
	}
}
