/*
 * Holds one user's counters for reads, collects, shares, comments and heat. Each counter has a
 * matching Contr value, plus today's and total Contr. It is filled either through setters or all
 * at once from a JSON object whose keys match the field names.
 */
package viva.reader.meta.me;

import org.json.JSONException;
import org.json.JSONObject;

public class MyContributeModel {

	/**
	 * Fields are package-private, so classes in this package can read and write them directly
	 * without the accessors.
	 */
	int id;
	String sid;
	int readCount;
	int readContr;
	int collectCount;
	int collectContr;
	int shareCount;
	int shareContr;
	int commentCount;
	int commentContr;
	int heatCount;
	int heatContr;
	int todayContr;
	int totelContr;
 
	public MyContributeModel(){}
	
	/**
	 * Every key is read with getInt or getString, which throw JSONException when a key is missing
	 * or cannot be converted. The exception leaves the constructor, so no partly filled model is
	 * returned to the caller. For example, a payload lacking "heatContr" makes construction fail
	 * even though earlier fields were already assigned.
	 */
	public MyContributeModel(JSONObject job) throws JSONException{
		id=job.getInt("id");
		sid = job.getString("sid");
		readCount = job.getInt("readCount");
		readContr = job.getInt("readContr");
		collectCount = job.getInt("collectCount");
		collectContr = job.getInt("collectContr");
		shareCount = job.getInt("shareCount");
		shareContr = job.getInt("shareContr");
		commentCount = job.getInt("commentCount");
		commentContr = job.getInt("commentContr");
		heatCount = job.getInt("heatCount");
		heatContr = job.getInt("heatContr");
		todayContr = job.getInt("todayContr");
		totelContr = job.getInt("totelContr");
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public int getReadContr() {
		return readContr;
	}

	public void setReadContr(int readContr) {
		this.readContr = readContr;
	}

	public int getCollectCount() {
		return collectCount;
	}

	public void setCollectCount(int collectCount) {
		this.collectCount = collectCount;
	}

	public int getCollectContr() {
		return collectContr;
	}

	public void setCollectContr(int collectContr) {
		this.collectContr = collectContr;
	}

	public int getShareCount() {
		return shareCount;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	public int getShareContr() {
		return shareContr;
	}

	public void setShareContr(int shareContr) {
		this.shareContr = shareContr;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getCommentContr() {
		return commentContr;
	}

	public void setCommentContr(int commentContr) {
		this.commentContr = commentContr;
	}

	public int getHeatCount() {
		return heatCount;
	}

	public void setHeatCount(int heatCount) {
		this.heatCount = heatCount;
	}

	public int getHeatContr() {
		return heatContr;
	}

	public void setHeatContr(int heatContr) {
		this.heatContr = heatContr;
	}

	public int getTodayContr() {
		return todayContr;
	}

	public void setTodayContr(int todayContr) {
		this.todayContr = todayContr;
	}

	public int getTotelContr() {
		return totelContr;
	}

	public void setTotelContr(int totelContr) {
		this.totelContr = totelContr;
	}
 
}
