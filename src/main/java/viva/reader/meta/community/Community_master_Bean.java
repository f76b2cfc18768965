/*
 * Parses a list of community users into Community_friendsList beans, each with nickname, level,
 * avatar, title, status, friends count and goods, kept together with the response's status and
 * timestamps. One constructor reads a full response whose "communityUserList" entries wrap each
 * user under "user" beside "friends" and "followTime". The other reads a bare array of flat user
 * objects that has no follow time and no timestamps. Both use strict get accessors, so a missing
 * field throws and the error is printed, while the users already parsed are kept.
 */
package viva.reader.meta.community;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Community_master_Bean  implements Serializable{
	
	private static final long serialVersionUID = -674826584865683850L;
	
	// 请求达人数据标识
	public static final int DAREN = 0;
	// 请求粉丝数据标识
	public static final int FANS = 1;

	public Community_master_Bean(){}
	
	private int status;
	private long newTimeStamp;
	private long oldTimeStamp;
	private ArrayList<Community_friendsList> friendsList;
	
	/**
	 * friendsList is created before the null check, so it is never null after this constructor,
	 * even for a null or malformed object.
	 */
	public Community_master_Bean(JSONObject object){
		friendsList = new ArrayList<Community_friendsList>();
		if(object == null)
			return;
		
		try {
			// These are read with strict getters, so a missing status or timestamp stops the parse
			// before any user is read, leaving friendsList empty.
			setStatus(object.getInt("status"));
			setOldTimeStamp(object.getLong("oldTimeStamp"));
			setNewTimeStamp(object.getLong("newTimeStamp"));
			
			JSONArray communList = object.getJSONArray("communityUserList");
			if(communList != null){
				for(int i = 0; i < communList.length(); i++){
					JSONObject js = communList.getJSONObject(i).getJSONObject("user");
					
					int id = js.getInt("uid");
					String uName = js.getString("nickName");
					int lvl = js.getInt("lvl");
					String imageUrl = js.getString("headIcon");
					
					ArrayList<Community_friendsList_Goods> goodsList = new ArrayList<Community_friendsList_Goods>();
					
					JSONArray goodList = js.getJSONArray("goods");
					if(goodList != null){
						for(int j = 0; j < goodList.length(); j++){
							int gId = goodList.getJSONObject(j).getInt("id");
							int gType = goodList.getJSONObject(j).getInt("type");
							String gImg = goodList.getJSONObject(j).getString("img");
							Community_friendsList_Goods goods = new Community_friendsList_Goods(gId, gType, gImg);
							goodsList.add(goods);
						}
					}
					
					String title = js.getString("title");
					// friends and followTime sit on the list entry next to "user", not inside the
					// user object.
					int friends = communList.getJSONObject(i).getInt("friends");
					int followTime   = communList.getJSONObject(i).getInt("followTime");
					int status = js.getInt("status");
					
					Community_friendsList friendBean = new Community_friendsList(id, uName, lvl, imageUrl, title, friends,followTime, goodsList, status);
					
					// Appended straight to the field, so if entry three of five throws, the first
					// two remain in friendsList.
					friendsList.add(friendBean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This input has no status or timestamps, so those fields stay 0; friendsList is created first
	 * and is non-null even if parsing fails.
	 */
	public Community_master_Bean(JSONArray array){
		try {
			friendsList = new ArrayList<Community_friendsList>();
			if(array == null)
				return;
			
			for(int j = 0; j < array.length(); j++){
				JSONObject object = array.getJSONObject(j);
				int uid = object.getInt("uid");
				String uName = object.getString("nickName");
				int lvl = object.getInt("lvl");
				String imageUrl = object.getString("headIcon");
				
				ArrayList<Community_friendsList_Goods> goodsList = new ArrayList<Community_friendsList_Goods>();
				
				JSONArray goodList = object.getJSONArray("goods");
				if(goodList != null){
					for(int i = 0; i < goodList.length(); i++){
						JSONObject jo = goodList.getJSONObject(i);
						int gId = jo.getInt("id");
						int gType = jo.getInt("type");
						String gImg = jo.getString("img");
						Community_friendsList_Goods goods = new Community_friendsList_Goods(gId, gType, gImg);
						goodsList.add(goods);
					}
				}
				
				String title = object.getString("title");
				int status = object.getInt("status");
				int friends = object.getInt("friends");
				
				// Uses the constructor without followTime, because the flat user objects carry
				// none.
				Community_friendsList friendBean = new Community_friendsList(uid, uName, lvl, imageUrl, title, friends, goodsList, status);
				
				friendsList.add(friendBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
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
	public ArrayList<Community_friendsList> getFriendsList() {
		return friendsList;
	}
	public void setFriendsList(ArrayList<Community_friendsList> friendsList) {
		this.friendsList = friendsList;
	}
}
