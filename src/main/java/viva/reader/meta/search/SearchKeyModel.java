/*
 * Plain holder for one search keyword read from a JSON object or built from a name and a mark
 * flag, exposed through getters and setters.
 */
package viva.reader.meta.search;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchKeyModel {
	
	int id = 0;
	String name;
	boolean isMark;
	String ext;
	int weight;
	

	/**
	 * getInt, getString and getBoolean throw JSONException when a key is missing, so all four keys
	 * are required; weight is never read here and stays 0.
	 */
	public SearchKeyModel(JSONObject jsonObject) throws JSONException {
		this.setId(jsonObject.getInt("id"));
		this.setName(jsonObject.getString("name"));
		this.setMark(jsonObject.getBoolean("isMark"));
		this.setExt(jsonObject.getString("ext"));
	}
	public SearchKeyModel(){}
	
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isMark() {
		return isMark;
	}

	public void setMark(boolean isMark) {
		this.isMark = isMark;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}
	public int getWeight() {
		return weight;
	}
	public void setWeight(int weight) {
		this.weight = weight;
	}
	/**
	 * id stays 0 and ext stays null; a null isMark would throw NullPointerException when unboxed.
	 */
	public SearchKeyModel(String name, Boolean isMark){
		super();
		this.name = name;
		this.isMark = isMark;
	}
	
	
}
