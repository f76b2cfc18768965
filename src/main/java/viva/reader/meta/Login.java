/*
 * Turns a login response into the signed-in user's state, and restores that state later from
 * preferences, the database and a cached response file. The constructor parses the JSON into a
 * user record, the user's subscription list, the discover sets, banners and upgrade info. It saves
 * the user and session ids to the default SharedPreferences and writes user and subscription rows
 * through the DAOFactory DAOs. The per-instance sCache, keyed "id_type_uid", lets every
 * newSubscription variant return one shared Subscription per key and refresh it, rather than build
 * duplicates. Static helpers manage preference flags and send cached subscription changes to the
 * server through HttpHelper, while subscribe and unSubscribe keep the in-memory list and the DAO
 * rows in step.
 */
package viva.reader.meta;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.discover.BannerSetModel;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.guidance.SubscriptionSet;
import viva.reader.meta.guidance.SubscriptionType;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.meta.me.UpdateInfoModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicItem;
import viva.reader.network.HttpHelper;
import viva.reader.network.Result;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.FileUtil;
import viva.reader.util.Log;
import viva.reader.util.VivaLog;

public class Login implements Serializable {

	private static final long serialVersionUID = 13234664574L;
	/**
	 * Sets for the discover screen. The constructor (discoveryList), getObjectFromFile and
	 * setNewDiscoverData rebuild them, and the getter creates the list lazily.
	 */
	ArrayList<SubscriptionSet> subscriptionData;
	/**
	 * A parallel list built from the same JSON as separate SubscriptionSet objects, so that
	 * setDiscoverDetailData can attach children here without touching subscriptionData.
	 */
	ArrayList<SubscriptionSet> discoverDetailSubscriptionData;
	private ArrayList<BannerSetModel> bannerSetModels;
	UserInfoModel mUserInfo;
	
	/**
	 * 我的订阅杂志集合
	 */
	ArrayList<Subscription> mScriptions;
	
	/**
	 * 用户编号
	 */
	int uid;
	/**
	 * Session id from the login response, also saved under "lastSessionId" by saveSessionId.
	 */
	String sid;
	int subCount;
	/**
	 * Nothing in the constructor assigns this, so it stays 0 there and is passed as 0 to
	 * UserInfoModel. createLoginFromFile fills it from the stored user row.
	 */
	int defHotCount;
	int user_type;
	private TopicBlock bannerBlock;
	
	UpdateInfoModel updateInfoModel;
	
	/**
	 * Used only by createLoginFromFile, which fills the fields from preferences, the database and
	 * the cache file instead of JSON.
	 */
	private Login() {}
	
