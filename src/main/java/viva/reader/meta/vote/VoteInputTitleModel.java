/*
 * Parses one vote question from JSON into an id, a title and a list of VoteInputModel entries, one
 * per element of the inputs array, kept in array order.
 */
package viva.reader.meta.vote;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteInputTitleModel {
	int id;
	String title;
	ArrayList<VoteInputModel> voteInputModels;

	/**
	 * The id, title and inputs keys are required: a missing or wrongly typed one throws
	 * JSONException to the caller, as does a non-object element, while an empty inputs array gives
	 * an empty list.
	 */
	public VoteInputTitleModel(JSONObject jsonObject) throws JSONException {
		setId(jsonObject.getInt("id"));
		setTitle(jsonObject.getString("title"));
		voteInputModels = new ArrayList<VoteInputModel>();
		JSONArray jsonArray = jsonObject.getJSONArray("inputs");
		for (int i = 0; i < jsonArray.length(); i++) {
			VoteInputModel voteInputModel = new VoteInputModel(jsonArray.getJSONObject(i));
			voteInputModels.add(voteInputModel);
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<VoteInputModel> getVoteInputModels() {
		return voteInputModels;
	}

	public void setVoteInputModels(ArrayList<VoteInputModel> voteInputModels) {
		this.voteInputModels = voteInputModels;
	}
}
