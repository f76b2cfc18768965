/*
 * Serializable bean for one comment: its text, its id, a grade, the commenter's nickname and uid,
 * and the nickname and uid of the user it answers. Every field is a plain value with a getter and
 * setter, and nothing is checked.
 */
package viva.reader.meta.community;

import java.io.Serializable;

public class CommentList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String commentContent;
	private String communityCommentId;
	/**
	 * grade is an int with no range check.
	 */
	private int grade;
	private String nickName;
	/**
	 * replyName and replyUid describe the user being answered; they stay null and zero unless
	 * their setters run.
	 */
	private String replyName;
	private int replyUid;
	private int uid;

	public CommentList() {
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getCommunityCommentId() {
		return communityCommentId;
	}

	public void setCommunityCommentId(String communityCommentId) {
		this.communityCommentId = communityCommentId;
	}

	public int getGrade() {
		return grade;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getReplyName() {
		return replyName;
	}

	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}

	public int getReplyUid() {
		return replyUid;
	}

	public void setReplyUid(int replyUid) {
		this.replyUid = replyUid;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

}
