/*
 * Keeps one local row per user in a content provider table reached through
 * VivaDBContract.USER_URI, with each row keyed by the user_id column. addOrUpdateUser first counts
 * rows for the id and then either updates selected columns or inserts a full row. The getters
 * rebuild UserInfoModel objects from cursor columns. The smaller methods change single counters or
 * profile columns. Each method gets its resolver from VivaApplication and closes its cursor in a
 * finally block; every method except updateUserInfo and updateUserSub prints exceptions and
 * returns a fallback value instead of throwing.
 */
package viva.reader.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.store.VivaDBContract;

 /**
  * User table access through the app-wide ContentResolver; the class has no fields, so every call
  * goes straight to the provider.
  */
 class UserDAOImpl implements UserDAO {

	/**
	 * Saves the model as a row keyed by its id, choosing update or insert from a count query; only
	 * the insert branch sets the result to true, and only when the provider returns a row id other
	 * than -1.
	 */
	@Override
	public boolean addOrUpdateUser(UserInfoModel userInfoModel) {
		boolean isSuccess = false;
		Cursor c = null;
		try {
			// count(*) always yields one row, so moveToFirst below lands on the number of existing
			// rows for this id.
			String[] projection = { "count(*)" };
			String clause = "user_id =?";
			String args[] = { userInfoModel.getId() + "" };
			c = VivaApplication.getInstance().getContentResolver()
					.query(VivaDBContract.USER_URI, projection, clause, args, null);
			// A null cursor means the provider could not be queried, so nothing is written and
			// false is returned.
			if (c == null) {
                return isSuccess;
            }
			c.moveToFirst();
			// Only a count of exactly one takes the update path; a count of zero falls through to
			// the insert.
			if (c.getInt(0) == 1) {// 用户信息已经存在数据库中，更新。
				ContentValues cv = new ContentValues();

				// For a visitor (user_type 1) the stored name is replaced on every update with
				// AppConfig.userDefaultName followed by the current login id, so a name in the
				// model is ignored here.
				if(userInfoModel.getUser_type() == 1 ){//游客老是走这边
					cv.put("user_name",AppConfig.userDefaultName + Login.getLoginId(VivaApplication.getAppContext()));
				}
				cv.put("user_sid", userInfoModel.getSid());
				cv.put("user_sub_count", userInfoModel.getUser_sub_count());
				cv.put("defHotCount", userInfoModel.getDefHotCount());
				// When isHasParams is true, the update writes only sid, the two counts and
				// possibly the access token; the flags and profile fields keep their stored
				// values.
				if (!userInfoModel.isHasParams()) {

					if (userInfoModel.isUpdate()) {
						// Booleans are stored as the strings "1" and "0", which getUser and
						// getVistor compare against "1" when reading.
						cv.put("is_update", "1");
					} else {
						cv.put("is_update", "0");
					}

					if (userInfoModel.isHasGiftPacks()) {
						cv.put("is_receive_gift", "1");
					} else {
						cv.put("is_receive_gift", "0");
					}


					// Empty nickname, image or token values are skipped so an incomplete server
					// reply does not blank out stored values.
					if (!TextUtils.isEmpty(userInfoModel.getNickName())) {
						cv.put("nickname",userInfoModel.getNickName());
					}
					if(!TextUtils.isEmpty(userInfoModel.getUser_image())) {
						cv.put("user_image", userInfoModel.getUser_image());
					}
					if(!TextUtils.isEmpty(userInfoModel.getLoginToken())) {
						cv.put("login_token", userInfoModel.getLoginToken());
					}
				}
				// The access token is overwritten only when both the share id and the token are
				// present.
				if(userInfoModel.getShare_id() != null && userInfoModel.getUser_assesstoken() != null){
					cv.put("user_assesstoken", userInfoModel.getUser_assesstoken());
				}

				VivaApplication.getAppContext().getContentResolver()
				.update(VivaDBContract.USER_URI, cv,"user_id =?",new String[]{userInfoModel.getId()+""});
			} else {// 用户信息不存在数据库
				ContentValues cv = new ContentValues();
				cv.put("user_sub_count", userInfoModel.getUser_sub_count());
				cv.put("defHotCount", userInfoModel.getDefHotCount());
				cv.put("user_id", userInfoModel.getId());
				cv.put("user_sid", userInfoModel.getSid());

				// On insert, the two flags are written only when isHasParams is false; otherwise
				// the row gets the table defaults for is_update and is_receive_gift.
				if (!userInfoModel.isHasParams()) {
					if (userInfoModel.isUpdate()) {
						cv.put("is_update", "1");
					} else {
						cv.put("is_update", "0");
					}

					if (userInfoModel.isHasGiftPacks()) {
						cv.put("is_receive_gift", "1");
					} else {
						cv.put("is_receive_gift", "0");
					}
					if (!TextUtils.isEmpty(userInfoModel.getNickName())) {
						cv.put("nickname",userInfoModel.getNickName());
					}
					if (!TextUtils.isEmpty(userInfoModel.getUser_image())) {
						cv.put("user_image",userInfoModel.getUser_image());
					}
					if(!TextUtils.isEmpty(userInfoModel.getLoginToken())) {
						cv.put("login_token", userInfoModel.getLoginToken());
					}
				} else {
					if (!TextUtils.isEmpty(userInfoModel.getUser_image())) {
						cv.put("user_image",userInfoModel.getUser_image());
					}
					if(!TextUtils.isEmpty(userInfoModel.getLoginToken())){
						cv.put("login_token",userInfoModel.getLoginToken());
					}
					if (!TextUtils.isEmpty(userInfoModel.getNickName())) {
						cv.put("nickname",userInfoModel.getNickName());
					}
				}
				// The name and share id are left unset when empty; the remaining columns below are
				// written as they are, even when null or zero.
				if (!TextUtils.isEmpty(userInfoModel.getUser_name())) {
					cv.put("user_name",userInfoModel.getUser_name());
				}
				if (!TextUtils.isEmpty(userInfoModel.getShare_id())) {
					cv.put("share_id",userInfoModel.getShare_id());
				}
				cv.put("user_type", userInfoModel.getUser_type());
				cv.put("user_assesstoken",userInfoModel.getUser_assesstoken());
				cv.put("user_expires_in",userInfoModel.getUser_expires_in());
				cv.put("user_haCount",userInfoModel.getHaCount());
				cv.put("user_smCount",userInfoModel.getSmCount());
				cv.put("popularize",userInfoModel.getPopularize());
				cv.put("lvl",userInfoModel.getLvl());
				cv.put("currency",userInfoModel.getCurrency());
				cv.put("todayHotCount",userInfoModel.getTodayHotCount());
				cv.put("totalHotCount", userInfoModel.getTotalHotCount());
				cv.put("readConDays",userInfoModel.getReadConDays());
				cv.put("readTotalDays",userInfoModel.getReadTotalDays());
				cv.put("todayReadCount",userInfoModel.getTodayReadCount());
				cv.put("totalReadCount",userInfoModel.getTotalReadCount());
				cv.put("isSync",userInfoModel.getIsSync());
				// A new row always starts with a collect count of 0, which updateUserCollect then
				// raises or lowers.
				cv.put("user_collect_count", 0);
				isSuccess = true;
				Uri uri = VivaApplication.getAppContext().
						getContentResolver().insert(VivaDBContract.USER_URI, cv);
				// A null Uri or an id of -1 means the insert failed, which turns the result set
				// above back to false.
				if(uri == null || ContentUris.parseId(uri) == -1L)
					isSuccess = false;
			}

		} catch (Exception e) {
			// Any provider or column error is printed and swallowed, so the caller only sees the
			// boolean result.
			e.printStackTrace();

		}finally{
			if (c != null) {
				c.close();
			}
		}
		return isSuccess;
	}


	/**
	 * Returns the row for uid as a model, or a fresh empty UserInfoModel when no row matches or
	 * the query fails, never null.
	 */
	@Override
	public UserInfoModel getUser(int uid) {
		Cursor c = null;
		// Created before the query so that a null cursor or an empty result still gives the caller
		// a non-null model.
		UserInfoModel userInfoModel = new UserInfoModel();
		try {
			c = VivaApplication.getAppContext().getContentResolver().query(VivaDBContract.USER_URI,
					null, "user_id =?",
					new String[] { uid + ""}, null);
			if (c != null) {
				// Each matching row builds a new model, so if several rows shared the id the last
				// one would be returned.
				while (c.moveToNext()) {
					userInfoModel = new UserInfoModel();
					userInfoModel.setId(c.getInt(c.getColumnIndex("user_id")));
					userInfoModel.setUser_name(c.getString(c.getColumnIndex("user_name")));
					userInfoModel.setNickName(c.getString(c.getColumnIndex("nickname")));
					userInfoModel.setUser_image(c.getString(c.getColumnIndex( "user_image")));
					userInfoModel.setUser_type(c.getInt(c.getColumnIndex("user_type")));
					userInfoModel.setUser_assesstoken(c.getString(c.getColumnIndex("user_assesstoken")));
					userInfoModel.setUser_expires_in(c.getInt(c.getColumnIndex("user_expires_in")));
					userInfoModel.setPopularize(c.getString(c.getColumnIndex("popularize")));
					userInfoModel.setHaCount(c.getInt(c.getColumnIndex("user_haCount")));
					userInfoModel.setIsSync(c.getInt(c.getColumnIndex("isSync")));
					userInfoModel.setSid(c.getString(c.getColumnIndex("user_sid")));
					userInfoModel.setSmCount(c.getInt(c.getColumnIndex("user_smCount")));
					userInfoModel.setTodayHotCount(c.getInt(c.getColumnIndex("todayHotCount")));
					userInfoModel.setTotalHotCount(c.getInt(c.getColumnIndex("totalHotCount")));
					userInfoModel.setReadConDays(c.getInt(c.getColumnIndex("readConDays")));
					userInfoModel.setReadTotalDays(c.getInt(c.getColumnIndex("readTotalDays")));
					userInfoModel.setTodayReadCount(c.getInt(c.getColumnIndex("todayReadCount")));
					userInfoModel.setTotalReadCount(c.getInt(c.getColumnIndex("totalReadCount")));
					userInfoModel.setShare_id(c.getString(c.getColumnIndex("share_id")));
					userInfoModel.setUser_sub_count(c.getInt(c.getColumnIndex("user_sub_count")));
					userInfoModel.setUser_collect_count(c.getInt(c.getColumnIndex("user_collect_count")));
					userInfoModel.setDefHotCount(c.getInt(c.getColumnIndex("defHotCount")));
					userInfoModel.setLoginToken(c.getString(c.getColumnIndex("login_token")));
					userInfoModel.setRefreshToken(c.getString(c.getColumnIndex("refresh_token")));

					// A null stored flag makes equals throw; the catch below then returns the
					// model filled up to that point.
					String update = c.getString(c.getColumnIndex("is_update"));
					if (update.equals("1")) {
						userInfoModel.setUpdate(true);
					} else {
						userInfoModel.setUpdate(false);
					}

					String receive = c.getString(c.getColumnIndex("is_receive_gift"));
					if(receive.equals("1")){
						userInfoModel.setHasGiftPacks(true);
					}else{
						userInfoModel.setHasGiftPacks(false);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return userInfoModel;
	}
	/**
	 * Collects the user_id of every row in cursor order; a null cursor or an error gives an empty
	 * or partial list.
	 */
	@Override
	public ArrayList<Integer> getAllUserId() {
		Cursor c = null;
		ArrayList<Integer> user_id_list = new ArrayList<Integer>();
		try {
			c = VivaApplication.getAppContext().getContentResolver().query(VivaDBContract.USER_URI,
					new String[] { "user_id" }, null,
					null, null);
			if (c != null) {
				while (c.moveToNext()) {
					user_id_list.add(c.getInt(c.getColumnIndex("user_id")));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return user_id_list;
	}

	/**
	 * Overwrites both columns for uid, storing nulls as given, and returns the provider's count of
	 * updated rows (0 when uid has no row).
	 */
	@Override
	public int updateUserInfo(int uid,String image_url,String user_name){
		ContentValues contentValues = new ContentValues();
		contentValues.put("user_image", image_url);
		contentValues.put("user_name",user_name);
		int count = VivaApplication.getAppContext().getContentResolver()
		.update(VivaDBContract.USER_URI, contentValues,
				"user_id =?",
				new String[]{uid+""});
		return count;
	}
	/**
	 * Finds the visitor row by user_type 1 and returns null when there is none; with several
	 * visitor rows the last one read wins.
	 */
	@Override
	public UserInfoModel getVistor() {
		Cursor c = null;
		UserInfoModel userInfoModel = null;
		try {
			c = VivaApplication.getAppContext().getContentResolver().query(VivaDBContract.USER_URI,
					null, "user_type =?", new String[]{"1"}, null);
			if (c != null) {
				while (c.moveToNext()) {
					userInfoModel = new UserInfoModel();
					userInfoModel.setId(c.getInt(c.getColumnIndex("user_id")));
					userInfoModel.setUser_name(c.getString(c.getColumnIndex("user_name")));
					userInfoModel.setUser_image(c.getString(c.getColumnIndex( "user_image")));
					userInfoModel.setUser_type(c.getInt(c.getColumnIndex("user_type")));
					userInfoModel.setUser_assesstoken(c.getString(c.getColumnIndex("user_assesstoken")));
					userInfoModel.setUser_expires_in(c.getInt(c.getColumnIndex("user_expires_in")));
					userInfoModel.setPopularize(c.getString(c.getColumnIndex("popularize")));
					userInfoModel.setHaCount(c.getInt(c.getColumnIndex("user_haCount")));
					userInfoModel.setIsSync(c.getInt(c.getColumnIndex("isSync")));
					userInfoModel.setSid(c.getString(c.getColumnIndex("user_sid")));
					userInfoModel.setSmCount(c.getInt(c.getColumnIndex("user_smCount")));
					userInfoModel.setTodayHotCount(c.getInt(c.getColumnIndex("todayHotCount")));
					userInfoModel.setTotalHotCount(c.getInt(c.getColumnIndex("totalHotCount")));
					userInfoModel.setReadConDays(c.getInt(c.getColumnIndex("readConDays")));
					userInfoModel.setReadTotalDays(c.getInt(c.getColumnIndex("readTotalDays")));
					userInfoModel.setTodayReadCount(c.getInt(c.getColumnIndex("todayReadCount")));
					userInfoModel.setTotalReadCount(c.getInt(c.getColumnIndex("totalReadCount")));
					userInfoModel.setShare_id(c.getString(c.getColumnIndex("share_id")));
					userInfoModel.setUser_sub_count(c.getInt(c.getColumnIndex("user_sub_count")));
					userInfoModel.setUser_collect_count(c.getInt(c.getColumnIndex("user_collect_count")));
					userInfoModel.setDefHotCount(c.getInt(c.getColumnIndex("defHotCount")));
					userInfoModel.setLoginToken(c.getString(c.getColumnIndex("login_token")));
					userInfoModel.setRefreshToken(c.getString(c.getColumnIndex("refresh_token")));

					userInfoModel.setUpdate(Boolean.valueOf(c.getString(c.getColumnIndex("is_update"))));
					// The string comparison here decides the final update flag, replacing the
					// value set on the line above.
					String update = c.getString(c.getColumnIndex("is_update"));
					if (update.equals("1")) {
						userInfoModel.setUpdate(true);
					} else {
						userInfoModel.setUpdate(false);
					}

					String receive = c.getString(c.getColumnIndex("is_receive_gift"));
					if(receive.equals("1")){
						userInfoModel.setHasGiftPacks(true);
					}else{
						userInfoModel.setHasGiftPacks(false);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return userInfoModel;
	}

	/**
	 * Moves a user's collect count one step and reports whether the action is allowed, with a cap
	 * for user types outside 2 to 5.
	 */
	@Override
	public boolean updateUserCollect(boolean isToCollect,int uid) {
		Cursor c = null;
		int count;
		try {
			String[] projection = {"user_collect_count","user_type"};
			String clause = "user_id =?";
			String args[] = { uid + "" };
			c = VivaApplication.getAppContext().getContentResolver()
					.query(VivaDBContract.USER_URI, projection, clause, args, null);
			if (c != null) {

				// If no row matches, moveToFirst fails and the column read throws, which the catch
				// turns into false.
				c.moveToFirst();
				count = c.getInt(c.getColumnIndex("user_collect_count"));
				int user_type = c.getInt(c.getColumnIndex("user_type"));
				// User types 2, 3, 4 and 5 are not counted at all: the method returns true without
				// touching the stored value.
				if(user_type==3||user_type==2||user_type==4||user_type==5){
					return true;
				}
				if (isToCollect) {

					// Other types may hold at most 5 collects, for example a count of 4 becomes 5
					// and returns true, while a count of 5 returns false with no write.
					if (count < 5) {
						count ++;
					}else{
						return false;
					}

				} else {
					// Un-collecting at 0 returns true without writing, so the count never goes
					// negative.
					if( count > 0){
						count --;
					}else{
						return true;
					}
				}

				String where = "user_id =?";
				ContentValues cv = new ContentValues();
				cv.put("user_collect_count", count);
				VivaApplication.getAppContext().getContentResolver()
				.update(VivaDBContract.USER_URI, cv, where, new String[]{uid+""});
			} else {
				return false;
			}
		} catch (Exception e) {
			// Any failure, including a missing row, reports false so the caller treats the collect
			// as not done.
			e.printStackTrace();
			return false;
		}finally{
			if (c != null) {
				c.close();
			}
		}
		return true;
	}

	/**
	 * Sets user_sub_count for uid to the given value, replacing rather than adding, and does
	 * nothing when no row matches.
	 */
	@Override
	public void updateUserSub(int count, int uid) {
		String where = "user_id =?";
		ContentValues cv = new ContentValues();
		cv.put("user_sub_count", count);
		VivaApplication.getAppContext().getContentResolver()
		.update(VivaDBContract.USER_URI, cv, where, new String[] {uid+"" });
	}

}
