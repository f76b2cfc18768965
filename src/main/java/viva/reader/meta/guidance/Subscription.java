/*
 * Holds one subscription entry for a user and keeps it in step with the subscription DAO. It can
 * be built from a server JSON object, from fixed values for built-in entries, from a caller-chosen
 * name and id, or from a TopicItem. Several constructors pass the finished object to
 * DAOFactory.getSubscriptionDAO().addSubscription, so creating one of them also stores it. The
 * desc field also carries the isVivaCity flag through getDbDesc and setDbDesc. Equality compares
 * identity fields only, not display or count fields.
 */
package viva.reader.meta.guidance;

import java.io.Serializable;

import org.json.JSONObject;

import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.topic.TopicItem;

public class Subscription implements Serializable{
	private static final long serialVersionUID = 135346564;
	private int id;
	private int type;
	private int uid;
	private int subcount;
	private int index;
	private boolean issubscribed;
	private boolean isupdated;
	private boolean ismark;
	private String name;
	private String logo;
	private String desc;
	private long createdat;
	private long oldTime;
	private long newTime;
	private long lastUpdate;
	private String logoDay;
	private String logoNight;
	private String logoBlank;
	private String cover;
	private String coverUrl;
	private int bannerSequence;
	private int topSequence;
	/**
	 * Most constructors set this to the same value as uid. The four-argument constructor sets only
	 * uid and leaves this at 0. equals compares this field, not uid.
	 */
	private int user_id;
	/**
	 * Flag where 1 is the only value tested. getDbDesc turns it into the marker string, and
	 * setDbDesc sets it back to 1 when it reads that marker.
	 */
	private int isVivaCity;
	private int specialType;
	private int specialIndex;
	
	public int getSpecialType() {
		return specialType;
	}

	public void setSpecialType(int specialType) {
		this.specialType = specialType;
	}

	public int getSpecialIndex() {
		return specialIndex;
	}

	public void setSpecialIndex(int specialIndex) {
		this.specialIndex = specialIndex;
	}