	public Login(JSONObject jsonObject,Context context,AuthorizeModel authorizeModel, boolean isDiscover) {
		// 保存上次的LoginID
		int lastID = getLoginId(context);
		// The previous id is read and recorded before saveLoginId overwrites "lastId" with the new
		// uid; the catch block writes it back if parsing fails.
		VivaApplication.config.setPreLoginId(lastID);
		
		synchronized (this) {
			// Every key is optional and a missing one leaves its field at its default, so uid
			// stays 0 without "uid". A JSONException partway through keeps whatever was already
			// parsed, and the user row may already be written.
			try{
				UserInfoModel uim = new UserInfoModel();
				user_type = authorizeModel.getType();
				uim.setUser_type(user_type);
				VivaApplication.config.setUserType(user_type);
				mScriptions = new ArrayList<Subscription>();
				if (jsonObject.has("uid")) {
					uid = jsonObject.getInt("uid");
					uim.setId(uid);
					saveLoginId(uid, context);
				}
				
				// With no share id, setAuthModel refills the auth model from the stored row for
				// uid (unless its type is 1); otherwise the share id goes straight into the new
				// user record.
				if(TextUtils.isEmpty(authorizeModel.getShare_id())){
					setAuthModel(authorizeModel,uid);
				}else{
					uim.setShare_id(authorizeModel.getShare_id());
				}
				
				if (jsonObject.has("sid")) {
					sid = jsonObject.getString("sid");
					uim.setSid(sid);
					saveSessionId(sid, context);
				}
				
				if(jsonObject.has("subCount")) {
					subCount = jsonObject.getInt("subCount");
					uim.setUser_sub_count(subCount);
				}
				
				if(jsonObject.has("loginToken")) {
					String loginToken = jsonObject.getString("loginToken");
					if(!TextUtils.isEmpty(loginToken)) {
						uim.setLoginToken(loginToken);
					}
				}	
				if(jsonObject.has("isUpdate")) {
					boolean isUpdate = jsonObject.getBoolean("isUpdate");
					uim.setUpdate(isUpdate);
				}
				if(jsonObject.has("hasGiftPacks")) {
					boolean hasGiftPacks = jsonObject.getBoolean("hasGiftPacks");
					uim.setHasGiftPacks(hasGiftPacks);
				}
				if(jsonObject.has("nickName")) {
					String nickName = jsonObject.getString("nickName");
					if(!TextUtils.isEmpty(nickName)) {
						uim.setNickName(nickName);
					}
				}
				if(jsonObject.has("headIcon")) {
					String headIcon = jsonObject.getString("headIcon");
					if(!TextUtils.isEmpty(headIcon)) {
						uim.setUser_image(headIcon);
					}
				}
				if(jsonObject.has("myMenus")) {
					JSONArray jsonArray = jsonObject.getJSONArray("myMenus");
					int lenght = jsonArray.length();
					if(lenght > 0){
						VivaApplication.config.setMeLayoutItemArr(jsonArray.toString());
					}
				}
				
				// The user row is written before subscriptions are processed. Data parsed later
				// from "userInfo" goes only into mUserInfo, not into this row.
				DAOFactory.getUserDAO().addOrUpdateUser(uim);
				
				if (jsonObject.has("tagLibs")) {
					
					JSONArray tagLibs = jsonObject.getJSONArray("tagLibs");
					Subscription curSub = null;
					// A non-empty tagLibs replaces the stored subscriptions. cleanMySub deletes by
					// getLoginId, which already returns the new uid if "uid" was present. Entries
					// missing id or type come back null and are skipped, and the last entry with
					// getIsVivaCity()==1 becomes curSub.
					if (tagLibs != null && tagLibs.length() > 0) {
						cleanMySub(context);
						for (int i = 0; i < tagLibs.length(); i++) {
							JSONObject jsonObject2 = tagLibs.getJSONObject(i);
							Subscription subscription = newSubscriptionLogin(jsonObject2, uid, true,context);
							if (subscription == null)
								continue;
							subscription.setIssubscribed(true);
							if(subscription.getIsVivaCity() == 1)
								curSub = subscription;
							mScriptions.add(subscription);
							DAOFactory.getSubscriptionDAO().addSubscription(subscription, uid);
						}
					}
					else {
						// An empty array reloads the stored list instead. putSubscription
						// registers each entry in sCache so later factory calls return these same
						// instances; curSub may remain null.
						mScriptions = DAOFactory.getSubscriptionDAO().getMySubscription(uid);
						for (Subscription subscription : mScriptions) {
							if(subscription.getIsVivaCity() == 1)
								curSub = subscription;
							putSubscription(subscription);
						}
					}
					// Runs only when the "tagLibs" key exists, including the null curSub case.
					CommonUtils.getCommonInstance().SetCurCityInInterest(curSub);
				}
				if(jsonObject.has("discoveryList")) {
					JSONArray discoveryList = jsonObject.getJSONArray("discoveryList");
					if(discoveryList!=null){
						subscriptionData = new ArrayList<SubscriptionSet>();
						for (int i = 0; i < discoveryList.length(); i++) {
							JSONObject jsonObject2 = discoveryList.getJSONObject(i);
							// Each set gets this Login and the uid; the constant 1000 is passed
							// through as given.
							SubscriptionSet subscriptionSet = new SubscriptionSet(jsonObject2, uid, this, context, 1000);
							subscriptionData.add(subscriptionSet);
						}
					}
				}
				if(jsonObject.has("bannerList")) {
					JSONArray banners = jsonObject.getJSONArray("bannerList");
					// The list is created whenever the key exists, so an empty JSON array yields
					// an empty list rather than null.
					bannerSetModels = new ArrayList<BannerSetModel>();
					if(banners!=null){
						for(int i = 0; i < banners.length(); i++) {
							JSONObject bannerObject = banners.getJSONObject(i);
							BannerSetModel bannerSetModel = new BannerSetModel(bannerObject);
							bannerSetModels.add(bannerSetModel);
						}
					}
				}
					
				
				if (jsonObject.has("userInfo")) {
					JSONObject jsonObject2 = jsonObject.getJSONObject("userInfo");
					if(jsonObject2!=null){
						// defHotCount is still 0 at this point.
						mUserInfo = new UserInfoModel(jsonObject2, sid,authorizeModel,subCount,defHotCount);
					}
				}
				
				if(jsonObject.has("upgradeInfo")) {
					JSONObject jsonObject2 = jsonObject.getJSONObject("upgradeInfo");
					if(jsonObject2!=null){
						updateInfoModel = new UpdateInfoModel(jsonObject2);
					}
				}

				if(jsonObject.has("vivaCityFlag")){
					int isAutoAdd = jsonObject.getInt("vivaCityFlag");
					CommonUtils.getCommonInstance().setCityFlag(isAutoAdd);
				}
				
				// Only non-discover logins set the isGetDiscover preference; discover logins leave
				// it unchanged.
				if (!isDiscover) {
					setIsGetDiscoverFromHttp(context, true);
				}
				
			}catch(JSONException ex){
				// 保存上次的LoginID
				saveLoginId(lastID, context);
				ex.printStackTrace();
			}
		
		}
		
		
	}
	
