/*
 * Parses a whole vote from JSON: its header text, one VoteModel per entry of votes, and the
 * contact-input section. The keys id, votes and input are required. If any of them is missing, or
 * any question fails to parse, the constructor throws JSONException and no partly built vote is
 * returned.
 */
package viva.reader.meta.vote;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A vote ("getvote.json" data): {"id","title","desc","image","count","votes":[VoteModel...],
 * "input":{VoteInputTitleModel}}.
 */
public class VoteTitleModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * count is kept as the raw text of the JSON value, not as a number.
	 */
	private String count;
	private String desc;
	private String id;
	private String image;
	private String title;
	private VoteInputTitleModel voteInputTitleModel;
	private ArrayList<VoteModel> voteModels;

	public VoteTitleModel() {
	}

	public VoteTitleModel(JSONObject json) throws JSONException {
		id = json.getString("id");
		title = json.optString("title");
		desc = json.optString("desc");
		image = json.optString("image");
		count = json.optString("count");
		voteModels = new ArrayList<VoteModel>();
		JSONArray votes = json.getJSONArray("votes");
		for (int i = 0; i < votes.length(); i++) {
			voteModels.add(new VoteModel(votes.getJSONObject(i)));
		}
		// Runs after the questions are parsed, so a missing input object still throws even when
		// every question parsed.
		voteInputTitleModel = new VoteInputTitleModel(json.getJSONObject("input"));
	}

	public String getCount() {
		return count;
	}

	public String getDesc() {
		return desc;
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public VoteInputTitleModel getVoteInputTitleModel() {
		return voteInputTitleModel;
	}

	public ArrayList<VoteModel> getVoteModels() {
		return voteModels;
	}

}
