/*
 * Holds one content block parsed from JSON: id, template number, display fields and the list of
 * TopicItems inside it. The full constructor reads optional keys only when they are present,
 * builds each item with the block's template, name, more, id and count, and passes each item to an
 * optional ChangeTemplate hook before storing it. The short constructor reads only id, template
 * and items. Both map template 131 and a missing template to -999 for the items, and both keep
 * whatever was parsed when a JSONException is thrown.
 */
package viva.reader.meta.topic;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicBlock implements Serializable {
	private static final long serialVersionUID = 100035757L;
	private int id;
	private int updateCount;
	private int temlpate;
	private int count;
	private String name;
	private String more;
	/**
	 * Stays null unless the JSON has an "items" key.
	 */
	private ArrayList<TopicItem> topicItems;
	private String linkUrl;

	/**
	 * Template codes that callers compare with getTemplate(); among them, only TEMPLATE_131 is
	 * checked in this class.
	 */
	public static final int TEMPLATE_10001 = 10001;
	public static final int TEMPLATE_20000 = 20000;
	public static final int TEMPLATE_20001 = 20001;
	public static final int TEMPLATE_20002 = 20002;
	public static final int TEMPLATE_101 = 101;
	public static final int TEMPLATE_102 = 102;
	public static final int TEMPLATE_103 = 103;
	public static final int TEMPLATE_104 = 104;
	public static final int TEMPLATE_105 = 105;
	public static final int TEMPLATE_106 = 106;
	public static final int TEMPLATE_107 = 107;
	public static final int TEMPLATE_108 = 108;
	public static final int TEMPLATE_109 = 109;
	public static final int TEMPLATE_110 = 110;
	public static final int TEMPLATE_111 = 111;
	public static final int TEMPLATE_112 = 112;
	public static final int TEMPLATE_113 = 113;
	public static final int TEMPLATE_114 = 114;
	public static final int TEMPLATE_115 = 115;
	public static final int TEMPLATE_116 = 116;
	public static final int TEMPLATE_117 = 117;
	public static final int TEMPLATE_118 = 118;
	public static final int TEMPLATE_119 = 119;
	public static final int TEMPLATE_120 = 120;
	public static final int TEMPLATE_121 = 121;
	public static final int TEMPLATE_122 = 122;
	public static final int TEMPLATE_123 = 123;
	public static final int TEMPLATE_124 = 124;
	public static final int TEMPLATE_125 = 125;
	public static final int TEMPLATE_126 = 126;
	public static final int TEMPLATE_127 = 127;
	public static final int TEMPLATE_128 = 128;
	public static final int TEMPLATE_129 = 129;
	public static final int TEMPLATE_130 = 130;
	public static final int TEMPLATE_131 = 131;
	public static final int TEMPLATE_132 = 132;
	public static final int TEMPLATE_133 = 133;
	public static final int TEMPLATE_134 = 134;
	public static final int TEMPLATE_135 = 135;
	public static final int TEMPLATE_136 = 136;
	public static final int TEMPLATE_137 = 137;
	public static final int TEMPLATE_138 = 138;
	public static final int TEMPLATE_141 = 141;
	public static final int TEMPLATE_142 = 142;

	public int getUpdateCount() {
		return updateCount;
	}

	public void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTemplate() {
		return temlpate;
	}

	public void setTemplate(int tempate) {
		this.temlpate = tempate;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMore() {
		return more;
	}

	public void setMore(String more) {
		this.more = more;
	}

	public ArrayList<TopicItem> getTopicItems() {
		return topicItems;
	}

	public void setTopicItems(ArrayList<TopicItem> topicItems) {
		this.topicItems = topicItems;
	}

	public TopicBlock() {
	}

	/**
	 * optInt on a missing "templet" gives 0, which sends every item down the -999 branch below.
	 */
	public TopicBlock(JSONObject object, ChangeTemplate mChangeTemplate) {
		try {
			this.setId(object.optInt("id"));

			if (object.has("name")) {
				setName(object.optString("name"));
			}
			this.setTemplate(object.optInt("templet"));
			if (object.has("updatecount")) {
				this.setUpdateCount(object.optInt("updatecount"));
			}
			if (object.has("more")) {
				this.setMore(object.optString("more"));
			}
			if (object.has("count")) {
				this.setCount(object.optInt("count"));
			}
			
			if(object.has("linkUrl"))
			{
				this.setLinkUrl(object.optString("linkUrl"));
			}

			TopicItem topicItem;
			if (object.has("items")) {
				// getJSONArray throws when "items" is not an array; the catch below then leaves
				// topicItems empty.
				JSONArray array = object.getJSONArray("items");
				this.topicItems = new ArrayList<TopicItem>();
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {

						if (this.getTemplate() == TEMPLATE_131
								|| this.getTemplate() == 0) {
							// template 131 and unset templates are handed on as -999
							topicItem = new TopicItem(array.getJSONObject(i),
									-999, this.getName(), this.getMore(),
									String.valueOf(this.getId()), this.getCount());
						} else {
							// The block id is handed on as text, so id 57 becomes "57".
							topicItem = new TopicItem(array.getJSONObject(i),
									this.getTemplate(), this.getName(),
									this.getMore(), String.valueOf(this.getId()),this.getCount());
						}

						// The hook sees each item after construction and before it is added, so it
						// can alter an item's template before the list is read.
						if (mChangeTemplate != null) {
							mChangeTemplate.changeTemplate(topicItem);
						}
						// If a later element is not an object, the JSONException stops the loop
						// and the list keeps only the items before it.
						topicItems.add(topicItem);
					}
				}
			}
		} catch (JSONException e) {
			// The error is only printed, so a caller receives a partly filled block rather than an
			// exception.
			e.printStackTrace();
		}
	}

	/**
	 * name, more, count and linkUrl stay unset, and items are built from just the JSON, template
	 * and block id.
	 */
	public TopicBlock(JSONObject object) {
		try {
			this.setId(object.optInt("id"));
			this.setTemplate(object.optInt("templet"));
			TopicItem topicItem;
			if (object.has("items")) {
				JSONArray array = object.getJSONArray("items");
				this.topicItems = new ArrayList<TopicItem>();
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						if (this.getTemplate() == TEMPLATE_131
								|| this.getTemplate() == 0) {
							// template 131 and unset templates are handed on as -999
							topicItem = new TopicItem(array.getJSONObject(i),
									-999, String.valueOf(this.getId()));
						} else {
							topicItem = new TopicItem(array.getJSONObject(i),
									this.getTemplate(), String.valueOf(this.getId()));
						}
						topicItems.add(topicItem);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called once per item by the JSON constructor that takes a ChangeTemplate; a null hook skips
	 * the call.
	 */
	public interface ChangeTemplate {
		public void changeTemplate(TopicItem topicItem);
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	
}
