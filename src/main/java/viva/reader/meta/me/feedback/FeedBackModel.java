/*
 * Parses one feedback record from JSON: the user's message with its creation time kept as text,
 * and the reply with its time kept as an int.
 */
package viva.reader.meta.me.feedback;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One feedback record ("myfeedback.json" data[]): {"id","content","createAt" (ms),"replyContent",
 * "replyAt" (s)}.
 */
public class FeedBackModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;
	private String createAt;
	private String id;
	private int replyAt;
	private String replyContent;

	public FeedBackModel() {
	}

	public FeedBackModel(JSONObject json) {
		id = json.optString("id");
		content = json.optString("content");
		// Kept as a string even though it is a time, so the reader must parse it; a missing key
		// gives the empty string.
		createAt = json.optString("createAt");
		replyContent = json.optString("replyContent");
		// A missing or unreadable replyAt becomes 0.
		replyAt = json.optInt("replyAt");
	}

	public String getContent() {
		return content;
	}

	public String getCreateAt() {
		return createAt;
	}

	public String getId() {
		return id;
	}

	public int getReplyAt() {
		return replyAt;
	}

	public String getReplyContent() {
		return replyContent;
	}

}