	/**
	 * Returns the same list as getmSubScription.
	 */
	public ArrayList<Subscription> getmScriptions(){
		return mScriptions;
	}
	
	public Subscription newSubscription(int id , int type , int uid){
		return newSubscription(id, type, uid, "");
	}
	
	/**
	 * Shared by all factory methods below; each of them recreates the map if it is null before
	 * use.
	 */
	private HashMap<String, Subscription> sCache = new HashMap<String, Subscription>();


	
	/**
	 * Key example: id 12, type 3, uid 500 gives "12_3_500". A hit renames the cached object only
	 * when title is non-empty, and a miss creates an object with just id, type and user id set.
	 */
	public Subscription newSubscription(int id , int type , int uid , String title){
		if(sCache == null)
			sCache = new HashMap<String, Subscription>();
		String key = id + "_" + type + "_" + uid;
		Subscription subscription;
		if(sCache.containsKey(key)){
			Subscription tempSub = sCache.get(key);
			if(!TextUtils.isEmpty(title))
				tempSub.setName(title);
			subscription = sCache.get(key);
		}
		else{
			subscription = new Subscription();
			subscription.setId(id);
			subscription.setType(type);
			subscription.setUser_id(uid);
			sCache.put(key, subscription);
		}
		return subscription;
	}
	
	/**
	 * The key combines the item id, a fixed type segment of 10 and getUid(). A hit always
	 * overwrites the cover and title but fills the subscriber count only when it is still 0.
	 */
	public Subscription newSelfMediaSubscription(TopicItem topicItem){
		if(sCache == null)
			sCache = new HashMap<String, Subscription>();
		String key = topicItem.getId() + "_10_" + getUid();
		Subscription subscription;
		if(sCache.containsKey(key)){
			subscription = sCache.get(key);
			subscription.setCoverUrl(topicItem.getImg());
			if(subscription.getSubcount() == 0)
				subscription.setSubcount(topicItem.getSubCount());
			subscription.setName(topicItem.getTitle());
		}
		else{
			subscription = new Subscription(topicItem);
			sCache.put(key, subscription);
		}
		return subscription;
	}
	
	/**
	 * On a hit only subCount changes, and only when the JSON value is non-zero; optInt gives 0 for
	 * a missing key, so an absent count never wipes a known one.
	 */
	public Subscription newSubscription(int id , int type , int uid , JSONObject jsonObject){
		if(sCache == null)
			sCache = new HashMap<String, Subscription>();
		String key = id + "_" + type + "_" + uid;
		Subscription subscription;
		if(sCache.containsKey(key)){
			if(jsonObject.optInt("subCount") != 0)
				sCache.get(key).setSubcount(jsonObject.optInt("subCount"));
			subscription = sCache.get(key);
		}
		else{
			subscription = new Subscription(jsonObject, uid, true);
			sCache.put(key, subscription);
		}
		
		return subscription;
	}
	
	/**
	 * A hit overwrites logo, name and subCount unconditionally, so missing keys replace them with
	 * optString/optInt defaults. A missing or non-integer id or type makes the method return null.
	 */
	public Subscription newSubscription(JSONObject jsonObject2 , int uid ,boolean isFromTagLibs,Context context){
		if(sCache == null)
			sCache = new HashMap<String, Subscription>();
		Subscription subscription;
		try{
			int id = jsonObject2.getInt("id");
			int type = jsonObject2.getInt("type");
			int user_id = uid;
			if(id == 2075 && type == 8 && user_id == 2158397)
				System.err.println("");
			String key = id + "_" + type + "_" + user_id;
			if(sCache.containsKey(key)){
				subscription = sCache.get(key);
				subscription.setLogo(jsonObject2.optString("logo"));
				subscription.setName(jsonObject2.optString("name"));
				subscription.setSubcount(jsonObject2.optInt("subCount"));
			}
			else{
				subscription = new Subscription(jsonObject2,uid,isFromTagLibs);
				sCache.put(key, subscription);
			}
		}
		catch (JSONException e) {
			subscription = null;
			e.printStackTrace();
		}
		
		return subscription;
	}

	/**
	 * Login-time variant: a hit refreshes only name, specialType and specialIndex and keeps every
	 * other cached field.
	 */
	public Subscription newSubscriptionLogin(JSONObject jsonObject2 , int uid ,boolean isFromTagLibs,Context context){
		if(sCache == null)
			sCache = new HashMap<String, Subscription>();
		Subscription subscription;
		try{
			int id = jsonObject2.getInt("id");
			int type = jsonObject2.getInt("type");
			int user_id = uid;
			String key = id + "_" + type + "_" + user_id;
			if(sCache.containsKey(key)){
				subscription = sCache.get(key);
				subscription.setName(jsonObject2.optString("name"));
				subscription.setSpecialType(jsonObject2.optInt("specialType"));
				subscription.setSpecialIndex(jsonObject2.optInt("specialIndex"));
			}
			else{
				subscription = new Subscription(jsonObject2,uid,isFromTagLibs);
				sCache.put(key, subscription);
			}
		}
		catch (JSONException e) {
			subscription = null;
			e.printStackTrace();
		}
		
		return subscription;
	}
	
