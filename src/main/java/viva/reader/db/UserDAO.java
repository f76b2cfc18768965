/*
 * Declares user storage operations: saving a user, reading one by uid or as the visitor, listing
 * all user ids, and updating collect, subscription and profile fields.
 */
package viva.reader.db;

import java.util.ArrayList;

import viva.reader.meta.me.UserInfoModel;

public interface UserDAO {
	
	public boolean addOrUpdateUser(UserInfoModel obj);
	
	public UserInfoModel getUser(int uid);
	public UserInfoModel getVistor();
	public boolean updateUserCollect(boolean flag,int uid);
	public ArrayList<Integer> getAllUserId();
	public void updateUserSub(int flag,int uid);
	public int updateUserInfo(int uid,String name,String icon);
	
}
