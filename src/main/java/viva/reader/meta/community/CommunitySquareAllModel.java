/*
 * Groups the four parts of one community feed entry, namely the commented object, its user, like
 * info and comment info, as a plain serializable bean with getters and setters.
 */
package viva.reader.meta.community;

import java.io.Serializable;

/**
 * 圈子整个集合的bean
 *
 */

public class CommunitySquareAllModel implements Serializable{
	
	/**
	 * All four fields stay null until set; CommunityMessageList's parser sets every one before
	 * adding the model to its list.
	 */
	CommentObjectModel commentObject;	//评论对象Model
	CommunityUserModel communityUser;	//推荐用户得Model
	LikeInfo likeInfo; 	//点赞信息
	CommunityCommentInfo communityCommentInfo;	//评论信息
	public CommentObjectModel getCommentObject() {
		return commentObject;
	}
	public void setCommentObject(CommentObjectModel commentObject) {
		this.commentObject = commentObject;
	}
	public CommunityUserModel getCommunityUser() {
		return communityUser;
	}
	public void setCommunityUser(CommunityUserModel communityUser) {
		this.communityUser = communityUser;
	}
	public LikeInfo getLikeInfo() {
		return likeInfo;
	}
	public void setLikeInfo(LikeInfo likeInfo) {
		this.likeInfo = likeInfo;
	}
	public CommunityCommentInfo getCommunityCommentInfo() {
		return communityCommentInfo;
	}
	public void setCommunityCommentInfo(CommunityCommentInfo communityCommentInfo) {
		this.communityCommentInfo = communityCommentInfo;
	}

}
