/*
 * Parses community-style comment cards from org.json input into a list of CommentListNewModelItem
 * objects, each carrying the poster's profile with owned goods, like data with liking users, and a
 * nested reply list with its count. The array constructor takes the card array directly, while the
 * object constructor first reads "commentCount" and then parses the cards under "commentCardList"
 * with the same per-card steps. Parsing writes into the field list as it goes, so a JSONException
 * partway keeps the cards already finished and drops the rest. The nested community types are
 * filled only through their setters.
 */
package viva.reader.meta.article;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.meta.community.CommentList;
import viva.reader.meta.community.CommunityCommentInfo;
import viva.reader.meta.community.CommunityUserModel;
import viva.reader.meta.community.Goods;
import viva.reader.meta.community.LikeInfo;
import viva.reader.meta.community.LikeUser;

public class CommentListNewModel implements Serializable {

	/**
	 * Total comment count from the server object; 0 when built from an array or when
	 * "commentCount" is missing, since optInt defaults to 0.
	 */
	int commentCount;
	List<CommentListNewModelItem> listNewModelItems;
	
	
	public int getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	public List<CommentListNewModelItem> getListNewModelItems() {
		return listNewModelItems;
	}
	public void setListNewModelItems(
			List<CommentListNewModelItem> listNewModelItems) {
		this.listNewModelItems = listNewModelItems;
	}
	/**
	 * Leaves the list null and the count 0; callers fill them through the setters.
	 */
	public CommentListNewModel() {
	}
	public CommentListNewModel(JSONArray jArray)
	{
		
		// The list is created before parsing so it is non-null even if the first card fails.
		listNewModelItems = new ArrayList<CommentListNewModel.CommentListNewModelItem>();
		JSONObject jObj = null;
		
		try {
			for(int i = 0; i < jArray.length(); i++)
			{
				CommentListNewModelItem listNewModelItem= new CommentListNewModelItem();
				jObj = jArray.getJSONObject(i);
				// Top-level card fields use opt* reads, so a missing id or content becomes an
				// empty string and a missing createdAt becomes 0 rather than aborting.
				listNewModelItem.setId(jObj.optString("id"));
				listNewModelItem.setContent(jObj.optString("content"));
				listNewModelItem.setCreatedAt(jObj.optLong("createdAt"));
				
				
				
				 //communityUser
				
				JSONObject communityUserarray = jObj.getJSONObject("communityUser");
				// The "communityUser" object just above is read with getJSONObject, so a card
				// without it throws and ends parsing of this and every later card.
				CommunityUserModel userModel = new CommunityUserModel();
				userModel.setHeadIcon(communityUserarray.optString("headIcon"));
				userModel.setLvl(communityUserarray.optInt("lvl"));
				userModel.setNickName(communityUserarray.optString("nickName"));
				// uid is read as an int here, while the card id above is read as a string.
				userModel.setUid(communityUserarray.optInt("uid"));
				userModel.setStatus(communityUserarray.optInt("status"));
				userModel.setTitle(communityUserarray.optString("title"));
				
				
				// The "goods" array is required: getJSONArray throws when it is absent, aborting
				// the card; an empty array just yields an empty goods list.
				JSONArray data = communityUserarray.getJSONArray("goods");
				List<Goods> goods = new ArrayList<Goods>();
				for (int j = 0; j < data.length(); j++) {
					Goods goods2 = new Goods();
					goods2.setImg(data.optJSONObject(j).optString("img"));
					goods2.setId(data.optJSONObject(j).optInt("id"));
					goods2.setType(data.optJSONObject(j).optInt("type"));
					goods2.setStatus(data.optJSONObject(j).optInt("status"));
					goods.add(goods2);
				}
				
				userModel.setGoods(goods);
				listNewModelItem.setCommunityUser(userModel);
				
				
				//likeInfo
				
				JSONObject likeInfoarray = jObj.getJSONObject("likeInfo");
				// The "likeInfo" object just above is also mandatory; liked defaults to false and
				// likeCount to 0 when those keys are absent.
				LikeInfo likeInfo = new LikeInfo();
				List<LikeUser> likeUsers = new ArrayList<LikeUser>();
				likeInfo.setLikeCount(likeInfoarray.optInt("likeCount"));
				likeInfo.setLiked(likeInfoarray.optBoolean("liked"));
				
				// "likeUserList" must exist; its length, not likeCount, decides how many LikeUser
				// objects are built, so likeCount 12 with 3 listed users gives 3 entries.
				JSONArray likeInfodata = likeInfoarray.getJSONArray("likeUserList");
				
				for (int j = 0; j < likeInfodata.length(); j++) {
					LikeUser likeuser = new LikeUser();
					likeuser.setUid(likeInfodata.optJSONObject(j).optInt("uid"));
					likeuser.setHeadIcon(likeInfodata.optJSONObject(j).optString("headIcon"));
					likeuser.setStatus(likeInfodata.optJSONObject(j).optInt("status"));
					likeUsers.add(likeuser);
				}
				
				likeInfo.setLikeUser(likeUsers);
				
				listNewModelItem.setLikeInfo(likeInfo);
				
				
				//communityCommentInfo
				
				JSONObject communityCommentInfoarray = jObj.getJSONObject("communityCommentInfo");
				// The "communityCommentInfo" object and its "commentList" array are required; the
				// stored commentCount comes from the server and is not recomputed from the list
				// size.
				CommunityCommentInfo communityCommentInfo = new CommunityCommentInfo();
				List<CommentList> commentLists = new ArrayList<CommentList>();
				
				
				communityCommentInfo.setCommentCount(communityCommentInfoarray.optInt("commentCount"));
				JSONArray commentListdata = communityCommentInfoarray.getJSONArray("commentList");
				
				for (int j = 0; j < commentListdata.length(); j++) {
					CommentList commentList = new CommentList();
					// Each reply copies seven fields; absent keys become 0 or an empty string
					// instead of failing.
					commentList.setCommentContent(commentListdata.optJSONObject(j).optString("commentContent"));
					commentList.setCommunityCommentId(commentListdata.optJSONObject(j).optString("communityCommentId"));
					commentList.setUid(commentListdata.optJSONObject(j).optInt("uid"));
					commentList.setNickName(commentListdata.optJSONObject(j).optString("nickName"));
					commentList.setReplyUid(commentListdata.optJSONObject(j).optInt("replyUid"));
					commentList.setReplyName(commentListdata.optJSONObject(j).optString("replyName"));
					commentList.setGrade(commentListdata.optJSONObject(j).optInt("grade"));
					commentLists.add(commentList);
				}
				
				communityCommentInfo.setCommentList(commentLists);
				
				listNewModelItem.setCommunityCommentInfo(communityCommentInfo);
				// The card is added only after all three nested sections parsed, so no half-filled
				// card enters the list.
				listNewModelItems.add(listNewModelItem);
			}
			
			
			
			// Reassigns the same list already held in the field, so the result is unchanged
			// whether or not this runs.
			setListNewModelItems(listNewModelItems);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads the count before the cards, so the count survives even if card parsing later throws.
	 */
	public CommentListNewModel(JSONObject jObject)
	{
		listNewModelItems = new ArrayList<CommentListNewModel.CommentListNewModelItem>();
		try {
			
			setCommentCount(jObject.optInt("commentCount"));
			
			// "commentCardList" is required; if it is missing the list stays empty while
			// commentCount may already be set.
			JSONArray jArray = jObject.getJSONArray("commentCardList");
			
			JSONObject jObj = null;
			
			// The per-card steps below repeat those of the array constructor one for one, so both
			// produce identical items for the same card.
			for(int i = 0; i < jArray.length(); i++)
			{
				CommentListNewModelItem listNewModelItem= new CommentListNewModelItem();
				jObj = jArray.getJSONObject(i);
				listNewModelItem.setId(jObj.optString("id"));
				listNewModelItem.setContent(jObj.optString("content"));
				listNewModelItem.setCreatedAt(jObj.optLong("createdAt"));
				
				
				
				 //communityUser
				
				JSONObject communityUserarray = jObj.getJSONObject("communityUser");
				CommunityUserModel userModel = new CommunityUserModel();
				userModel.setHeadIcon(communityUserarray.optString("headIcon"));
				userModel.setLvl(communityUserarray.optInt("lvl"));
				userModel.setNickName(communityUserarray.optString("nickName"));
				userModel.setUid(communityUserarray.optInt("uid"));
				userModel.setStatus(communityUserarray.optInt("status"));
				userModel.setTitle(communityUserarray.optString("title"));
				
				
				JSONArray data = communityUserarray.getJSONArray("goods");
				List<Goods> goods = new ArrayList<Goods>();
				// Goods entries are built in array order, so index j here matches index j of the
				// server array.
				for (int j = 0; j < data.length(); j++) {
					Goods goods2 = new Goods();
					goods2.setImg(data.optJSONObject(j).optString("img"));
					goods2.setId(data.optJSONObject(j).optInt("id"));
					goods2.setType(data.optJSONObject(j).optInt("type"));
					goods2.setStatus(data.optJSONObject(j).optInt("status"));
					goods.add(goods2);
				}
				
				userModel.setGoods(goods);
				listNewModelItem.setCommunityUser(userModel);
				
				
				//likeInfo
				
				JSONObject likeInfoarray = jObj.getJSONObject("likeInfo");
				LikeInfo likeInfo = new LikeInfo();
				List<LikeUser> likeUsers = new ArrayList<LikeUser>();
				likeInfo.setLikeCount(likeInfoarray.optInt("likeCount"));
				likeInfo.setLiked(likeInfoarray.optBoolean("liked"));
				
				JSONArray likeInfodata = likeInfoarray.getJSONArray("likeUserList");
				
				for (int j = 0; j < likeInfodata.length(); j++) {
					LikeUser likeuser = new LikeUser();
					likeuser.setUid(likeInfodata.optJSONObject(j).optInt("uid"));
					likeuser.setHeadIcon(likeInfodata.optJSONObject(j).optString("headIcon"));
					likeuser.setStatus(likeInfodata.optJSONObject(j).optInt("status"));
					likeUsers.add(likeuser);
				}
				
				likeInfo.setLikeUser(likeUsers);
				
				listNewModelItem.setLikeInfo(likeInfo);
				
				
				//communityCommentInfo
				
				JSONObject communityCommentInfoarray = jObj.getJSONObject("communityCommentInfo");
				CommunityCommentInfo communityCommentInfo = new CommunityCommentInfo();
				List<CommentList> commentLists = new ArrayList<CommentList>();
				
				
				communityCommentInfo.setCommentCount(communityCommentInfoarray.optInt("commentCount"));
				JSONArray commentListdata = communityCommentInfoarray.getJSONArray("commentList");
				
				for (int j = 0; j < commentListdata.length(); j++) {
					CommentList commentList = new CommentList();
					commentList.setCommentContent(commentListdata.optJSONObject(j).optString("commentContent"));
					commentList.setCommunityCommentId(commentListdata.optJSONObject(j).optString("communityCommentId"));
					commentList.setUid(commentListdata.optJSONObject(j).optInt("uid"));
					commentList.setNickName(commentListdata.optJSONObject(j).optString("nickName"));
					commentList.setReplyUid(commentListdata.optJSONObject(j).optInt("replyUid"));
					commentList.setReplyName(commentListdata.optJSONObject(j).optString("replyName"));
					commentList.setGrade(commentListdata.optJSONObject(j).optInt("grade"));
					commentLists.add(commentList);
				}
				
				communityCommentInfo.setCommentList(commentLists);
				
				listNewModelItem.setCommunityCommentInfo(communityCommentInfo);
				listNewModelItems.add(listNewModelItem);
			}
			// Same reassignment of the already-held list as in the array constructor.
			setListNewModelItems(listNewModelItems);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * One comment card; the parsing constructors fill it through the setters, and the nested
	 * objects are null until set.
	 */
	public static class CommentListNewModelItem implements Serializable
	{
  		private String id;
		private String content;//评论内容
		private long createdAt;//评论时间
		CommunityUserModel communityUser;
		LikeInfo likeInfo;
		CommunityCommentInfo communityCommentInfo;
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public long getCreatedAt() {
			return createdAt;
		}
		public void setCreatedAt(long createdAt) {
			this.createdAt = createdAt;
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
		public void setCommunityCommentInfo(
				CommunityCommentInfo communityCommentInfo) {
			this.communityCommentInfo = communityCommentInfo;
		}
		
		
	}
	
}
