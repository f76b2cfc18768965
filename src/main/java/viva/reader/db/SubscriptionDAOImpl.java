/*
 * Stores Subscription objects for a user through the app's ContentResolver in two tables: the one
 * behind USER_SUBSCIBE_URI, which is read back as the user's subscription list, and the one behind
 * USER_CACHE_SUBSCRIBE_URI, which works as a per-user cache that changeSubscription toggles rows
 * in and out of. Rows are matched by id, type and user_id, and every query filters on user_id, so
 * one user's rows do not appear in another user's results. Boolean flags are written as the
 * strings "true" and "false" and turned back into booleans by comparing with "true". Read methods
 * catch exceptions and return whatever list they built before the failure, while several delete
 * methods let exceptions reach the caller.
 */
package viva.reader.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import viva.reader.app.VivaApplication;
import viva.reader.meta.Login;
import viva.reader.meta.guidance.Subscription;
import viva.reader.store.VivaDBContract;
import viva.reader.util.Log;

public class SubscriptionDAOImpl implements SubscriptionDAO {
	/**
	 * Rows with this type, MAG_TYPE or ZI_TYPE are left out of the count in getCurrentSubCount.
	 */
	private static final int VIVA_TYPE = -1;
	private static final int ZI_TYPE = 10;
	private static final int MAG_TYPE = 2;

