/*
 * Serializable bean for the object a community message is attached to, together with that
 * message's id, content, times, magazine id, page number, tag, template and status. Every field is
 * a plain value with a getter and setter, except status, which can only be written. Nothing is
 * derived from another field or checked on the way in.
 */
package viva.reader.meta.community;

import java.io.Serializable;

public class CommentObjectModel implements Serializable {

	/**
	 * Java serialization compares this value, so changing it makes instances saved earlier
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String communityMessageId;
	private String content;
	/**
	 * createTime and issueTime are longs; the class fixes no unit for them and does not relate one
	 * to the other.
	 */
	private long createTime;
	private long issueTime;
	private String linkId;
	/**
	 * magId, objectType, pageNum and template are ints that stay zero until their setters run.
	 */
	private int magId;
	private String objectId;
	private String objectImg;
	private String objectTitle;
	private int objectType;
	/**
	 * Any int is accepted as the page number, zero and negative values included.
	 */
	private int pageNum;
	private String tagId;
	private int template;
	/**
	 * status has a setter but no getter in this class, so its value can be stored but not read
	 * back here.
	 */
	private int status;

	public CommentObjectModel() {
	}

	public String getCommunityMessageId() {
		return communityMessageId;
	}

	public void setCommunityMessageId(String communityMessageId) {
		this.communityMessageId = communityMessageId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getIssueTime() {
		return issueTime;
	}

	public void setIssueTime(long issueTime) {
		this.issueTime = issueTime;
	}

	public String getLinkId() {
		return linkId;
	}

	public void setLinkId(String linkId) {
		this.linkId = linkId;
	}

	public int getMagId() {
		return magId;
	}

	public void setMagId(int magId) {
		this.magId = magId;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getObjectImg() {
		return objectImg;
	}

	public void setObjectImg(String objectImg) {
		this.objectImg = objectImg;
	}

	public String getObjectTitle() {
		return objectTitle;
	}

	public void setObjectTitle(String objectTitle) {
		this.objectTitle = objectTitle;
	}

	public int getObjectType() {
		return objectType;
	}

	public void setObjectType(int objectType) {
		this.objectType = objectType;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public int getTemplate() {
		return template;
	}

	public void setTemplate(int template) {
		this.template = template;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
