/*
 * Holds one push notification, filled either from a JSON object or from a string map; both
 * constructors swallow every exception, so a bad payload yields an object with the fields set
 * before the failure and defaults for the rest.
 */
package viva.reader.meta;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

public class PushMessageModel {

	private int id;//推送消息ID
	private String title;//推送消息标题
	private String message;//推送消息文章
	private String image;//推送消息图片
	private int stypeid;//推送消息类型
	private String url;//推送消息链接
	private int action;//推送消息点击动作
	
	private int tid;

	private long pushTime;
	
	/**
	 * Stays false unless the payload carries a non-zero isChangduTime; only the constructors can
	 * set it.
	 */
	private boolean isChangduTime;
	
	public long getPushTime() {
		return pushTime;
	}

	public void setPushTime(long pushTime) {
		this.pushTime = pushTime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
	
	
	public int getStypeid() {
		return stypeid;
	}

	public void setStypeid(int stypeid) {
		this.stypeid = stypeid;
	}
	
	

	public int getTid() {
		return tid;
	}
	
	

	public void setTid(int tid) {
		this.tid = tid;
	}
	
	public boolean isChangduTime() {
		return isChangduTime;
	}

	private void setChangduTime(boolean isChangduTime) {
		this.isChangduTime = isChangduTime;
	}

	/**
	 * Absent keys fall back to 0 for numbers and an empty string for text, so string fields here
	 * are not null when a key is missing; a null object leaves every field at its Java default.
	 */
	public PushMessageModel(JSONObject json) {
		try {
			if(json!=null){
				setId(json.optInt("id"));
				setAction(json.optInt("action"));
				setStypeid(json.optInt("stypeid"));
				setTitle(json.optString("title"));
				setImage(json.optString("image"));
				setUrl(json.optString("url"));
				setPushTime(json.optLong("pushTime"));
				setMessage(json.optString("message"));
				setTid(json.optInt("tid"));
				// Any non-zero number counts as true: 2 gives true, while a missing key reads as 0
				// and gives false.
				int isChangduInt = json.optInt("isChangduTime",0);
				if (isChangduInt != 0) {
					setChangduTime(true);
				} else {
					setChangduTime(false);
				}
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Map values are strings, so numeric fields are parsed only when non-empty; image and message
	 * are never read here and stay null, and title and url are null when their keys are absent.
	 */
	public PushMessageModel(Map<String, String> json) {
		try {
			if (json != null&&json.size()>0) {
				if(!TextUtils.isEmpty(json.get("id"))){
					// A non-numeric value such as "12a" throws NumberFormatException, which skips
					// every field after it.
					setId(Integer.parseInt(json.get("id")));
				}
				if(!TextUtils.isEmpty(json.get("action"))){
					setAction(Integer.parseInt(json.get("action")));
				}
				if(!TextUtils.isEmpty(json.get("stypeid"))){
					setStypeid(Integer.parseInt(json.get("stypeid")));
				}
				setTitle(json.get("title"));
				setUrl(json.get("url"));
				if(!TextUtils.isEmpty(json.get("pushTime"))){
					setPushTime(Long.parseLong(json.get("pushTime")));
				}
				if(!TextUtils.isEmpty(json.get("tid"))){
					setTid(Integer.parseInt(json.get("tid")));
				}
				// Only the trimmed text "0" means false; "1", "true" or even "no" all give true,
				// and an absent key leaves it false.
				if (json.get("isChangduTime") != null) {
					if (json.get("isChangduTime").trim().equals("0")) {
						setChangduTime(false);
					} else {
						setChangduTime(true);
					}
				}
			}
		} catch (Exception e) {

		}

	}
}
