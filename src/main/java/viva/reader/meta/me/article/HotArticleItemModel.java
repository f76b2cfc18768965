/*
 * Holds one article entry parsed from a JSONObject, with a template number supplied by the caller
 * instead of read from the JSON. The only constructor copies each key through its setter using the
 * lenient opt accessors, so the object is always fully built even from sparse JSON. Afterwards
 * every field is plain get and set with no checks.
 */
package viva.reader.meta.me.article;

import org.json.JSONObject;

public class HotArticleItemModel {
	
	/**
	 * Left at 0 when the id key is absent, the same default every int and long field gets from the
	 * opt reads in the constructor.
	 */
	private int id;
	private int stypeid;
	private String stypename;
	private int action;
	private String title;
	private String subtitle;
	private String img;
	private String mimg;
	private String bigimg;
	private String url;
	private String ext;
	private String desc;
	private String source;
	private int hot;
	private int piccount; //图片数量
	private int imgwidth;
	private int imgheight;
	
	private String caption; //图片说明
	private int brandid; //品牌ID
	private String brandname; //品牌名称
	private String brandperiod; //当前期
	private int nodeId; //节点Id
	private String nodeName; //栏目名
	private int pv;
	private String size;
	private String downtype;// 下载类型
	/**
	 * Read with optLong, so it can hold values past the int range; size below is a separate string
	 * value read from its own key.
	 */
	private long realsize;
	private long time;
	private int template;
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getStypeid() {
		return stypeid;
	}

	public void setStypeid(int stypeid) {
		this.stypeid = stypeid;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public int getHot() {
		return hot;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}

	public int getPiccount() {
		return piccount;
	}

	public void setPiccount(int piccount) {
		this.piccount = piccount;
	}

	public int getBrandid() {
		return brandid;
	}

	public void setBrandid(int brandid) {
		this.brandid = brandid;
	}

	public int getPv() {
		return pv;
	}

	public void setPv(int pv) {
		this.pv = pv;
	}

	public int getNodeId() {
		return nodeId;
	}

	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}

	public String getStypename() {
		return stypename;
	}

	public void setStypename(String stypename) {
		this.stypename = stypename;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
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

	public String getBigimg() {
		return bigimg;
	}

	public void setBigimg(String bigimg) {
		this.bigimg = bigimg;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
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

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public long getRealsize() {
		return realsize;
	}

	public void setRealsize(long realsize) {
		this.realsize = realsize;
	}

	public int getTemplate() {
		return template;
	}

	public void setTemplate(int template) {
		this.template = template;
	}
	
	public int getImgwidth() {
		return imgwidth;
	}

	public void setImgwidth(int imgwidth) {
		this.imgwidth = imgwidth;
	}

	public int getImgheight() {
		return imgheight;
	}

	public void setImgheight(int imgheight) {
		this.imgheight = imgheight;
	}

	/**
	 * optInt and optLong return 0 and optString returns an empty string when a key is missing, so
	 * no key is required and nothing is thrown for absent data. A numeric string such as "12"
	 * still parses for optInt, while an unconvertible value falls back to the default. A null json
	 * throws NullPointerException on the first call.
	 */
	public HotArticleItemModel(JSONObject json, int template)
	{
		setId(json.optInt("id")); //内容id 
		setStypeid(json.optInt("stypeid"));
		setStypename(json.optString("stypename"));
		setAction(json.optInt("action"));
		setTitle(json.optString("title"));  // 标题
		setSubtitle(json.optString("subtitle"));
		setImg(json.optString("img"));  // 图标小
		setMimg(json.optString("mimg"));// 图标中
		setBigimg(json.optString("bigimg")); // 图标大
		setUrl(json.optString("url"));
		setExt(json.optString("ext"));
		setDesc(json.optString("desc"));
		setHot(json.optInt("hot"));
		setTime(json.optLong("time")); //时间
		setSource(json.optString("source")); //来源
		setPiccount(json.optInt("piccount")); //图片数量
		// JSON keys from here on are camelCase (imgWidth, brandId, realSize, downType) while the
		// fields are lower case; renaming either side silently yields defaults rather than an
		// error.
		setImgwidth(json.optInt("imgWidth")); // 指定宽度
		setImgheight(json.optInt("imgHeight")); // 指定高度
		setCaption(json.optString("caption")); //图片说明  
		setBrandid(json.optInt("brandId"));
		setBrandname(json.optString("brandName"));
		setBrandperiod(json.optString("brandPeriod")); //当前期
		
		setNodeId(json.optInt("nodeId"));
		setNodeName(json.optString("nodeName"));
		setPv(json.optInt("pv"));
		
		setRealsize(json.optLong("realSize"));
		setSize(json.optString("size"));
		setDowntype(json.optString("downType"));
		// template is never read from the JSON; it is whatever the caller passes, so passing 2
		// makes getTemplate() return 2 whatever the content holds.
		setTemplate(template);
	}
}
