/*
 * Turns a JSON array of media entries into Subscription objects for the logged-in user, keeping
 * alongside the list a total count passed in by the caller.
 */
package viva.reader.meta;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import viva.reader.app.VivaApplication;
import viva.reader.meta.guidance.Subscription;

public class MediaDiscoverModel implements Serializable{


	/**
	 * Supplied by the caller, not derived from the array length, so it can differ from the size of
	 * the list.
	 */
	public int mAllNum;

	private ArrayList<Subscription> mData;
	public MediaDiscoverModel(JSONArray data,int iAllNum){
		mAllNum=iAllNum;
		mData=new ArrayList<Subscription>();
		JSONObject jsonObject=null;
		Subscription subscription=null;
		int user_id=Login.getLoginId(VivaApplication.getAppContext());
		try{
			for(int i=0;i<data.length();i++){
				jsonObject=data.getJSONObject(i);
				// Each entry is created through the current user's newSubscription with type 10,
				// then its id, name, desc, icon, user ids and type are set again from the JSON and
				// login id.
				subscription=VivaApplication.getUser(VivaApplication.getAppContext()).newSubscription(jsonObject.getInt("id"), 10, user_id, jsonObject);
				subscription.setId(jsonObject.getInt("id"));
				subscription.setName(jsonObject.getString("name"));
				subscription.setDesc(jsonObject.getString("desc"));
				subscription.setLogo(jsonObject.getString("icon"));
				subscription.setUid(user_id);
				subscription.setUser_id(user_id);
				subscription.setType(10);
				mData.add(subscription);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public ArrayList<Subscription> getModel() {
		return mData;
	}
}
