package viva.reader.meta.vote;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One option of a vote: {"id","content","image","iWidth","iHeight","count"}. count is changed in
 * place by the vote screen as the user picks and unpicks.
 */
public class VoteOptionModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;
	private String id;
	private String image;
	private int iHeight;
	private int iWidth;
	/**
	 * Public so the vote screen can change it in place. VoteModel.calPercentages reads it, so
	 * rerun that after a change.
	 */
	public int count;

	public VoteOptionModel() {
	}

	/**
	 * Everything is optional: a missing image size reads as 0 by 0 and a missing count as 0.
	 */
	public VoteOptionModel(JSONObject json) {
		id = json.optString("id");
		content = json.optString("content");
		image = json.optString("image");
		iWidth = json.optInt("iWidth");
		iHeight = json.optInt("iHeight");
		count = json.optInt("count");
	}

	public String getContent() {
		return content;
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public int getiHeight() {
		return iHeight;
	}

	public int getiWidth() {
		return iWidth;
	}

}
