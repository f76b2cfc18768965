/*
 * Parses one vote question with its options and keeps the state the vote screen works on. The
 * constructor builds the option list and a parallel resultList of false flags, one per option,
 * then derives percentages from the options' counts. Because option counts are public and can
 * change, calPercentages must run again after any change for the shares to match.
 */
package viva.reader.meta.vote;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One question of a vote: {"id","title","type" (2 = one choice, 1 = several),"template" (1-4),"maxnum",
 * "options":[VoteOptionModel...]}. resultList holds the user's picks, one entry per option.
 */
public class VoteModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private int lastPress;
	private int maxnum;
	private ArrayList<Integer> percentages;
	private ArrayList<Boolean> resultList;
	public int selectCount;
	private int template;
	private String title;
	private int type;
	private ArrayList<VoteOptionModel> voteOptionModels;

	public VoteModel() {
	}

	public VoteModel(JSONObject json) throws JSONException {
		// getString throws JSONException when id is missing, which aborts the whole question;
		// options is required the same way, unlike the other keys.
		id = json.getString("id");
		title = json.optString("title");
		type = json.optInt("type");
		template = json.optInt("template");
		// maxnum defaults to 1 when absent, not 0.
		maxnum = json.optInt("maxnum", 1);
		voteOptionModels = new ArrayList<VoteOptionModel>();
		resultList = new ArrayList<Boolean>();
		JSONArray options = json.getJSONArray("options");
		for (int i = 0; i < options.length(); i++) {
			voteOptionModels.add(new VoteOptionModel(options.getJSONObject(i)));
			resultList.add(false);
		}
		calPercentages();
	}

	/**
	 * Each option's share of all votes, in whole percent.
	 */
	public void calPercentages() {
		// Replaces the list instead of updating it, so a list fetched earlier through
		// getPercentages keeps the old values.
		percentages = new ArrayList<Integer>();
		int total = 0;
		for (VoteOptionModel option : voteOptionModels) {
			total += option.count;
		}
		for (VoteOptionModel option : voteOptionModels) {
			// Integer division truncates: counts 1, 1 and 1 give 33 each, summing to 99 rather
			// than 100. With a total of 0 every share is 0, which avoids dividing by zero.
			percentages.add(total == 0 ? 0 : option.count * 100 / total);
		}
	}

	public String getId() {
		return id;
	}

	public int getLastPress() {
		return lastPress;
	}

	public void setLastPress(int lastPress) {
		this.lastPress = lastPress;
	}

	public int getMaxnum() {
		return maxnum;
	}

	public ArrayList<Integer> getPercentages() {
		return percentages;
	}

	public ArrayList<Boolean> getResultList() {
		return resultList;
	}

	public int getSelectCount() {
		return selectCount;
	}

	public int getTemplate() {
		return template;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public ArrayList<VoteOptionModel> getVoteOptionModels() {
		return voteOptionModels;
	}

}
