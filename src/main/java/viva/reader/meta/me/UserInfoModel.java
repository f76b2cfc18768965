/*
 * Holds one user's account profile and reading statistics as a Serializable bean. The no-argument
 * constructor leaves hasParams false, while both JSONObject constructors set it true and fill
 * counters and strings from required JSON keys. The five-argument constructor also takes the
 * session id, subscription count and default hot count from its caller and copies login details
 * from an AuthorizeModel. It then saves itself through DAOFactory's user DAO, so building one has
 * a database side effect. Other fields are set through plain setters, apart from setUser_name,
 * which filters its input.
 */
package viva.reader.meta.me;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;

public class UserInfoModel implements Serializable {

	/**
	 * Fixed stream version id; changing it makes instances serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 135375684L;
	int id;
	String sid;
	int haCount;
	int smCount;
	String popularize;
	String lvl;
	int currency;
	int todayHotCount;
	int totalHotCount;
	int readConDays;
	int readTotalDays;

	String user_name;
	String user_image;
	/**
	 * Starts at -1 and keeps that value until the five-argument constructor or setUser_type
	 * assigns one; the other two constructors leave it at -1.
	 */
	int user_type = -1;
	String user_assesstoken;
	long user_expires_in;
	int todayReadCount;
	int totalReadCount;
	int isSync;
	String share_id;
	int user_sub_count;
	int user_collect_count;
	int defHotCount;
	boolean isUpdate;
	/**
	 * Defaults to true in every instance, since no constructor assigns it; only setHasGiftPacks
	 * changes it.
	 */
	boolean hasGiftPacks = true;
	
	String refreshToken;

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public boolean isHasGiftPacks() {
		return hasGiftPacks;
	}

	public void setHasGiftPacks(boolean hasGiftPacks) {
		this.hasGiftPacks = hasGiftPacks;
	}

	String nickName;
	String loginToken;

	public String getLoginToken() {
		return loginToken;
	}

	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public boolean isUpdate() {
		return isUpdate;
	}

	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	/**
	 * True only for instances built from a JSONObject; the no-argument constructor clears it
	 * explicitly.
	 */
	boolean hasParams;

	public UserInfoModel() {
		setHasParams(false);
	}

	public boolean isHasParams() {
		return hasParams;
	}

	public void setHasParams(boolean hasParams) {
		this.hasParams = hasParams;
	}

	/**
	 * Each getInt and getString throws JSONException when its key is missing or cannot be
	 * converted, so one absent key aborts the whole build. Reads twelve keys including sid, but
	 * not totalReadCount, and neither sets login fields nor saves anything.
	 */
	public UserInfoModel(JSONObject obj) throws JSONException {
		setHasParams(true);
		this.id = obj.getInt("id");
		this.haCount = obj.getInt("haCount");
		this.smCount = obj.getInt("smCount");
		this.currency = obj.getInt("currency");

		this.todayHotCount = obj.getInt("todayHotCount");
		this.totalHotCount = obj.getInt("totalHotCount");
		this.readConDays = obj.getInt("readConDays");
		this.readTotalDays = obj.getInt("readTotalDays");
		this.popularize = obj.getString("popularize");
		this.lvl = obj.getString("lvl");
		this.sid = obj.getString("sid");
		this.todayReadCount = obj.getInt("todayReadCount");
	}

	/**
	 * Takes sid and defHotCount from the arguments rather than the JSON, and also requires
	 * totalReadCount. am must be non-null, because am.getType() is called unconditionally. Parsing
	 * errors throw before the save at the end, so a failed build writes nothing.
	 */
	public UserInfoModel(JSONObject obj, String sid, AuthorizeModel am,
			int subCount, int defHotCount) throws JSONException {
		setHasParams(true);
		this.id = obj.getInt("id");
		this.haCount = obj.getInt("haCount");
		this.smCount = obj.getInt("smCount");
		this.currency = obj.getInt("currency");

		this.todayHotCount = obj.getInt("todayHotCount");
		this.totalHotCount = obj.getInt("totalHotCount");
		this.readConDays = obj.getInt("readConDays");
		this.readTotalDays = obj.getInt("readTotalDays");
		this.popularize = obj.getString("popularize");
		this.lvl = obj.getString("lvl");

		this.sid = sid;
		this.defHotCount = defHotCount;

		this.user_sub_count = subCount;
		this.todayReadCount = obj.getInt("todayReadCount");
		this.totalReadCount = obj.getInt("totalReadCount");
		user_type = am.getType();
		// For type 1 the name becomes AppConfig.userDefaultName followed by the login id; if
		// share_id is also present, that name is replaced below by am.getName().
		if(user_type ==1){
            user_name = AppConfig.userDefaultName+Login.getLoginId(VivaApplication.getAppContext());
        }
		// Token, expiry, name and image are copied only when share_id is non-null; otherwise they
		// keep their defaults. These assignments bypass setUser_name, so any whitespace in
		// am.getName() is kept.
		if(am.getShare_id()!=null){
		this.share_id = am.getShare_id();
		user_type = am.getType();
		user_assesstoken = am.getToken();
		user_expires_in = am.getTime();
		user_name = am.getName();
		user_image = am.getImage();
		}
		

		// Runs last so the stored record sees every field assigned above; addOrUpdateUser receives
		// this object itself.
		DAOFactory.getUserDAO().addOrUpdateUser(this);
	}

