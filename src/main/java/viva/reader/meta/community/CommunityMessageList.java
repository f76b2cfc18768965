/*
 * Holds one page of community feed messages parsed from a server JSON response, with the page's
 * newest and oldest timestamps and, when given, an update count. Both parsing constructors walk
 * "communityMessageList" and, for each entry, build a CommunitySquareAllModel from four nested
 * objects: the comment object, the posting user with goods, the like info with likers, and the
 * comment info with comments. Entries collect in a local list that is stored only after the whole
 * array is read. A JSONException therefore leaves the list null while the timestamps are already
 * set.
 */
package viva.reader.meta.community;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityMessageList implements Serializable{
	
	long newTimeStamp;	//最新刷新的时间戳
	long oldTimeStamp;	//最老刷新的时间戳
	/**
	 * Stays null after the no-arg constructor and whenever parsing throws; otherwise holds one
	 * model per array entry, in array order, possibly empty.
	 */
	List<CommunitySquareAllModel> communitySquareAllModels;
	public long getNewTimeStamp() {
		return newTimeStamp;
	}
	public void setNewTimeStamp(long newTimeStamp) {
		this.newTimeStamp = newTimeStamp;
	}
	public long getOldTimeStamp() {
		return oldTimeStamp;
	}
	public void setOldTimeStamp(long oldTimeStamp) {
		this.oldTimeStamp = oldTimeStamp;
	}
	/**
	 * Returns 0 unless the two-argument constructor finished or setUpdateCount was called, since
	 * only those paths assign it.
	 */
	public int getUpdateCount() {
		return updateCount;
	}
	public void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}
	public List<CommunitySquareAllModel> getCommunitySquareAllModels() {
		return communitySquareAllModels;
	}
	public void setCommunitySquareAllModels(
			List<CommunitySquareAllModel> communitySquareAllModels) {
		this.communitySquareAllModels = communitySquareAllModels;
	}
	/**
	 * Leaves every field at its default, with timestamps and update count 0 and the list null;
	 * callers fill it through the setters.
	 */
	public CommunityMessageList(){
		
	}
	/**
	 * Parses a feed page without touching updateCount, which stays 0. Errors are printed and
	 * swallowed, so an object is still constructed from a malformed response.
	 */
	public CommunityMessageList(JSONObject jo){
		try {
			// Built locally and assigned only after the loop, so a failure on a later entry
			// discards the entries already parsed instead of publishing a partial list.
			List<CommunitySquareAllModel> communitySquareAlls = new ArrayList<CommunitySquareAllModel>();
			// optLong yields 0 when the key is absent or not numeric, so a response without
			// timestamps still parses.
			setNewTimeStamp(jo.optLong("newTimeStamp"));
			setOldTimeStamp(jo.optLong("oldTimeStamp"));
			// Unlike the timestamps, this array is required: getJSONArray throws JSONException
			// when the key is missing, which ends the parse with the list unset.
			JSONArray communityMessageList = jo.getJSONArray("communityMessageList");
			for(int i = 0;i<communityMessageList.length();i++){
				CommunitySquareAllModel communitySquareAllModel = new CommunitySquareAllModel();
				// Each entry must carry commentObject, communityUser, likeInfo and
				// communityCommentInfo, because getJSONObject throws on a missing one. For
				// example, in a three-entry response where the second entry lacks likeInfo, the
				// first entry is built, the second throws, and no entries are kept.
				JSONObject commentObjectarray = communityMessageList.getJSONObject(i).getJSONObject("commentObject");
				CommentObjectModel commentObjectModel =  new CommentObjectModel();
				// Scalar fields use opt getters, so a missing key becomes an empty string, 0 or 0L
				// instead of an error.
				commentObjectModel.setCommunityMessageId(commentObjectarray.optString("communityMessageId"));
				commentObjectModel.setTemplate(commentObjectarray.optInt("template"));
				commentObjectModel.setObjectType(commentObjectarray.optInt("objectType"));
				commentObjectModel.setContent(commentObjectarray.optString("content"));
				commentObjectModel.setObjectId(commentObjectarray.optString("objectId"));
				commentObjectModel.setObjectTitle(commentObjectarray.optString("objectTitle"));
				commentObjectModel.setObjectImg(commentObjectarray.optString("objectImg"));
				commentObjectModel.setMagId(commentObjectarray.optInt("magId"));
				commentObjectModel.setPageNum(commentObjectarray.optInt("pageNum"));
				commentObjectModel.setCreateTime(commentObjectarray.optLong("createTime"));
				commentObjectModel.setIssueTime(commentObjectarray.optLong("issueTime"));
				commentObjectModel.setStatus(commentObjectarray.optInt("status"));
				commentObjectModel.setTagId(commentObjectarray.optString("tagId"));
				commentObjectModel.setLinkId(commentObjectarray.optString("linkId"));
				communitySquareAllModel.setCommentObject(commentObjectModel);
				
				JSONObject communityUserarray = communityMessageList.getJSONObject(i).getJSONObject("communityUser");
				CommunityUserModel communityUserModel =  new CommunityUserModel();
				communityUserModel.setHeadIcon(communityUserarray.optString("headIcon"));
				communityUserModel.setLvl(communityUserarray.optInt("lvl"));
				communityUserModel.setNickName(communityUserarray.optString("nickName"));
				communityUserModel.setUid(communityUserarray.optInt("uid"));
				communityUserModel.setStatus(communityUserarray.optInt("status"));
				communityUserModel.setTitle(communityUserarray.optString("title"));
				// Every user object needs a goods array; an empty array gives an empty, non-null
				// goods list.
				JSONArray data = communityUserarray.getJSONArray("goods");
				List<Goods> liGoods = new ArrayList<Goods>();
				for(int j= 0;j<data.length();j++){
					Goods goods = new Goods();
					// optJSONObject returns null for a non-object element, so each goods element
					// is expected to be a JSON object.
					goods.setImg(data.optJSONObject(j).optString("img"));
					goods.setId(data.optJSONObject(j).optInt("id"));
					goods.setType(data.optJSONObject(j).optInt("type"));
					goods.setStatus(data.optJSONObject(j).optInt("status"));
					liGoods.add(goods);
				}
				communityUserModel.setGoods(liGoods);
				communitySquareAllModel.setCommunityUser(communityUserModel);
				
				
				JSONObject likeInfoarray = communityMessageList.getJSONObject(i).getJSONObject("likeInfo");
				LikeInfo likeInfo = new LikeInfo();
				List<LikeUser> likeUsers = new ArrayList<LikeUser>();
				// likeCount is read separately from likeUserList, so it need not equal the number
				// of LikeUser entries built below.
				likeInfo.setLikeCount(likeInfoarray.optInt("likeCount"));
				// optBoolean defaults to false when "liked" is absent.
				likeInfo.setLiked(likeInfoarray.optBoolean("liked"));
				JSONArray likeInfodata = likeInfoarray.getJSONArray("likeUserList");
				for(int k = 0;k<likeInfodata.length();k++){
					LikeUser likeUser = new LikeUser();
					likeUser.setUid(likeInfodata.optJSONObject(k).optInt("uid"));
					likeUser.setHeadIcon(likeInfodata.optJSONObject(k).optString("headIcon"));
					likeUser.setStatus(likeInfodata.optJSONObject(k).optInt("status"));
					likeUsers.add(likeUser);
				}
				likeInfo.setLikeUser(likeUsers);
				communitySquareAllModel.setLikeInfo(likeInfo);
				
				
				
				JSONObject communityCommentInfoarray = communityMessageList.getJSONObject(i).getJSONObject("communityCommentInfo");
				CommunityCommentInfo communityCommentInfo = new CommunityCommentInfo();
				List<CommentList> commentLists = new ArrayList<CommentList>();
				// commentCount is taken as sent and is independent of how many CommentList entries
				// the loop below builds.
				communityCommentInfo.setCommentCount(communityCommentInfoarray.optInt("commentCount"));
				JSONArray commentListdata = communityCommentInfoarray.getJSONArray("commentList");
				for(int p= 0;p<commentListdata.length();p++){
					CommentList commentList = new CommentList();
					commentList.setCommentContent(commentListdata.optJSONObject(p).optString("commentContent"));
					commentList.setCommunityCommentId(commentListdata.optJSONObject(p).optString("communityCommentId"));
					commentList.setUid(commentListdata.optJSONObject(p).optInt("uid"));
					commentList.setNickName(commentListdata.optJSONObject(p).optString("nickName"));
					commentList.setReplyUid(commentListdata.optJSONObject(p).optInt("replyUid"));
					commentList.setReplyName(commentListdata.optJSONObject(p).optString("replyName"));
					commentList.setGrade(commentListdata.optJSONObject(p).optInt("grade"));
					commentLists.add(commentList);
				}
				communityCommentInfo.setCommentList(commentLists);
				communitySquareAllModel.setCommunityCommentInfo(communityCommentInfo);
				// Added only after all four parts are set, so every model that reaches the list
				// has all four sub-objects non-null.
				communitySquareAlls.add(communitySquareAllModel);
			}
			setCommunitySquareAllModels(communitySquareAlls);
		} catch (JSONException e) {
			// The stack trace is the only record of the failure; the caller gets an object whose
			// list is null and must check for that.
			e.printStackTrace();
		}
	}
	int updateCount;	//最新更新的个数
	
	/**
	 * Runs the same parse as the one-argument constructor, then stores num as updateCount. num is
	 * kept as given and is not compared with the number of parsed entries.
	 */
	public CommunityMessageList(JSONObject jo,int num){
		try {
			List<CommunitySquareAllModel> communitySquareAlls = new ArrayList<CommunitySquareAllModel>();
			setNewTimeStamp(jo.optLong("newTimeStamp"));
			setOldTimeStamp(jo.optLong("oldTimeStamp"));
			JSONArray communityMessageList = jo.getJSONArray("communityMessageList");
			for(int i = 0;i<communityMessageList.length();i++){
				CommunitySquareAllModel communitySquareAllModel = new CommunitySquareAllModel();
				JSONObject commentObjectarray = communityMessageList.getJSONObject(i).getJSONObject("commentObject");
				CommentObjectModel commentObjectModel =  new CommentObjectModel();
				commentObjectModel.setCommunityMessageId(commentObjectarray.optString("communityMessageId"));
				commentObjectModel.setTemplate(commentObjectarray.optInt("template"));
				commentObjectModel.setObjectType(commentObjectarray.optInt("objectType"));
				commentObjectModel.setContent(commentObjectarray.optString("content"));
				commentObjectModel.setObjectId(commentObjectarray.optString("objectId"));
				commentObjectModel.setObjectTitle(commentObjectarray.optString("objectTitle"));
				commentObjectModel.setObjectImg(commentObjectarray.optString("objectImg"));
				commentObjectModel.setMagId(commentObjectarray.optInt("magId"));
				commentObjectModel.setPageNum(commentObjectarray.optInt("pageNum"));
				commentObjectModel.setCreateTime(commentObjectarray.optLong("createTime"));
				commentObjectModel.setIssueTime(commentObjectarray.optLong("issueTime"));
				commentObjectModel.setStatus(commentObjectarray.optInt("status"));
				commentObjectModel.setTagId(commentObjectarray.optString("tagId"));
				commentObjectModel.setLinkId(commentObjectarray.optString("linkId"));
				communitySquareAllModel.setCommentObject(commentObjectModel);
				
				JSONObject communityUserarray = communityMessageList.getJSONObject(i).getJSONObject("communityUser");
				CommunityUserModel communityUserModel =  new CommunityUserModel();
				communityUserModel.setHeadIcon(communityUserarray.optString("headIcon"));
				communityUserModel.setLvl(communityUserarray.optInt("lvl"));
				communityUserModel.setNickName(communityUserarray.optString("nickName"));
				communityUserModel.setUid(communityUserarray.optInt("uid"));
				communityUserModel.setStatus(communityUserarray.optInt("status"));
				communityUserModel.setTitle(communityUserarray.optString("title"));
				JSONArray data = communityUserarray.getJSONArray("goods");
				List<Goods> liGoods = new ArrayList<Goods>();
				for(int j= 0;j<data.length();j++){
					Goods goods = new Goods();
					goods.setImg(data.optJSONObject(j).optString("img"));
					goods.setId(data.optJSONObject(j).optInt("id"));
					goods.setType(data.optJSONObject(j).optInt("type"));
					goods.setStatus(data.optJSONObject(j).optInt("status"));
					liGoods.add(goods);
				}
				communityUserModel.setGoods(liGoods);
				communitySquareAllModel.setCommunityUser(communityUserModel);
				
				
				JSONObject likeInfoarray = communityMessageList.getJSONObject(i).getJSONObject("likeInfo");
				LikeInfo likeInfo = new LikeInfo();
				List<LikeUser> likeUsers = new ArrayList<LikeUser>();
				likeInfo.setLikeCount(likeInfoarray.optInt("likeCount"));
				likeInfo.setLiked(likeInfoarray.optBoolean("liked"));
				JSONArray likeInfodata = likeInfoarray.getJSONArray("likeUserList");
				for(int k = 0;k<likeInfodata.length();k++){
					LikeUser likeUser = new LikeUser();
					likeUser.setUid(likeInfodata.optJSONObject(k).optInt("uid"));
					likeUser.setHeadIcon(likeInfodata.optJSONObject(k).optString("headIcon"));
					likeUser.setStatus(likeInfodata.optJSONObject(k).optInt("status"));
					likeUsers.add(likeUser);
				}
				likeInfo.setLikeUser(likeUsers);
				communitySquareAllModel.setLikeInfo(likeInfo);
				
				
				
				JSONObject communityCommentInfoarray = communityMessageList.getJSONObject(i).getJSONObject("communityCommentInfo");
				CommunityCommentInfo communityCommentInfo = new CommunityCommentInfo();
				List<CommentList> commentLists = new ArrayList<CommentList>();
				communityCommentInfo.setCommentCount(communityCommentInfoarray.optInt("commentCount"));
				JSONArray commentListdata = communityCommentInfoarray.getJSONArray("commentList");
				for(int p= 0;p<commentListdata.length();p++){
					CommentList commentList = new CommentList();
					commentList.setCommentContent(commentListdata.optJSONObject(p).optString("commentContent"));
					commentList.setCommunityCommentId(commentListdata.optJSONObject(p).optString("communityCommentId"));
					commentList.setUid(commentListdata.optJSONObject(p).optInt("uid"));
					commentList.setNickName(commentListdata.optJSONObject(p).optString("nickName"));
					commentList.setReplyUid(commentListdata.optJSONObject(p).optInt("replyUid"));
					commentList.setReplyName(commentListdata.optJSONObject(p).optString("replyName"));
					commentList.setGrade(commentListdata.optJSONObject(p).optInt("grade"));
					commentLists.add(commentList);
				}
				communityCommentInfo.setCommentList(commentLists);
				communitySquareAllModel.setCommunityCommentInfo(communityCommentInfo);
				communitySquareAlls.add(communitySquareAllModel);
			}
			setCommunitySquareAllModels(communitySquareAlls);
			// Set after the list, so if parsing throws, updateCount stays 0 even though num was
			// passed.
			setUpdateCount(num);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