	/**
	 * Missing keys fall back to the org.json defaults: 0 for numbers, "" for strings and false for
	 * booleans. For example, a payload without "subCount" gives a subcount of 0.
	 */
	public Subscription(JSONObject jso, int uid, boolean isFromTagLib){
		isVivaCity = 0;
		try {
			user_id = uid;
			setId(jso.optInt("id"));
			setType(jso.optInt("type"));
			setUid(user_id);
			setIssubscribed(jso.optBoolean("isSubscribed"));
			setIsupdated(jso.optBoolean("isUpdated"));
			setIsmark(jso.optBoolean("isMark"));
			setName(jso.optString("name"));
			setSubcount(jso.optInt("subCount"));
			setCreatedat(jso.optLong("createdAt"));
			setLastUpdate(jso.optLong("lastUpdate"));
			setCover(jso.optString("cover"));
			setCoverUrl(jso.optString("coverUrl"));
			setLogo(jso.optString("logo"));
			setLogoDay(jso.optString("logoDay"));
			setLogoNight(jso.optString("logoNight"));
			setLogoBlank(jso.optString("logoBlank"));
			setDesc(jso.optString("desc"));
			setIndex(jso.optInt("index"));
			setBannerSequence(jso.optInt("bannerSequence"));
			setTopSequence(jso.optInt("topSequence"));
			// specialType and specialIndex change only when their keys are present. Otherwise they
			// keep their field value, which is 0 for a new object.
			if(jso.has("specialType")){
				setSpecialType(jso.optInt("specialType"));
			}
			if(jso.has("specialIndex")){
				setSpecialIndex(jso.optInt("specialIndex"));
			}
			if (jso.has("isVivaCity")) {
				setIsVivaCity(jso.optInt("isVivaCity"));
			}else{
				setIsVivaCity(0);
			}
			// Storing comes last so the DAO receives the fully filled object. It happens only when
			// the JSON marks the entry as subscribed and the caller says it came from the tag
			// library.
			if(issubscribed && isFromTagLib) {
				DAOFactory.getSubscriptionDAO().addSubscription(this,uid);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Built-in entry with the fixed id -2, type 1 and a fixed name. All fields are set before
	 * addSubscription so the stored copy is complete.
	 */
	public Subscription(int uid){
		user_id = uid;
		setId(-2);
		setType(1);
		setUid(user_id);
		setName("品刊");
		DAOFactory.getSubscriptionDAO().addSubscription(this,uid);
	}
	/**
	 * Same as above but with id -6 and a caller-supplied name.
	 */
	public Subscription(int uid,String name){
		user_id = uid;
		setId(-6);
		setType(1);
		setUid(user_id);
		setName(name);
		DAOFactory.getSubscriptionDAO().addSubscription(this,uid);
	}
	/**
	 * Caller-chosen id with type 10, the same value as SubscriptionType.TYPE_MEDIA. It is stored
	 * immediately.
	 */
	public Subscription(int uid,String name,int id){
		user_id = uid;
		setId(id);
		setType(10);
		setUid(user_id);
		setName(name);
		DAOFactory.getSubscriptionDAO().addSubscription(this,uid);
	}
	/**
	 * Unlike the three constructors above, this one does not store the object.
	 */
	public Subscription(int type, String name, int id,int uid){
		setType(type);
		setName(name);
		setId(id);
		setUid(uid);
	}
	
	public Subscription() {
	}
	//添加机构栏目
	public Subscription(TopicItem topic){
		this.id = topic.getId();
		this.type = SubscriptionType.TYPE_MEDIA;
		this.uid = VivaApplication.getUser(VivaApplication.getAppContext()).getUid();
		this.user_id = VivaApplication.getUser(VivaApplication.getAppContext()).getUid();
		this.subcount = topic.getSubCount();
		this.issubscribed = topic.isChecked();
		this.name = topic.getTitle();
		this.coverUrl = topic.getImg();
	}
	public int getId() {
		return id;
	}
	/**
	 * Two subscriptions are equal when id, type, name and user_id all match. For example, entries
	 * that differ only in subcount or logo compare equal.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Subscription && ((Subscription)o).getId() == id && ((Subscription)o).getType() == type && ((Subscription)o).getName().equals(name) && ((Subscription)o).getUser_id() == user_id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public int getSubcount() {
		return subcount;
	}
	public void setSubcount(int subcount) {
		this.subcount = subcount;
	}
	public String getCover() {
		return cover;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public String getCoverUrl() {
		return coverUrl;
	}
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public long getLastUpdate() {
		return lastUpdate;
	}
	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
	public String getLogoBlank() {
		return logoBlank;
	}
	public void setLogoBlank(String logoBlank) {
		this.logoBlank = logoBlank;
	}
	public long getCreatedat() {
		return createdat;
	}
	public void setCreatedat(long createdat) {
		this.createdat = createdat;
	}
	public boolean isIssubscribed() {
		return issubscribed;
	}
	public void setIssubscribed(boolean issubscribed) {
		this.issubscribed = issubscribed;
	}
	public boolean isIsupdated() {
		return isupdated;
	}
	public void setIsupdated(boolean isupdated) {
		this.isupdated = isupdated;
	}
	public boolean isIsmark() {
		return ismark;
	}
	public void setIsmark(boolean ismark) {
		this.ismark = ismark;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
	/**
	 * Value written to storage in place of desc. With isVivaCity 1 it returns "ChangDuChengShi"
	 * whatever desc holds; with any other value it returns desc.
	 */
	public String getDbDesc(){
		return isVivaCity==1 ? "ChangDuChengShi":desc;
	}
	
	/**
	 * Reading the marker sets isVivaCity to 1. Any other value leaves the flag unchanged, never
	 * resetting it to 0. The raw string is always kept in desc.
	 */
	public void setDbDesc(String dbDesc){
		if(dbDesc != null && "ChangDuChengShi".equals(dbDesc)) {
			setIsVivaCity(1);
		}
		this.desc = dbDesc;
	}

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	/**
	 * oldTime and newTime are not set by any constructor, so they stay 0 until a setter is called.
	 */
	public long getOldTime() {
		return oldTime;
	}
	public void setOldTime(long oldTime) {
		this.oldTime = oldTime;
	}
	public long getNewTime() {
		return newTime;
	}
	public void setNewTime(long newTime) {
		this.newTime = newTime;
	}
	public String getLogoNight() {
		return logoNight;
	}
	public void setLogoNight(String logoNight) {
		this.logoNight = logoNight;
	}
	public String getLogoDay() {
		return logoDay;
	}
	public void setLogoDay(String logoDay) {
		this.logoDay = logoDay;
	}

	public int getBannerSequence() {
		return bannerSequence;
	}
	public void setBannerSequence(int bannerSequence) {
		this.bannerSequence = bannerSequence;
	}
	public int getTopSequence() {
		return topSequence;
	}
	public void setTopSequence(int topSequence) {
		this.topSequence = topSequence;
	}
	
	public int getIsVivaCity() {
		return isVivaCity;
	}
	public void setIsVivaCity(int isVivaCity) {
		this.isVivaCity = isVivaCity;
	}
	/**
	 * Package-private position that no constructor fills. It is part of the serialized state and
	 * appears in toString.
	 */
	int mCitiesPos;
	public void setCitiesPos(int citiesPos){
		mCitiesPos = citiesPos;
	}
	
	public int getCitiesPos(){
		return mCitiesPos;
	}
	
	@Override
	public String toString() {
		return "Subscription [id=" + id + ", type=" + type + ", uid=" + uid
				+ ", subcount=" + subcount + ", index=" + index
				+ ", issubscribed=" + issubscribed + ", isupdated="
				+ isupdated + ", ismark=" + ismark + ", name=" + name
				+ ", logo=" + logo + ", desc=" + desc + ", createdat="
				+ createdat + ", oldTime=" + oldTime + ", newTime=" + newTime
				+ ", lastUpdate=" + lastUpdate + ", logoDay=" + logoDay
				+ ", logoNight=" + logoNight + ", logoBlank=" + logoBlank
				+ ", cover=" + cover + ", coverUrl=" + coverUrl
				+ ", bannerSequence=" + bannerSequence + ", topSequence="
				+ topSequence + ", user_id=" + user_id + ", isVivaCity="
				+ isVivaCity + ", specialType=" + specialType
				+ ", specialIndex=" + specialIndex + ", mCitiesPos="
				+ mCitiesPos + "]";
	}
	
}
