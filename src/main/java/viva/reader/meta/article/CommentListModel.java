/*
 * Parses comment data from org.json input into a Serializable model holding a list of comment
 * items and a total count. Each constructor fills a different part: the array constructor builds
 * the items, the object constructor reads only the count, and the no-argument one starts with an
 * empty list. A caller that needs both must build two models or combine the values itself.
 */
package viva.reader.meta.article;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListModel implements Serializable {
	private static final long serialVersionUID = 3321837350425497209L;
	private List<CommentItem> mCommentList;
	private int mCommentCount;
	
	public List<CommentItem> getCommentList() {
		return mCommentList;
	}
	public int getCommentCount() {
		return mCommentCount;
	}
	
	/**
	 * One comment; the array constructor fills only nickname, content and createdAt, so the other
	 * fields stay 0 or null unless set through the setters.
	 */
	public static class CommentItem implements Serializable
	{
		int id;
		int magId;
		String uid;
		String nickname;
		int type;
		String content;
		long createdAt;
		int commentConunt;
		
		public int getMagId() {
			return magId;
		}
		public void setMagId(int magId) {
			this.magId = magId;
		}
		public void setId(int id) {
			this.id = id;
		}
		public void setUid(String uid) {
			this.uid = uid;
		}
		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
		public void setType(int type) {
			this.type = type;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public void setCreatedAt(long createdAt) {
			this.createdAt = createdAt;
		}
		public int getId() {
			return id;
		}
		public String getUid() {
			return uid;
		}
		public String getNickname() {
			return nickname;
		}
		public int getType() {
			return type;
		}
		/**
		 * Returns magId, the same value as getMagId.
		 */
		public int getObjId() {
			return magId;
		}
		public String getContent() {
			return content;
		}
		public long getCreatedAt() {
			return createdAt;
		}

		public int getCommentConunt() {
			return commentConunt;
		}
		public void setCommentConunt(int commentConunt) {
			this.commentConunt = commentConunt;
		}
	}
	
	public CommentListModel()
	{
		if(mCommentList == null)
		{
			mCommentList = new ArrayList<CommentListModel.CommentItem>();
		}
	}

	public CommentListModel(JSONArray jArray)
	{
		// Items are parsed in array order; a JSONException on any element, such as a missing
		// "createdAt", stops the loop and keeps the items already added.
		mCommentList = new ArrayList<CommentItem>(jArray.length());
		JSONObject jObj = null;
		try {
			for(int i = 0; i < jArray.length(); i++)
			{
				CommentItem item = new CommentItem();
				jObj = jArray.getJSONObject(i);
				item.nickname = jObj.getString("nickname");
				item.content = jObj.getString("content");
				item.createdAt = jObj.getLong("createdAt");
				mCommentList.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public CommentListModel(JSONObject jObject)
	{
		try {
			// The list stays null here, and the count stays 0 if "commentCount" is absent or not
			// an int.
			mCommentCount = jObject.getInt("commentCount");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
