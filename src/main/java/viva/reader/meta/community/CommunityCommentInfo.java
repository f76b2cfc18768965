/*
 * Holds a comment count and a list of CommentList entries built from a JSON array of comment
 * objects. The array constructor never sets the count, so it stays 0 unless setCommentCount is
 * called.
 */
package viva.reader.meta.community;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 评论的基本信息类
 */
public class CommunityCommentInfo implements Serializable{

	int commentCount;

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public List<CommentList> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<CommentList> commentList) {
		this.commentList = commentList;
	}

	List<CommentList> commentList;
	public CommunityCommentInfo(){
		
	}
	/**
	 * The try is the unbraced loop's body, so each element is handled on its own. An element that
	 * is not a JSON object makes getJSONObject throw, and only that comment is dropped. Absent
	 * keys inside an element give "" or 0.
	 */
	public CommunityCommentInfo(JSONArray jsonArray)
	{
		List<CommentList> commentLists = new ArrayList<CommentList>();
		for(int i=0;i<jsonArray.length();i++)
			try {
				CommentList commentList = new CommentList();
				commentList.setCommunityCommentId(jsonArray.getJSONObject(i).optString("communityCommentId"));
				commentList.setUid(jsonArray.getJSONObject(i).optInt("uid"));
				commentList.setNickName(jsonArray.getJSONObject(i).optString("nickName"));
				commentList.setCommentContent(jsonArray.getJSONObject(i).optString("commentContent"));
				commentList.setReplyUid(jsonArray.optJSONObject(i).optInt("replyUid"));
				commentList.setReplyName(jsonArray.optJSONObject(i).optString("replyName"));
				commentList.setGrade(jsonArray.optJSONObject(i).optInt("grade"));
				commentLists.add(commentList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		// An empty array still assigns an empty list, so getCommentList returns an empty list
		// rather than null.
		this.setCommentList(commentLists); 
	}

}