	/**
	 * The key is always "-2_1_uid" whatever the JSON holds. Each call builds a new object and
	 * replaces the cached one, so only the latest magazine stays under that key.
	 */
	public Subscription newMagazine(JSONObject jsonObject2 , int uid ,boolean isFromTagLibs,Context context){
		if(sCache == null)
			sCache = new HashMap<String, Subscription>();
			int id = -2;
			int type = 1;
			int user_id = uid;
			String key = id + "_" + type + "_" + user_id;
			
			Subscription subscription = new Subscription(jsonObject2,uid,isFromTagLibs);
			sCache.put(key, subscription);
		
		return subscription;
	}
	
	/**
	 * Order matters: uid comes from preferences, user_type and the user row come from the database
	 * for that id, and sid, defHotCount and subCount are copied from that row, whose getter is
	 * dereferenced directly. Subscriptions from the database come next, then discover data from
	 * the cached response file.
	 */
	public static Login createLoginFromFile(Context context){
		Login login = new Login();
		login.uid = getLoginId(context);
		login.user_type = getUserType(context);
		login = getUserInfo(login);
		login.sid = login.getmUserInfo().getSid();
		login.defHotCount = login.getmUserInfo().getDefHotCount();
		login.subCount = login.getmUserInfo().getUser_sub_count();
		return getObjectFromFile(getSubscriptionFormDB(login,context),context);
	}
	
	/**
	 * Applies a delta to the stored count, for example 5 with change -1 gives 4. The result goes
	 * to the application's user object, the cached row object and the database row.
	 */
	public void updateSubCount(Context context,int change){
		int defCount = DAOFactory.getUserDAO().getUser(getLoginId(context)).getUser_sub_count();
		defCount = defCount + change;
		VivaApplication.getUser(context).setSubCount(defCount);
		DAOFactory.getUserDAO().getUser(getLoginId(context)).setUser_sub_count(defCount);
		DAOFactory.getUserDAO().updateUserSub(defCount, getLoginId(context));
	}
	
	public static ArrayList<Subscription> searchSubscribeAction(Context context){
		return DAOFactory.getSubscriptionDAO().getAllCache(getLoginId(context));
	}
	
	
	/**
	 * Reads every cached subscription change for the current user, sends a city entry separately
	 * from the rest, and clears the cache only when the server accepted what was sent.
	 */
	public static void commitUserSubCache(Context context) {
		
		VivaLog.d("CommonUtils","Login: commitUserSubCache()");
		
		ArrayList<Subscription> allSubArray =  searchSubscribeAction(context);
		if(allSubArray.size() > 0){
			// 讲订阅机构分开插入
			
			// 1. 活动的城市
			ArrayList<Subscription> cityArray = new ArrayList<Subscription>();
			// Only the first city entry is moved; the break right after remove stops the for-each
			// before it touches the modified list again.
			for (Subscription s: allSubArray) {
				if(s.getIsVivaCity() == 1) {
					cityArray.add(s);
					// 先从数组里面删除城市
					allSubArray.remove(s);
					break ;
				}
			}
			
			// 检查
			boolean subCommitted = true;
			if(allSubArray.size() > 0){
				VivaLog.d("CommonUtils","Login: no city. submit data");
				// 上传数据
				HttpHelper helper = new HttpHelper();
				Result<Boolean> obj = helper.submitSub(allSubArray);
				subCommitted = obj.getData();
				// If the non-city entries were accepted and there is no city entry, the cache is
				// cleared and the method ends; otherwise control falls through to the city submit.
				if(obj.getData() && cityArray.size() <= 0){
					VivaLog.d("CommonUtils","Login:no city. clear database");
					DAOFactory.getSubscriptionDAO().deleteAllCache(getLoginId(context));
					return;
				}
			}
			
			// This also runs when the first submit failed; the cache is cleared only when the
			// non-city entries were also accepted by the server.
			if (cityArray.size()>0) {
				VivaLog.d("CommonUtils","Login: has city. submit data");
				HttpHelper helper = new HttpHelper();
				Result<Boolean> obj3 = helper.submitSub(cityArray, false);
				// subCommitted stays true when no non-city entries existed, so a successful city
				// submit alone is enough to clear the cache.
				if(obj3.getData() && subCommitted) {
					VivaLog.d("CommonUtils","Login: has city. clear database");
					DAOFactory.getSubscriptionDAO().deleteAllCache(getLoginId(context));
					return;
				}
			}
		}
	}
	
