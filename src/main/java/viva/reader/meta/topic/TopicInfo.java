/*
 * Holds one topic page parsed from a JSON object: an id, name, count, type, status and three
 * timestamps, plus a banner block and lists of TopicBlock entries for the feed, header,
 * recommendation and function sections. The three-argument constructor does the parsing. It reads
 * each key only when present and passes the same ChangeTemplate to every TopicBlock it builds. The
 * two-argument constructor instead wraps the whole object as one self-media block, and getters and
 * setters expose the values afterwards.
 */
package viva.reader.meta.topic;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicInfo  implements Serializable{

	private static final long serialVersionUID = 100025757L;
	private int id;
	private int count;
	private String name;
	private long timestamp;
	private long oldesttimestamp;
	private long newsttimestamp;
	private int status;
	/**
	 * Null until parsing meets a feedlist key; then holds one TopicBlock per array element, in
	 * array order.
	 */
	private ArrayList<TopicBlock> topicBlockList;
	private TopicBlock bannerBlock;
	private int type;
	private String typename;
	private ArrayList<TopicBlock> headerList;
	/**
	 * Filled from a recommendlist object or, by the two-argument constructor, from the whole
	 * input; either way it holds one block, and otherwise stays null.
	 */
	private ArrayList<TopicBlock> selfMediaData;
	private ArrayList<TopicBlock> comicData;

	public TopicInfo() {
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public long getOldesttimestamp() {
		return oldesttimestamp;
	}

	public void setOldesttimestamp(long oldesttimestamp) {
		this.oldesttimestamp = oldesttimestamp;
	}

	public long getNewsttimestamp() {
		return newsttimestamp;
	}

	public void setNewsttimestamp(long newsttimestamp) {
		this.newsttimestamp = newsttimestamp;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String subname) {
		this.typename = subname;
	}
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<TopicBlock> getTopicBlockList() {
		return topicBlockList;
	}

	public void setTopicBlockList(ArrayList<TopicBlock> topicBlockList) {
		this.topicBlockList = topicBlockList;
	}

	public TopicBlock getBannerBlock() {
		return bannerBlock;
	}

	public void setBannerBlock(TopicBlock bannerBlock) {
		this.bannerBlock = bannerBlock;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public ArrayList<TopicBlock> getHeaderList() {
		return headerList;
	}

	public void setHeaderList(ArrayList<TopicBlock> headerList) {
		this.headerList = headerList;
	}
	
	public ArrayList<TopicBlock> getSelfMediaList(){
		return selfMediaData;
	}
	
	public ArrayList<TopicBlock> getComicData() {
		return comicData;
	}

	/**
	 * A field whose key is missing keeps its default of 0 or null, except id, which optInt sets to
	 * 0 when absent. A JSONException, such as a non-integer status or a non-object array element,
	 * is caught and printed. Fields parsed before it stay set and later keys go unread, so a list
	 * may hold only the elements added before the failure.
	 */
	public TopicInfo(JSONObject obj,TopicBlock.ChangeTemplate mChangeTemplate,boolean isSelfData) {
		JSONObject jsonObject = null;
		try {
			if (obj != null) {
				setId(obj.optInt("id"));
				if(obj.has("name")){
					setName(obj.optString("name"));
				}	
				if(obj.has("count")){
					setCount(obj.optInt("count"));
				}
				if(obj.has("type")){
					setType(obj.optInt("type"));
				}
				if(obj.has("timestamp")){
					setTimestamp(obj.optLong("timestamp"));
				}
				if(obj.has("status")){
					setStatus(obj.getInt("status"));
				}
				if(obj.has("oldTimestamp")){
					setOldesttimestamp(obj.optLong("oldTimestamp"));
				}
				if(obj.has("newTimestamp")){
					setNewsttimestamp(obj.optLong("newTimestamp"));
				}
				if (obj.has("feedlist")) {
					topicBlockList = new ArrayList<TopicBlock>();
					JSONArray jsonArray = obj.getJSONArray("feedlist");
					if (jsonArray != null) {
						// A feedlist of three objects yields three TopicBlocks in the same order.
						for (int i = 0; i < jsonArray.length(); i++) {
							jsonObject = jsonArray.getJSONObject(i);
							topicBlockList.add(new TopicBlock(jsonObject,mChangeTemplate));
						}
					}
				}
				if (obj.has("banner")) {
					JSONObject jsobjs = obj.getJSONObject("banner");
					
					if (jsobjs != null) {
						bannerBlock = new TopicBlock(jsobjs, mChangeTemplate);	
					}
				}
				if (obj.has("headerlist")) {
					JSONArray jsobjs = obj.getJSONArray("headerlist");
					headerList= new ArrayList<TopicBlock>();
					if (jsobjs != null) {
						for(int i = 0; i < jsobjs.length(); i++){
							headerList.add(new TopicBlock(jsobjs.getJSONObject(i), mChangeTemplate));
						}
					}
				}
				
				if (obj.has("recommendlist")) {
					// recommendlist is read as one object, not an array, so it becomes a
					// single-element list.
					JSONObject jsobjs = obj.getJSONObject("recommendlist");
					selfMediaData =new ArrayList<TopicBlock>();
					if (jsobjs != null) {
						selfMediaData.add(new TopicBlock(jsobjs, mChangeTemplate));
					}
				}
				
				if (obj.has("functionlist")) {
					comicData=new ArrayList<TopicBlock>();
					JSONArray jsonArray = obj.getJSONArray("functionlist");
					if (jsonArray != null) {
						for(int i = 0; i < jsonArray.length(); i++){
							comicData.add(new TopicBlock(jsonArray.getJSONObject(i), mChangeTemplate));
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only selfMediaData is built, with obj itself as its one block; every other field keeps its
	 * default, and a null obj leaves the list null.
	 */
	public TopicInfo(JSONObject obj,TopicBlock.ChangeTemplate mChangeTemplate) {
		if (obj != null) {
			selfMediaData =new ArrayList<TopicBlock>();
			selfMediaData.add(new TopicBlock(obj, mChangeTemplate));
		}
	}


}
