package viva.reader.meta.me.feedback;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Answer of "checkfeedback.json" (the whole response): whether a new reply is waiting.
 */
public class CheckFeedBackModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean hasReply;

	public CheckFeedBackModel() {
	}

	public CheckFeedBackModel(JSONObject json) {
		// Any positive "data" means a reply is waiting. A missing, zero or negative value means
		// none.
		hasReply = json.optInt("data") > 0;
	}
}