	/**
	 * An empty list returns false without any request; otherwise the result mirrors the server's
	 * boolean.
	 */
	public static boolean commitVivaCity(ArrayList<Subscription> cityArray, boolean isAutoAdd) {
		boolean isCommited = false;
		if (cityArray.size()>0) {
			HttpHelper helper = new HttpHelper();
			Result<Boolean> obj3 = helper.submitSub(cityArray, isAutoAdd);
			if(obj3.getData()) {
				isCommited = true;
			}
		}
		return isCommited;
	}
	
	/**
	 * Runs commitUserSubCache off the caller's thread through AppUtil, using the application
	 * context.
	 */
	public static void commitUserSubWithTask(){
		AppUtil.startUnImportTask(new Runnable() {
			@Override
			public void run() {
				Login.commitUserSubCache(VivaApplication.getAppContext());
			}
		});
	}
	
	
	
	private static Login getUserInfo(Login login){
		UserInfoModel userInfo = DAOFactory.getUserDAO().getUser(login.uid);
		login.setmUserInfo(userInfo);
		
		return login;
	}
	
	private static Login getSubscriptionFormDB(Login login,Context context){
		ArrayList<Subscription> scriptionlist = DAOFactory.getSubscriptionDAO().getMySubscription(getLoginId(context),login);
		login.setmSubScription(scriptionlist);
		return login;
	}
	