	/***
	 * 添加一条订阅数据，已存在时不重复插入
	 * 
	 * @param uid 
	 */
	@Override
	public void addSubscription(Subscription subscription,int uid) {
		// This changes the caller's object so that getUser_id() equals uid, and both the uid and
		// user_id columns below are filled from it.
		subscription.setUser_id(uid);
		Cursor c = null;
		try {
			// Counts rows that already have this id, type and user. The insert below runs only
			// when that count is 0, so adding the same subscription twice still leaves one row.
			c = VivaApplication
					.getAppContext()
					.getContentResolver()
					.query(VivaDBContract.USER_SUBSCIBE_URI,
							new String[] { " count(*) " },
							"id =? AND type =? AND user_id =?",
							new String[] { subscription.getId() + "",
									subscription.getType() + "",uid + "" }, null);
			// A null cursor means the provider gave no result, so nothing is inserted and the
			// finally block has nothing to close.
			if (c == null) {
				return;
			}
			c.moveToFirst();
			if (c.getInt(0) == 0) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("id",
						subscription.getId());
				contentValues.put("type",
						subscription.getType());
				contentValues.put("uid",
						subscription.getUser_id());
				// Flags are stored as text, and getMySubscription turns them back into booleans by
				// comparing them with "true".
				if(subscription.isIssubscribed()){
					contentValues.put("isSubscribed",
							"true");
				}else{
					contentValues.put("isSubscribed",
							"false");
				}
				if(subscription.isIsupdated()){
					contentValues.put("isUpdated", "true");
				}else{
					contentValues.put("isUpdated", "false");
				}
				if(subscription.isIsmark()){
					contentValues.put("isMark", "true");
				}else{
					contentValues.put("isMark", "false");
				}
				
				contentValues.put("name", subscription.getName());
				contentValues.put("subCount",subscription.getSubcount());
				contentValues.put("createdAt", subscription.getCreatedat());
				contentValues.put("lastUpdate", subscription.getLastUpdate());
				contentValues.put("cover",subscription.getCover());
				contentValues.put("coverUrl",subscription.getCoverUrl());
				contentValues.put("logo",subscription.getLogo());
				contentValues.put("logoDay",subscription.getLogoDay());
				contentValues.put("logoNight", subscription.getLogoNight());
				contentValues.put("logoBlank",subscription.getLogoBlank());
				contentValues.put("desc",subscription.getDbDesc());
				contentValues.put("sub_index",subscription.getIndex());
				contentValues.put("bannerSequence",subscription.getBannerSequence());
				contentValues.put("topSequence",subscription.getTopSequence());
				contentValues.put("user_id",subscription.getUser_id());
				contentValues.put("specialIndex",subscription.getSpecialIndex());
				contentValues.put("specialType",subscription.getSpecialType());
				Log.d("sub======","插入订阅数据"+subscription.getId()+"  "+subscription.getType()+" "+subscription.isIssubscribed()+"  "+subscription.getUser_id());
				VivaApplication
						.getAppContext()
						.getContentResolver()
						.insert(VivaDBContract.USER_SUBSCIBE_URI,
								contentValues);
			}else{
				Log.d("sub======","此信息已经存在"+subscription.getName()+"  ");
			}
		} catch (Exception e) {
			// A failed query or insert is only printed, and the caller gets no signal that nothing
			// was stored.
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
	
	/**
	 * Toggles the cache row for this subscription: when no row with the same id, type and uid
	 * exists, it inserts one with the current flags, and otherwise it deletes the row. For
	 * example, two calls with the same subscription first add the row and then remove it. It
	 * returns false only when the count query gives a null cursor, and a caught exception still
	 * returns true.
	 */
	@Override
	public boolean changeSubscription(Subscription subscription,int uid){
		Cursor c = null;
		try {
			c = VivaApplication
					.getAppContext()
					.getContentResolver()
					.query(VivaDBContract.USER_CACHE_SUBSCRIBE_URI,
							new String[] { " count(*) " },
							"id =? AND type =? AND user_id =?",
							new String[] { subscription.getId() + "",
									subscription.getType() + "",uid + "" }, null);
			if (c == null) {
				return false;
			}
			c.moveToFirst();
			if (c.getInt(0) == 0) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("id",
						subscription.getId());
				contentValues.put("type",
						subscription.getType());
				// Here the uid column comes from the uid argument, while user_id below comes from
				// the subscription object.
				contentValues.put("uid",
						uid);
				if(subscription.isIssubscribed()){
					contentValues.put("isSubscribed",
							"true");
				}else{
					contentValues.put("isSubscribed",
							"false");
				}
				if(subscription.isIsupdated()){
					contentValues.put("isUpdated", "true");
				}else{
					contentValues.put("isUpdated", "false");
				}
				if(subscription.isIsmark()){
					contentValues.put("isMark", "true");
				}else{
					contentValues.put("isMark", "false");
				}
				
				contentValues.put("name", subscription.getName());
				contentValues.put("subCount",subscription.getSubcount());
				contentValues.put("createdAt", subscription.getCreatedat());
				contentValues.put("lastUpdate", subscription.getLastUpdate());
				contentValues.put("cover",subscription.getCover());
				contentValues.put("coverUrl",subscription.getCoverUrl());
				contentValues.put("logo",subscription.getLogo());
				contentValues.put("logoDay",subscription.getLogoDay());
				contentValues.put("logoNight", subscription.getLogoNight());
				contentValues.put("logoBlank",subscription.getLogoBlank());
				contentValues.put("desc",subscription.getDbDesc());
				contentValues.put("sub_index",subscription.getIndex());
				contentValues.put("bannerSequence",subscription.getBannerSequence());
				contentValues.put("topSequence",subscription.getTopSequence());
				contentValues.put("user_id",subscription.getUser_id());
				contentValues.put("specialIndex",subscription.getSpecialIndex());
				contentValues.put("specialType",subscription.getSpecialType());
				Log.d("sub======","插入订阅数据"+subscription.getId()+"  "+subscription.getType()+" "+subscription.isIssubscribed());
				VivaApplication
						.getAppContext()
						.getContentResolver()
						.insert(VivaDBContract.USER_CACHE_SUBSCRIBE_URI,
								contentValues);
			}else{
				Log.d("sub======","删除订阅数据"+subscription.getId()+"  "+subscription.getType()+" "+subscription.isIssubscribed());
				// Removing the existing row is what makes a second call undo the first.
				VivaApplication.getAppContext().getContentResolver().delete(VivaDBContract.USER_CACHE_SUBSCRIBE_URI,
						"id =? AND type =? AND user_id =?", new String[]{subscription.getId() + "",
						subscription.getType() + "",subscription.getUser_id() + ""});
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return true;
	}
	/**
	 * Applies the single-item toggle to each element in order and ignores its results, so it
	 * returns true for any list, including an empty one.
	 */
	@Override
	public boolean changeSubscription(ArrayList<Subscription> subscriptionList,int uid){
		for(Subscription subscription: subscriptionList){
			changeSubscription(subscription,uid);	
		}
		return true;
	}

	/**
	 * Removes this subscription's row for uid. There is no try block, so provider exceptions reach
	 * the caller, and a missing row is not reported.
	 */
	@Override
	public void deleteSubscription(Subscription subscription,int uid) {
		VivaApplication.getAppContext().getContentResolver().delete(VivaDBContract.USER_SUBSCIBE_URI,
				"id =? AND type =? AND user_id =?", new String[]{subscription.getId() + "",
				subscription.getType() + "",uid + ""});
	}

	/**
	 * Deletes each listed subscription's row for uid one at a time and ignores how many rows each
	 * delete removed.
	 */
	@Override
	public boolean deleteSubscription(ArrayList<Subscription> subscriptionList,int uid) {
		boolean result = false;
		for(int i=0;i<subscriptionList.size();i++){
			VivaApplication.getAppContext().getContentResolver().delete(VivaDBContract.USER_SUBSCIBE_URI,
							"id =? AND type =? AND user_id =?", new String[]{subscriptionList.get(i).getId() + "",
							subscriptionList.get(i).getType() + "",uid + ""});
			// result turns true only on the last pass, so it only shows that the loop ran to the
			// end. A list of 3 sets it when i is 2, and an empty list skips the loop and returns
			// false.
			if((i+1) == subscriptionList.size()){
				result =true;
			}
		}
		return result;
	}

	/**
	 * Reads every subscription row for uid and rebuilds each one from an object that
	 * user.newSubscription creates from the row's id, type and uid columns.
	 */
	@Override
	public ArrayList<Subscription> getMySubscription(int uid,Login user) {
		Log.d("sub=====","查询uid="+uid);
		ArrayList<Subscription> subscriptionList = new ArrayList<Subscription>();
		Cursor c = null;
		try {
			c = VivaApplication.getAppContext().getContentResolver()
					.query(VivaDBContract.USER_SUBSCIBE_URI, null, "user_id =?", new String[]{uid + ""}, null);
			if (c != null) {
				while (c.moveToNext()) {
					Subscription mySubscription = user.newSubscription(
							c.getInt(c.getColumnIndex("id")),
							c.getInt(c.getColumnIndex("type")),
							c.getInt(c.getColumnIndex("uid")));
					mySubscription.setUid(c.getInt(c.getColumnIndex("uid")));
					mySubscription.setName(c.getString(c.getColumnIndex("name")));
					// Any stored text other than "true" gives false. A null value throws, and the
					// catch below then returns only the rows read so far.
					if(c.getString(c.getColumnIndex("isSubscribed")).equals("true")){
						mySubscription.setIssubscribed(true);
					}else{
						mySubscription.setIssubscribed(false);
					}
					if(c.getString(c.getColumnIndex("isUpdated")).equals("true")){
						mySubscription.setIsupdated(true);
					}else{
						mySubscription.setIsupdated(false);
					}
					if(c.getString(c.getColumnIndex("isMark")).equals("true")){
						mySubscription.setIsmark(true);
					}else{
						mySubscription.setIsmark(false);
					}
					mySubscription.setName(c.getString(c.getColumnIndex("name")));
					mySubscription.setSubcount(c.getInt(c.getColumnIndex("subCount")));
					// createdAt and lastUpdate are parsed from text. A value that is not a whole
					// number throws NumberFormatException and ends the loop in the same way.
					mySubscription.setCreatedat(Long.valueOf(c.getString(c.getColumnIndex("createdAt"))));
					// The "lastUpdate" value goes to setLastUpdate.
					mySubscription.setLastUpdate(Long.valueOf(c.getString(c.getColumnIndex("lastUpdate"))));
					mySubscription.setCover(c.getString(c.getColumnIndex("cover")));
					mySubscription.setCoverUrl(c.getString(c.getColumnIndex("coverUrl")));
					mySubscription.setLogo(c.getString(c.getColumnIndex("logo")));
					mySubscription.setLogoDay(c.getString(c.getColumnIndex("logoDay")));
					mySubscription.setLogoNight(c.getString(c.getColumnIndex("logoNight")));
					mySubscription.setLogoBlank(c.getString(c.getColumnIndex("logoBlank")));
					mySubscription.setDbDesc(c.getString(c.getColumnIndex("desc")));
					mySubscription.setIndex(c.getInt(c.getColumnIndex("sub_index")));
					mySubscription.setBannerSequence(c.getInt(c.getColumnIndex("bannerSequence")));
					mySubscription.setTopSequence(c.getInt(c.getColumnIndex("topSequence")));
					mySubscription.setSpecialIndex(c.getInt(c.getColumnIndex("specialIndex")));
					mySubscription.setSpecialType(c.getInt(c.getColumnIndex("specialType")));
					// Replaces whatever user id the object got when it was built with the queried
					// uid, which every returned row already matches through the selection.
					mySubscription.setUser_id(uid);
					subscriptionList.add(mySubscription);
				}
			}
		} catch (Exception e) {
			// An exception stops reading at the failing row, and the rows added before it are
			// still returned.
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return subscriptionList;
	}

	/**
	 * Reads the cache rows for uid and fills in only id, type, isSubscribed, desc, specialIndex
	 * and specialType. All other fields keep the values a new Subscription starts with.
	 */
	@Override
	public ArrayList<Subscription> getAllCache(int uid) {
		ArrayList<Subscription> subscriptionList = new ArrayList<Subscription>();
		Cursor c = null;
		try {
			c = VivaApplication.getAppContext().getContentResolver()
					.query(VivaDBContract.USER_CACHE_SUBSCRIBE_URI, null, "user_id =?", new String[]{uid + ""}, null);
			if (c != null) {
				while (c.moveToNext()) {
					Subscription subscription = new Subscription();
					subscription.setId(c.getInt(c.getColumnIndex("id")));
					subscription.setType(c.getInt(c.getColumnIndex("type")));
					Log.d("sub==sql++",c.getString(c.getColumnIndex("isSubscribed")));
					if(c.getString(c.getColumnIndex("isSubscribed")).equals("true")){
						subscription.setIssubscribed(true);
					}else{
						subscription.setIssubscribed(false);
					}
					subscription.setDbDesc(c.getString(c.getColumnIndex("desc")));
					subscription.setSpecialIndex(c.getInt(c.getColumnIndex("specialIndex")));
					subscription.setSpecialType(c.getInt(c.getColumnIndex("specialType")));
					subscriptionList.add(subscription);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		
		return subscriptionList;
	}

	/**
	 * Clears all cache rows for uid and returns true only when at least one row was removed, so a
	 * cache that is already empty gives false.
	 */
	@Override
	public boolean deleteAllCache(int uid) {
		boolean result = false;
		int code = VivaApplication.getAppContext().getContentResolver().delete(VivaDBContract.USER_CACHE_SUBSCRIBE_URI, "user_id =?", new String[]{uid + ""});
		if(code > 0){
			result = true;
		}
		return result;
	}

	/**
	 * Counts the user's subscription rows whose type is not MAG_TYPE, VIVA_TYPE or ZI_TYPE and
	 * whose id is not -2. For a user with rows of types 1, 2 and 10, the result is 1. It returns 0
	 * when the query throws or gives no row.
	 */
	@Override
	public int getCurrentSubCount(int uid) {
		Cursor c = null;
		int currentCount = 0;
		try {
			c = VivaApplication
					.getAppContext()
					.getContentResolver()
					.query(VivaDBContract.USER_SUBSCIBE_URI,
							new String[] { " count(*) " },
							"user_id =? AND type <>?  AND type <>?  AND type <>?  AND id <>? ",
							new String[] { uid + "",
									MAG_TYPE + "",VIVA_TYPE + "",ZI_TYPE + "","-2" }, null);
			
			if (c != null && c.moveToFirst()) {
				currentCount = c.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return currentCount;
	}

	/**
	 * Deletes the subscriptions of the user uid.
	 */
	@Override
	public void deleteAllSubByUser(int uid) {
		// Provider exceptions are printed and swallowed, so the caller cannot tell whether the
		// rows were removed.
		try {
			VivaApplication
			.getAppContext()
			.getContentResolver()
			.delete(VivaDBContract.USER_SUBSCIBE_URI,"user_id =?",new String[] { String.valueOf(uid) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 删除缓存中的一条订阅数据
	 */
	@Override
	public void delSubInCache(Subscription subscription,int uid) {
		// Removes one cache row that matches id, type and uid without the toggle of
		// changeSubscription, and exceptions reach the caller.
		VivaApplication.getAppContext().getContentResolver().delete(VivaDBContract.USER_CACHE_SUBSCRIBE_URI,
				"id =? AND type =? AND user_id =?", new String[]{subscription.getId() + "",
				subscription.getType() + "",uid + ""});
	}

	/**
	 * Performs the same read as the overload that takes a Login, but builds plain Subscription
	 * objects and sets id, type and uid straight from the row.
	 */
	@Override
	public ArrayList<Subscription> getMySubscription(int uid) {
		ArrayList<Subscription> subscriptionList = new ArrayList<Subscription>();
		Cursor c = null;
		try {
			c = VivaApplication.getAppContext().getContentResolver()
					.query(VivaDBContract.USER_SUBSCIBE_URI, null, "user_id =?", new String[]{uid + ""}, null);
			if (c != null) {
				while (c.moveToNext()) {
					Subscription mySubscription = new Subscription();
					mySubscription.setId(c.getInt(c.getColumnIndex("id")));
					mySubscription.setType(c.getInt(c.getColumnIndex("type")));
					// This user id, taken from the uid column, is replaced by the uid argument at
					// the end of the loop body.
					mySubscription.setUser_id(c.getInt(c.getColumnIndex("uid")));
					mySubscription.setUid(c.getInt(c.getColumnIndex("uid")));
					mySubscription.setName(c.getString(c.getColumnIndex("name")));
					if(c.getString(c.getColumnIndex("isSubscribed")).equals("true")){
						mySubscription.setIssubscribed(true);
					}else{
						mySubscription.setIssubscribed(false);
					}
					if(c.getString(c.getColumnIndex("isUpdated")).equals("true")){
						mySubscription.setIsupdated(true);
					}else{
						mySubscription.setIsupdated(false);
					}
					if(c.getString(c.getColumnIndex("isMark")).equals("true")){
						mySubscription.setIsmark(true);
					}else{
						mySubscription.setIsmark(false);
					}
					mySubscription.setName(c.getString(c.getColumnIndex("name")));
					mySubscription.setSubcount(c.getInt(c.getColumnIndex("subCount")));
					mySubscription.setCreatedat(Long.valueOf(c.getString(c.getColumnIndex("createdAt"))));
					mySubscription.setLastUpdate(Long.valueOf(c.getString(c.getColumnIndex("lastUpdate"))));
					mySubscription.setCover(c.getString(c.getColumnIndex("cover")));
					mySubscription.setCoverUrl(c.getString(c.getColumnIndex("coverUrl")));
					mySubscription.setLogo(c.getString(c.getColumnIndex("logo")));
					mySubscription.setLogoDay(c.getString(c.getColumnIndex("logoDay")));
					mySubscription.setLogoNight(c.getString(c.getColumnIndex("logoNight")));
					mySubscription.setLogoBlank(c.getString(c.getColumnIndex("logoBlank")));
					mySubscription.setDbDesc(c.getString(c.getColumnIndex("desc")));
					mySubscription.setIndex(c.getInt(c.getColumnIndex("sub_index")));
					mySubscription.setBannerSequence(c.getInt(c.getColumnIndex("bannerSequence")));
					mySubscription.setTopSequence(c.getInt(c.getColumnIndex("topSequence")));
					mySubscription.setSpecialIndex(c.getInt(c.getColumnIndex("specialIndex")));
					mySubscription.setSpecialType(c.getInt(c.getColumnIndex("specialType")));
					mySubscription.setUser_id(uid);
					subscriptionList.add(mySubscription);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return subscriptionList;
	}
}