	public int getId() {
		return id;
	}

	public String getSid() {
		return sid;
	}

	public int getHaCount() {
		return haCount;
	}

	public int getSmCount() {
		return smCount;
	}

	public String getPopularize() {
		return popularize;
	}

	public String getLvl() {
		return lvl;
	}

	public int getCurrency() {
		return currency;
	}

	public int getTodayHotCount() {
		return todayHotCount;
	}

	public int getTotalHotCount() {
		return totalHotCount;
	}

	public int getReadConDays() {
		return readConDays;
	}

	public int getReadTotalDays() {
		return readTotalDays;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_image() {
		return user_image;
	}

	public int getUser_type() {
		return user_type;
	}

	public String getUser_assesstoken() {
		return user_assesstoken;
	}

	public long getUser_expires_in() {
		return user_expires_in;
	}

	public int getTodayReadCount() {
		return todayReadCount;
	}

	public int getTotalReadCount() {
		return totalReadCount;
	}

	public int getIsSync() {
		return isSync;
	}

	public String getShare_id() {
		return share_id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setHaCount(int haCount) {
		this.haCount = haCount;
	}

	public void setSmCount(int smCount) {
		this.smCount = smCount;
	}

	public void setPopularize(String popularize) {
		this.popularize = popularize;
	}

	public void setLvl(String lvl) {
		this.lvl = lvl;
	}

	public void setCurrency(int currency) {
		this.currency = currency;
	}

	public void setTodayHotCount(int todayHotCount) {
		this.todayHotCount = todayHotCount;
	}

	public void setTotalHotCount(int totalHotCount) {
		this.totalHotCount = totalHotCount;
	}

	public void setReadConDays(int readConDays) {
		this.readConDays = readConDays;
	}

	public void setReadTotalDays(int readTotalDays) {
		this.readTotalDays = readTotalDays;
	}

	/**
	 * Null or empty input is ignored and the previous name kept; otherwise every whitespace
	 * character is removed by the \s regex, so "a b c" is stored as "abc".
	 */
	public void setUser_name(String user_name) {
		if(!TextUtils.isEmpty(user_name)){
		this.user_name = user_name.replaceAll("\\s","");
		}
	}

	public void setUser_image(String user_image) {
		this.user_image = user_image;
	}

	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}

	public void setUser_assesstoken(String user_assesstoken) {
		this.user_assesstoken = user_assesstoken;
	}

	public void setUser_expires_in(long user_expires_in) {
		this.user_expires_in = user_expires_in;
	}

	public void setTodayReadCount(int todayReadCount) {
		this.todayReadCount = todayReadCount;
	}

	public void setTotalReadCount(int totalReadCount) {
		this.totalReadCount = totalReadCount;
	}

	public void setIsSync(int isSync) {
		this.isSync = isSync;
	}

	public void setShare_id(String share_id) {
		this.share_id = share_id;
	}

	public int getUser_sub_count() {
		return user_sub_count;
	}

	public void setUser_sub_count(int user_sub_count) {
		this.user_sub_count = user_sub_count;
	}

	public int getUser_collect_count() {
		return user_collect_count;
	}

	public void setUser_collect_count(int user_collect_count) {
		this.user_collect_count = user_collect_count;
	}

	public int getDefHotCount() {
		return defHotCount;
	}

	public void setDefHotCount(int defHotCount) {
		this.defHotCount = defHotCount;
	}

	@Override
	public String toString() {
		// Concatenates every instance field, including hasParams and the token fields, into one
		// bracketed string.
		return "UserInfoModel [id=" + id + ", sid=" + sid + ", haCount="
				+ haCount + ", smCount=" + smCount + ", popularize="
				+ popularize + ", lvl=" + lvl + ", currency=" + currency
				+ ", todayHotCount=" + todayHotCount + ", totalHotCount="
				+ totalHotCount + ", readConDays=" + readConDays
				+ ", readTotalDays=" + readTotalDays + ", user_name="
				+ user_name + ", user_image=" + user_image + ", user_type="
				+ user_type + ", user_assesstoken=" + user_assesstoken
				+ ", user_expires_in=" + user_expires_in + ", todayReadCount="
				+ todayReadCount + ", totalReadCount=" + totalReadCount
				+ ", isSync=" + isSync + ", share_id=" + share_id
				+ ", user_sub_count=" + user_sub_count
				+ ", user_collect_count=" + user_collect_count
				+ ", defHotCount=" + defHotCount + ", isUpdate=" + isUpdate
				+ ", hasGiftPacks=" + hasGiftPacks + ", nickName=" + nickName
				+ ", loginToken=" + loginToken + ", refreshToken="
				+ refreshToken + ", hasParams=" + hasParams + "]";
	}
	
}
