/*
 * Holds one magazine's fields. They are filled through setters or in one pass from a JSON object.
 * Keys are read with opt* lookups, so a missing key gives an empty string or zero instead of an
 * error. The four link fields (url, img, mimg, bimg) pass through StringUtil.getAbsoluteUrl before
 * they are stored. toString joins every field for logging.
 */
package viva.reader.meta.brand;

import java.io.Serializable;

import org.json.JSONObject;

import viva.reader.meta.AdModel;
import viva.reader.util.StringUtil;

/**
 * 杂志的基本信息的model
 */
public class MagazineItem implements Serializable{
	/**
	 * Fixed serialization version; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 3551397591234733192L;
	private int brandid;
	private int nodeid;
	private int pv;
	private int realsize;
	private int type;
	private int vmagtype;
	private String catpion;
	private String brandname;
	private String brandperiod;
	private String nodename;
	private String img;
	private String mimg;
	private String bimg;
	private String desc;
	private String size;
	private String downtype;
	private String url;
	private String id;
	private long time;
	/**
	 * The JSON constructor never fills this, so it stays null unless setAdModel is called. It is
	 * part of the serialized state, so any non-null value must itself be serializable or writing
	 * the item fails.
	 */
	private AdModel mAdModel;
	
	
	
	public AdModel getAdModel() {
		return mAdModel;
	}
	public void setAdModel(AdModel adModel) {
		this.mAdModel = adModel;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public int getBrandid() {
		return brandid;
	}
	public void setBrandid(int brandid) {
		this.brandid = brandid;
	}
	public int getNodeid() {
		return nodeid;
	}
	public void setNodeid(int nodeid) {
		this.nodeid = nodeid;
	}
	public int getPv() {
		return pv;
	}
	public void setPv(int pv) {
		this.pv = pv;
	}
	public int getRealsize() {
		return realsize;
	}
	public void setRealsize(int realsize) {
		this.realsize = realsize;
	}
	public String getCatpion() {
		return catpion;
	}
	public void setCatpion(String catpion) {
		this.catpion = catpion;
	}
	public String getBrandname() {
		return brandname;
	}
	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}
	public String getBrandperiod() {
		return brandperiod;
	}
	public void setBrandperiod(String brandperiod) {
		this.brandperiod = brandperiod;
	}
	public String getNodename() {
		return nodename;
	}
	public void setNodename(String nodename) {
		this.nodename = nodename;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}

	public String getMimg() {
		return mimg;
	}
	public void setMimg(String mimg) {
		this.mimg = mimg;
	}
	public String getBimg() {
		return bimg;
	}
	public void setBimg(String bimg) {
		this.bimg = bimg;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getDowntype() {
		return downtype;
	}
	public void setDowntype(String downtype) {
		this.downtype = downtype;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getVmagtype() {
		return vmagtype;
	}
	public void setVmagtype(int vmagtype) {
		this.vmagtype = vmagtype;
	}

	/**
	 * Leaves every string null and every number zero, unlike the JSON constructor, which turns
	 * missing string keys into empty strings.
	 */
	public MagazineItem(){}
	/**
	 * Every lookup is optString, optInt or optLong, so an absent or mistyped key yields "" or 0
	 * and this never throws on incomplete objects. A null jo still fails at the first lookup.
	 */
	public MagazineItem(JSONObject jo){
		setId(jo.optString("id"));
		// The key "caption" feeds the catpion field and its getter.
		setCatpion(jo.optString("caption"));
		setBrandid(jo.optInt("brandId"));
		setBrandname(jo.optString("brandName"));
		setBrandperiod(jo.optString("brandPeriod"));
		setNodeid(jo.optInt("nodeId"));
		setNodename(jo.optString("nodeName"));
		setPv(jo.optInt("pv"));
		// Read as a long, so values above 2147483647 keep all their digits.
		setTime(jo.optLong("time"));
		setDesc(jo.optString("desc"));
		setRealsize(jo.optInt("realSize"));
		setSize(jo.optString("size"));
		setDowntype(jo.optString("downType"));
		setType(jo.optInt("type"));
		// When a key is absent, the helper receives an empty string, not null.
		setUrl(StringUtil.getAbsoluteUrl(jo.optString("url")));
		setImg(StringUtil.getAbsoluteUrl(jo.optString("img")));
		setMimg(StringUtil.getAbsoluteUrl(jo.optString("mimg")));
		setBimg(StringUtil.getAbsoluteUrl(jo.optString("bimg")));
		setVmagtype(jo.optInt("vmagtype"));
	}
	@Override
	public String toString() {
		// The nested ad model is printed through its own toString, or as "null" when unset.
		return "MagazineItem [brandid=" + brandid + ", nodeid=" + nodeid
				+ ", pv=" + pv + ", realsize=" + realsize + ", type=" + type
				+ ", vmagtype=" + vmagtype + ", catpion=" + catpion
				+ ", brandname=" + brandname + ", brandperiod=" + brandperiod
				+ ", nodename=" + nodename + ", img=" + img + ", mimg=" + mimg
				+ ", bimg=" + bimg + ", desc=" + desc + ", size=" + size
				+ ", downtype=" + downtype + ", url=" + url + ", id=" + id
				+ ", time=" + time + ", mAdModel=" + mAdModel + "]";
	}
	
}
