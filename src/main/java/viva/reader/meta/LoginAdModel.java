/*
 * Parses a launch-screen ad from JSON and saves its id, overdue value, image and exposure URL to
 * the app's default shared preferences, letting getAdModel rebuild the same ad later without the
 * JSON; the two paths share only the key constants below.
 */
package viva.reader.meta;

import android.content.Context;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  启动页全屏广告bean类
 * 
 */

public class LoginAdModel {

	private int id;
	private long overdue;
	private String image;
	private String showurl;
	
	private static final String AD_ID="ad_id";
	private static final String AD_OVERDUE="ad_overdue";
	private static final String AD_IMAGE="ad_image";
	private static final String AD_EX="ad_ex";
	private static final String AD_SHOWURL="ad_showurl";
	
	public LoginAdModel(JSONObject json,Context ctx) {
		// All four reads happen before any write, so a missing or mistyped key throws before
		// preferences change: the previously saved ad stays intact, while this object keeps
		// whichever fields were read before the failure.
		try {
			id=json.getInt("id");
			overdue=json.getLong("overdue");
			image=json.getString("pic1280_720");
			showurl = json.getString("exposureMonitor");
			// Each line opens its own editor and commits synchronously, so saving one ad means
			// four separate preference writes.
			PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt(AD_ID, id).commit();
			PreferenceManager.getDefaultSharedPreferences(ctx).edit().putLong(AD_OVERDUE, overdue).commit();
			PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(AD_IMAGE, image).commit();
			PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(AD_SHOWURL, showurl).commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

	}
	
	public LoginAdModel() {}
	
	/**
	 * Rebuilds purely from preferences; if nothing was saved, id and overdue come back as 0 and
	 * image and showurl as null.
	 */
	public static LoginAdModel getAdModel(Context ctx){
		LoginAdModel adModel=new LoginAdModel();
		adModel.setId(PreferenceManager.getDefaultSharedPreferences(ctx).getInt(AD_ID, 0));
		adModel.setImage(PreferenceManager.getDefaultSharedPreferences(ctx).getString(AD_IMAGE, null));
		adModel.setOverdue(PreferenceManager.getDefaultSharedPreferences(ctx).getLong(AD_OVERDUE, 0));
		adModel.showurl=PreferenceManager.getDefaultSharedPreferences(ctx).getString(AD_SHOWURL, null);
		return adModel;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getOverdue() {
		return overdue;
	}

	public void setOverdue(long overdue) {
		this.overdue = overdue;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
	
	public String getShowurl() {
		return showurl;
	}

}