	/**
	 * Parses the cached login response stored under HttpHelper's cache id, reading its "data"
	 * object. "hotMag" yields one set and each "mtlist" item yields one set; every JSON object
	 * builds two independent sets, one per list. Parse errors leave the Login partly filled, and
	 * it is still returned.
	 */
	public static Login getObjectFromFile(Login login , Context context){
		
		String fileid = HttpHelper.getLoginCacheId();
	
		byte[] cache = FileUtil.instance().getXml(fileid);
		
		if (cache != null) {
			try {
				JSONObject json = new JSONObject(new String(cache, "UTF-8"));
				JSONObject jsonObjcet = json.getJSONObject("data");
				
				if(jsonObjcet.has("hotMag")) {
					JSONObject hotObject = jsonObjcet.getJSONObject("hotMag");
					if(hotObject!=null){
						ArrayList<SubscriptionSet> lSubscriptionData = new ArrayList<SubscriptionSet>();
						SubscriptionSet subscriptionSet = new SubscriptionSet(hotObject,login.getUid(),login, context, 1001);
						SubscriptionSet detailSet = new SubscriptionSet(hotObject,login.getUid(),login, context, 1001);
						lSubscriptionData.add(subscriptionSet);
						login.getDiscoverDetailSubscriptionSet().add(detailSet);
						Log.d("info", "~subscriptionData \t " + lSubscriptionData.size());
						login.setSubscriptionSet(lSubscriptionData);
					}
				}
				if(jsonObjcet.has("mtlist")) {
						JSONArray jsonArray = jsonObjcet.getJSONArray("mtlist");
						if(jsonArray!=null){
							ArrayList<SubscriptionSet> lSubscriptionData = new ArrayList<SubscriptionSet>();
							for(int i = 0 ; i < jsonArray.length() ;i++){
								JSONObject jsonObject2 = jsonArray.getJSONObject(i);
								SubscriptionSet subscriptionSet = new SubscriptionSet(jsonObject2,login.getUid(),login, context, 1000);
								SubscriptionSet detailSet = new SubscriptionSet(jsonObject2,login.getUid(),login, context, 1000);
								lSubscriptionData.add(subscriptionSet);
								login.getDiscoverDetailSubscriptionSet().add(detailSet);
							}
							login.setSubscriptionSet(lSubscriptionData);
							Log.d("info", "~subscriptionData \t " + lSubscriptionData.size());
						}
					}
				// 此处用于发现界面 顶部的banner
				if(jsonObjcet.has("banner")) {
					JSONObject banners = jsonObjcet.getJSONObject("banner");
					if (banners != null) {
						TopicBlock topic = new TopicBlock(banners, null);
						login.setMagBannerList(topic);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch(UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return login;
	}
	
	
	
	/**
	 * A null or empty array clears the children of the detail set whose id matches. A non-empty
	 * array builds children through newSubscription, so they share cached instances. Only the
	 * first matching set changes, and any exception is swallowed.
	 */
	public synchronized void setDiscoverDetailData(final JSONArray jsonArr ,final Context context,final int id){
		if(jsonArr==null){
			for(int i = 0 ; i < getDiscoverDetailSubscriptionSet().size() ; i++){
				SubscriptionSet item = getDiscoverDetailSubscriptionSet().get(i);
				if(item.getId() == id){
					item.setChildren(null);
					item.setChildCount(0);
					return;
				}
			}
			return;
		}
		try {
			if (jsonArr.length() > 0) {
				ArrayList<Subscription> results = new ArrayList<Subscription>();
				for (int i = 0; i < jsonArr.length(); i++) {
					results.add(newSubscription(jsonArr.getJSONObject(i) , uid , false,context));
				}
				for(int i = 0 ; i < getDiscoverDetailSubscriptionSet().size() ; i++){
					SubscriptionSet item = getDiscoverDetailSubscriptionSet().get(i);
					if(item.getId() == id){
						item.setChildren(results);
						item.setChildCount(results.size());
						return;
					}
				}
			} else {
				for(int i = 0 ; i < getDiscoverDetailSubscriptionSet().size() ; i++){
					SubscriptionSet item = getDiscoverDetailSubscriptionSet().get(i);
					if(item.getId() == id){
						item.setChildren(null);
						item.setChildCount(0);
						return;
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public synchronized void setNewDiscoverData(final JSONObject jsonObject ,final Context context){
		// Both lists are cleared only when the main list has entries; the detail list is not
		// cleared on its own.
		if(getSubscriptionSet() != null && getSubscriptionSet().size() > 0){
			getSubscriptionSet().clear();
			// discover detail cache
			getDiscoverDetailSubscriptionSet().clear();
		}
		
		if(getMagBannerList() != null && getMagBannerList().getCount() > 0) {
			getMagBannerList().setTopicItems(null);
		}
		// hotMag is appended before mtlist, so the hot set comes first. Each section has its own
		// try, so a failure in one still lets the later ones run.
		if(jsonObject.has("hotMag")) {
			try {
				JSONObject hotObject = jsonObject.getJSONObject("hotMag");
				Log.d("info", "setHotMagList--id \t " + uid);
				if(hotObject!=null){
					subscriptionData = getSubscriptionSet();
					SubscriptionSet subscriptionSet = new SubscriptionSet(hotObject,uid,this,context, 1001);
					SubscriptionSet detailSubscriptionSet = new SubscriptionSet(hotObject,uid,this,context, 1001);
					subscriptionData.add(subscriptionSet);
					getDiscoverDetailSubscriptionSet().add(detailSubscriptionSet);
					Log.d("info", "~subscriptionData \t " + subscriptionData.size());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(jsonObject.has("mtlist")) {
			try {
				JSONArray jsonArray = jsonObject.getJSONArray("mtlist");
				Log.d("info", "setMtlist--id \t " + uid);
				if(jsonArray!=null){
					subscriptionData = getSubscriptionSet();
					for(int i = 0 ; i < jsonArray.length() ;i++){
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						SubscriptionSet subscriptionSet = new SubscriptionSet(jsonObject2,uid,this,context, 1000);
						SubscriptionSet detailSubscriptionSet = new SubscriptionSet(jsonObject2,uid,this,context, 1000);
						subscriptionData.add(subscriptionSet);
						getDiscoverDetailSubscriptionSet().add(detailSubscriptionSet);
					}
					Log.d("info", "~subscriptionData \t " + subscriptionData.size());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// 此处用于发现界面 顶部的banner
		if(jsonObject.has("banner")) {
			try {
				JSONObject banners = jsonObject.getJSONObject("banner");
				if (banners != null) {
					// The banner is stored in the field and then set again through the setter;
					// both write bannerBlock.
					bannerBlock = new TopicBlock(banners, null);
					this.setMagBannerList(bannerBlock);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public TopicBlock getMagBannerList() {
		return bannerBlock;
	}

	public void setMagBannerList(TopicBlock bannerBlock) {
		this.bannerBlock = bannerBlock;
	}
	
	/**
	 * 获得当前最近一次登录的用户ID
	 */
	private final static String LASTID="lastId";
	/**
	 * Returns 0 when no id was ever saved. A null context falls back to the application context.
	 */
	public static int getLoginId(Context context){
		if(context==null)
		{
			context=VivaApplication.getAppContext();
		}
		return PreferenceManager.getDefaultSharedPreferences(context).
		getInt(LASTID, 0);
	}
	/**
	 * 判断是不是第一次启动版本
	 * @return
	 */
	public static boolean getIsFirstToVersionApp(Context context){
		// The key is "v" followed by the app version string, and the default is true, so a version
		// never marked counts as a first launch.
		StringBuffer keyString = new StringBuffer("v");
		keyString.append(VivaApplication.getInstance().getAppVerison());
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(keyString.toString(), true);
	}
	/**
	 * 设置不是第一次启动版本
	 */
	public static void setIsFirstToVersionApp(Context context) {
		StringBuffer keyString = new StringBuffer("v");
		keyString.append(VivaApplication.getInstance().getAppVerison());
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(keyString.toString(), false).commit();
	}

	/**
	 * 获得当前最近一次登录用户的身份
	 *@return
	 */
	public static int getUserType(Context context){
		if(context==null)
		{
			context=VivaApplication.getAppContext();
		}
		
		// The type comes from the stored row for the last saved id, not from a preference.
		return DAOFactory.getUserDAO().getUser(getLoginId(context)).getUser_type();
	}
	
	/**
	 * Type 1 leaves the auth model untouched; any other type has all six fields overwritten from
	 * the stored row for loginId.
	 */
	private static void setAuthModel(AuthorizeModel authModel,int loginId){
		if(authModel.getType() != 1){
			UserInfoModel user = DAOFactory.getUserDAO().getUser(loginId);
			authModel.setType(user.getUser_type());
			authModel.setShare_id(user.getShare_id());
			authModel.setName(user.getUser_name());
			authModel.setImage(user.getUser_image());
			authModel.setToken(user.getUser_assesstoken());
			authModel.setTime(user.getUser_expires_in());
		}
	}
	private static String ISFIRSTAPP = "isFirst";
	public static void setIsFirstToApp(Context context){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(ISFIRSTAPP, false).commit();
	}
	
	public static boolean getIsFirstToApp(Context context){
		if(context==null)
		{
			context=VivaApplication.getAppContext();
		}
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ISFIRSTAPP, true);
	}
	
	private static String ISGETDISCOVER = "isGetDiscover";
	/**
	 * commit() writes synchronously, so the value is on disk before the call returns.
	 */
	public static void setIsGetDiscoverFromHttp(Context context,boolean is){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(ISGETDISCOVER, is).commit();
	}
	
	public static boolean getIsGetDiscoverFromHttp(Context context){
		if(context==null)
		{
			context=VivaApplication.getAppContext();
		}
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(ISGETDISCOVER, true);
	}
	
	/**
	 * The flag and the in-memory list change at once, but the DAO writes are posted 100 ms later
	 * on a Handler bound to the calling thread, which must have a Looper. contains/indexOf rely on
	 * Subscription.equals. The method always returns 1.
	 */
	public synchronized int subscribe(final Subscription subscription, final Activity context, final FragmentManager fragmentManager)
	{
		subscription.setIssubscribed(true);
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				DAOFactory.getSubscriptionDAO().addSubscription(subscription, getLoginId(VivaApplication.getAppContext()));
				DAOFactory.getSubscriptionDAO().changeSubscription(subscription, getLoginId(VivaApplication.getAppContext()));
			}
		}, 100);
		
		if(mScriptions.contains(subscription))
		{
			int index = mScriptions.indexOf(subscription);
			mScriptions.set(index, subscription);
		}
		else
		{
			mScriptions.add(subscription);
		}
		
		return 1;
	}
	
	public synchronized int unSubscribe(final Subscription subscription, Context context)
	{
		
		// Interest and person types are written to the database immediately. An interest type
		// returns early when the stored count is 0 or less, leaving everything unchanged, and
		// removing a city entry sets the city flag to 1.
		if(subscription.getType() == SubscriptionType.TYPE_INTEREST || subscription.getType() == SubscriptionType.TYPE_PERSON){
			int userSubCount = DAOFactory.getSubscriptionDAO().getCurrentSubCount(getLoginId(context));
			if(subscription.getType()==SubscriptionType.TYPE_INTEREST && userSubCount<=0)
			{
				return 1;
			}
			
			mScriptions.remove(subscription);
			subscription.setIssubscribed(false);
			DAOFactory.getSubscriptionDAO().changeSubscription(subscription, getLoginId(context));
			DAOFactory.getSubscriptionDAO().deleteSubscription(subscription, getLoginId(context));
			
			if(subscription.getIsVivaCity()==1){
				CommonUtils.getCommonInstance().setCityFlag(1);
			}
		}
		else{
			// Other types are removed from the list by id match, and their DAO writes are deferred
			// 100 ms as in subscribe.
			for(int i =0; i < mScriptions.size(); i++)
			{
				if(mScriptions.get(i).getId() == subscription.getId())
				{
					mScriptions.remove(mScriptions.get(i));
				}
			}
			subscription.setIssubscribed(false);
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					DAOFactory.getSubscriptionDAO().changeSubscription(subscription, getLoginId(VivaApplication.getAppContext()));
					DAOFactory.getSubscriptionDAO().deleteSubscription(subscription, getLoginId(VivaApplication.getAppContext()));
				}
			}, 100);
			
		}
		return 1;
	}
	
	/**
	 * Removes the subscription from the application's current user list, not from this instance's
	 * list, then updates the DAO synchronously.
	 */
	public int unSubscribeGuidance(final Subscription subscription, Context context) {
		VivaApplication.getUser(context).getmSubScription().remove(subscription);
		subscription.setIssubscribed(false);
		DAOFactory.getSubscriptionDAO().changeSubscription(subscription, getLoginId(context));
		DAOFactory.getSubscriptionDAO().deleteSubscription(subscription, getLoginId(context));
		return 1;
	}
	
	/**
	 * Updates memory for each item first, then writes in batch. The result is true only if both
	 * DAO calls succeed, and && skips the delete when the change fails.
	 */
	public boolean unSubscribeList(ArrayList<Subscription> unSubs,Context context){
		for (Subscription subscription : unSubs) {
			unSubscribeItem(subscription,context);
		}
		return DAOFactory.getSubscriptionDAO().changeSubscription(unSubs,getLoginId(context)) && DAOFactory.getSubscriptionDAO().deleteSubscription(unSubs, getLoginId(context));
	}
	
	/**
	 * City entries are matched by id and only the first match is removed; other entries are
	 * removed through Subscription.equals.
	 */
	private void unSubscribeItem(Subscription subscription , Context context){
		if (subscription.getIsVivaCity() == 1) {
			ArrayList<Subscription> mArray = VivaApplication.getUser(context).getmSubScription();
			for (int ii = 0; ii < mArray.size(); ii++) {
				Subscription item = mArray.get(ii);
				if (subscription.getId() == item.getId()) {
					VivaApplication.getUser(context).getmSubScription().remove(ii);
					break;
				}
			}
		}
		else
			VivaApplication.getUser(context).getmSubScription().remove(subscription);
		subscription.setIssubscribed(false);
	}
	/**
	 * 点击收藏，调用的方法
	 */
	public boolean collect(final boolean isToCollect , Context context){
		return DAOFactory.getUserDAO().updateUserCollect(isToCollect, getLoginId(context));
	}
	
	public void cleanMySub(Context context){
		DAOFactory.getSubscriptionDAO().deleteAllSubByUser(getLoginId(context));
	}
	
	/**
	 * A null context falls back to the application context, unlike saveLoginId below.
	 */
	private void saveSessionId(String sid , Context context){
		if(context == null)
		{
			context = VivaApplication.getAppContext();
		}
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("lastSessionId", sid).commit();
	}
	/**
	 * The literal key equals the LASTID constant read by getLoginId.
	 */
	private void saveLoginId(int uid , Context context){
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("lastId", uid).commit();
	}
	
	public static String getSessionId(Context context){
		if(context == null)
		{
			context = VivaApplication.getAppContext();
		}
		// Returns "0" when no session id was ever saved.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("lastSessionId", "0");
	}

	public ArrayList<SubscriptionSet> getDiscoverDetailSubscriptionSet() {
		if(discoverDetailSubscriptionData==null){
			discoverDetailSubscriptionData = new ArrayList<SubscriptionSet>();
		}
		
		return discoverDetailSubscriptionData;
	}

	public void setDiscoverDetailSubscriptionSet(
			ArrayList<SubscriptionSet> discoverDetailSubscriptionData) {
		this.discoverDetailSubscriptionData = discoverDetailSubscriptionData;
	}

	public ArrayList<SubscriptionSet> getSubscriptionSet() {
		if(subscriptionData==null){
			subscriptionData = new ArrayList<SubscriptionSet>();
		}
		return subscriptionData;
	}

	public void setSubscriptionSet(ArrayList<SubscriptionSet> subscriptionSet) {
		this.subscriptionData = subscriptionSet;
	}

	public UserInfoModel getmUserInfo() {
		return mUserInfo;
	}

	public void setmUserInfo(UserInfoModel mUserInfo) {
		this.mUserInfo = mUserInfo;
	}

	public ArrayList<Subscription> getmSubScription() {
		return mScriptions;
	}

	public void setmSubScription(ArrayList<Subscription> mSubScription) {
		this.mScriptions = mSubScription;
	}

	public int getUid() {
		return uid;
	}

	public String getSid() {
		return sid;
	}

	public int getSubCount() {
		return subCount;
	}
	
	public void setSubCount(int count) {
		this.subCount = count;
	}

	public int getDefHotCount() {
		return defHotCount;
	}

	public UpdateInfoModel getUpdateInfoModel() {
		return updateInfoModel;
	}

	public void setUpdateInfoModel(UpdateInfoModel updateInfoModel) {
		this.updateInfoModel = updateInfoModel;
	}

	public ArrayList<BannerSetModel> getBannerSetModels() {
		return bannerSetModels;
	}

	public void setBannerSetModels(ArrayList<BannerSetModel> bannerSetModels) {
		this.bannerSetModels = bannerSetModels;
	}
	
	/**
	 * Registers the subscription only when its key is absent, so an instance already cached keeps
	 * priority over sub.
	 */
	public void putSubscription(Subscription sub) {
		if(sCache == null)
			sCache = new HashMap<String, Subscription>();
		String key = sub.getId() + "_" + sub.getType() + "_" + sub.getUser_id();
		if(!sCache.containsKey(key)){

			sCache.put(key, sub);
		}
	}
}
