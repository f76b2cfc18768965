/*
 * Holds one feed entry parsed from JSON, together with view state that the list sets later. The
 * three-argument constructor reads every item key and stamps the item with the template and block
 * id its caller passes. The one-argument form takes the template from the item itself, and the
 * six-argument form adds the block name, more link and block count on top. The collect, read,
 * show-collect and new-message flags and the attached ad or banner data come only through setters.
 * Missing JSON keys leave empty strings, zero or false rather than null.
 */
package viva.reader.meta.topic;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One item of a feed block (article, gallery, magazine, special...). Same keys as
 * HotArticleItemModel; the block passes its template and id in.
 */
public class TopicItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int action;
	private String bigimg;
	private String blockid;
	private String desc;
	private String ext;
	private String fileurl;
	private int hot;
	private int id;
	private String img;
	private int imgheight;
	private int imgwidth;
	private String mimg;
	private int piccount;
	private String source;
	private int status;
	private int stypeid;
	private String stypename;
	private int subCount;
	private String subtitle;
	private int template;
	private long time;
	private String title;
	private String url;
	private boolean artificial;
	private boolean checked;
	/**
	 * These four flags are never read from JSON; they start false and change only through their
	 * setters.
	 */
	private boolean collect;
	private boolean isread;
	private boolean showCollect;
	private boolean showNewMessage;
	private String blockName;
	private String more;
	private int blockCount;
	private int count;
	private String image02;
	private String image03;
	/**
	 * Ad and banner data are never parsed here; they stay null until setAdData or setBannerData is
	 * called.
	 */
	private ChannelAdData adData;
	private ChannelBannerData bannerData;

	public TopicItem() {
	}

	/**
	 * An item given on its own (an ad's target); the template is read from the JSON.
	 */
	public TopicItem(JSONObject json) {
		// The block id is null here, so getBlockid returns null for a standalone item, and the
		// block name, more link and block count stay unset.
		this(json, json.optInt("template"), null);
	}

	/**
	 * Most fields go through their setters, but subCount, fileurl, artificial, checked, count and
	 * the two extra images are assigned directly because they have no setters.
	 */
	public TopicItem(JSONObject json, int template, String blockId) {
		setId(json.optInt("id"));
		setStypeid(json.optInt("stypeid"));
		setStypename(json.optString("stypename"));
		setAction(json.optInt("action"));
		setTitle(json.optString("title"));
		setSubtitle(json.optString("subtitle"));
		setImg(json.optString("img"));
		setMimg(json.optString("mimg"));
		setBigimg(json.optString("bigimg"));
		setUrl(json.optString("url"));
		setExt(json.optString("ext"));
		setDesc(json.optString("desc"));
		setHot(json.optInt("hot"));
		setTime(json.optLong("time"));
		setSource(json.optString("source"));
		setPiccount(json.optInt("piccount"));
		// The JSON keys are camel-case (imgWidth, imgHeight) while the fields are lower-case; if
		// either side is renamed, the size silently reads as 0.
		setImgwidth(json.optInt("imgWidth"));
		setImgheight(json.optInt("imgHeight"));
		setStatus(json.optInt("status"));
		this.subCount = json.optInt("subCount");
		this.fileurl = json.optString("fileurl");
		this.artificial = json.optBoolean("artificial");
		this.checked = json.optBoolean("checked");
		this.count = json.optInt("count");
		this.image02 = json.optString("image02");
		this.image03 = json.optString("image03");
		// a 131 block hands -999 on: its items carry their own template (132, 133, 134)
		setTemplate(template == -999 ? json.optInt("template") : template);
		// May be null, as it is when the one-argument constructor is used.
		setBlockid(blockId);
	}

	/**
	 * Delegates all JSON parsing, then records block-level values supplied by the caller, which
	 * the JSON of the item itself never sets.
	 */
	public TopicItem(JSONObject json, int template, String blockName, String more, String blockId, int blockCount) {
		this(json, template, blockId);
		this.blockName = blockName;
		this.more = more;
		this.blockCount = blockCount;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public String getBigimg() {
		return bigimg;
	}

	public void setBigimg(String bigimg) {
		this.bigimg = bigimg;
	}

	public String getBlockid() {
		return blockid;
	}

	public void setBlockid(String blockid) {
		this.blockid = blockid;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getFileurl() {
		return fileurl;
	}

	public int getHot() {
		return hot;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getImgheight() {
		return imgheight;
	}

	public void setImgheight(int imgheight) {
		this.imgheight = imgheight;
	}

	public int getImgwidth() {
		return imgwidth;
	}

	public void setImgwidth(int imgwidth) {
		this.imgwidth = imgwidth;
	}

	public String getMimg() {
		return mimg;
	}

	public void setMimg(String mimg) {
		this.mimg = mimg;
	}

	public int getPiccount() {
		return piccount;
	}

	public void setPiccount(int piccount) {
		this.piccount = piccount;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStypeid() {
		return stypeid;
	}

	public void setStypeid(int stypeid) {
		this.stypeid = stypeid;
	}

	public String getStypename() {
		return stypename;
	}

	public void setStypename(String stypename) {
		this.stypename = stypename;
	}

	public int getSubCount() {
		return subCount;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public int getTemplate() {
		return template;
	}

	public void setTemplate(int template) {
		this.template = template;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isArtificial() {
		return artificial;
	}

	public boolean isChecked() {
		return checked;
	}

	public boolean isCollect() {
		return collect;
	}

	public void setCollect(boolean collect) {
		this.collect = collect;
	}

	public void setIsread(boolean isread) {
		this.isread = isread;
	}

	public void setShowCollect(boolean showCollect) {
		this.showCollect = showCollect;
	}

	public void setShowNewMessage(boolean showNewMessage) {
		this.showNewMessage = showNewMessage;
	}

	public boolean isIsread() {
		return isread;
	}

	public boolean isShowCollect() {
		return showCollect;
	}

	public boolean isShowNewMessage() {
		return showNewMessage;
	}

	public String getBlockName() {
		return blockName;
	}

	public String getMore() {
		return more;
	}

	public int getBlockCount() {
		return blockCount;
	}
	/**
	 * The count comes from the item's own count key and is separate from blockCount, which only
	 * the six-argument constructor sets.
	 */
	public int getCount() {
		return count;
	}

	public String getImage02() {
		return image02;
	}

	public String getImage03() {
		return image03;
	}

	/**
	 * A feed advert put in the list in place of an item (ChannelAdData: position and ad).
	 */
	public ChannelAdData getAdData() {
		return adData;
	}

	public void setAdData(ChannelAdData adData) {
		this.adData = adData;
	}

	public ChannelBannerData getBannerData() {
		return bannerData;
	}

	public void setBannerData(ChannelBannerData bannerData) {
		this.bannerData = bannerData;
	}
}
