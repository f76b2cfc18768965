/*
 * Parses one contact field of a vote from JSON into seven read-only values; the constructor reads
 * each key once and the getters return them unchanged.
 */
package viva.reader.meta.vote;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One contact field of a vote: {"id","type" (1/5 text, 2, 3/4 choice),"disp","value" (choices
 * split by |),"maxLen","require" (1 = required),"verify"}.
 */
public class VoteInputModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String disp;
	private String id;
	private int maxLen;
	private int require;
	private int type;
	private String value;
	private int verify;

	public VoteInputModel() {
	}

	public VoteInputModel(JSONObject json) {
		id = json.optString("id");
		type = json.optInt("type");
		disp = json.optString("disp");
		// The choices stay joined in one string; splitting them on the separator is left to
		// whoever reads the value.
		value = json.optString("value");
		maxLen = json.optInt("maxLen");
		// Missing require or verify keys read as 0, which for require means the field is optional.
		require = json.optInt("require");
		verify = json.optInt("verify");
	}

	public String getDisp() {
		return disp;
	}

	public String getId() {
		return id;
	}

	public int getMaxLen() {
		return maxLen;
	}

	public int getRequire() {
		return require;
	}

	public int getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public int getVerify() {
		return verify;
	}

}
