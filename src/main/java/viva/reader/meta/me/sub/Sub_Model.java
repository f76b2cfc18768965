/*
 * Turns a JSON array of subscription groups into two typed groups: element 0 becomes a SubDataNew
 * with SubNew entries, and element 1 becomes a SubDataAll with SubAll entries. All parsing happens
 * in the constructor, and the getters then return whatever was built, which may be null. isSub
 * starts true and only setSub changes it.
 */
package viva.reader.meta.me.sub;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sub_Model {

     private SubDataNew subDataNew;
     private SubDataAll subDataAll;
     private boolean isSub = true;
	 public  Sub_Model(JSONArray jsArray ){
		 
		 // Any JSONException, such as a missing key or index, stops parsing where it occurs and is
		 // only printed. For example, an array with one group leaves subDataNew filled and
		 // subDataAll null, and a bad key in the third entry leaves newList holding just the first
		 // two.
		 try {
			// A null array leaves both groups null.
			if(jsArray != null){
			 JSONObject jsonNew = jsArray.getJSONObject(0);
			 if(jsonNew != null){
				 subDataNew = new SubDataNew();
					subDataNew.id = jsonNew.getInt("id");
					subDataNew.childrenCount = jsonNew.getInt("childrenCount");
					subDataNew.name = jsonNew.getString("name");
					subDataNew.seq = jsonNew.getInt("seq");
					// Created before the loop, so a group whose subscribes array is empty still
					// gets an empty list rather than null.
					subDataNew.newList = new ArrayList<SubNew>();
					 JSONArray jsANew = jsonNew.getJSONArray("subscribes");
					 for(int i = 0; i < jsANew.length(); i++){
						 JSONObject js = jsANew.getJSONObject(i);
						 SubNew subN = new SubNew();
						 // Every key is read with a strict getter, so one missing or unconvertible
						 // field in any entry aborts the rest of the parse.
						 subN.id = js.getInt("id");
						 subN.type = js.getInt("type");
						 subN.uid = js.getInt("uid");
						 subN.subCount = js.getInt("subCount");
						 subN.createdAt = js.getInt("createdAt");
						 subN.lastUpdate = js.getInt("lastUpdate");
						 subN.magId = js.getInt("magId");
						 subN.isSubscribed = js.getBoolean("isSubscribed");
						 subN.isUpdated = js.getBoolean("isUpdated");
						 subN.isMark = js.getBoolean("isMark");
						 subN.name = js.getString("name");
						 subN.cover = js.getString("cover");
						 subN.logo = js.getString("logo");
						 subN.desc = js.getString("desc");
						 subN.caption = js.getString("caption");
						 subN.downType = js.getString("downType");
						 subN.url = js.getString("url");
						 
						 subDataNew.newList.add(subN);
					 }
			}
			 // Reached only after the first group parses fully, so any failure there also leaves
			 // this group null.
			 JSONObject jsonAll = jsArray.getJSONObject(1);
			 if(jsonAll != null){
				 subDataAll = new SubDataAll();
					subDataAll.id = jsonAll.getInt("id");
					subDataAll.childrenCount = jsonAll.getInt("childrenCount");
					subDataAll.name = jsonAll.getString("name");
					subDataAll.seq = jsonAll.getInt("seq");
					subDataAll.allList = new ArrayList<SubAll>();
					JSONArray jsAAll = jsonAll.getJSONArray("subscribes");
					 for(int i = 0; i < jsAAll.length(); i++){
						 JSONObject js = jsAAll.getJSONObject(i);
						 SubAll subA = new SubAll();
						 subA.id = js.getInt("id");
						 subA.type = js.getInt("type");
						 subA.uid = js.getInt("uid");
						 subA.subCount = js.getInt("subCount");
						 subA.createdAt = js.getInt("createdAt");
						 subA.lastUpdate = js.getInt("lastUpdate");
						 subA.magId = js.getInt("magId");
						 subA.isSubscribed = js.getBoolean("isSubscribed");
						 subA.isUpdated = js.getBoolean("isUpdated");
						 subA.isMark = js.getBoolean("isMark");
						 subA.name = js.getString("name");
						 subA.cover = js.getString("cover");
						 subA.logo = js.getString("logo");
						 subA.desc = js.getString("desc");
						 subA.caption = js.getString("caption");
						 subA.downType = js.getString("downType");
						 subA.url = js.getString("url");
						 
						 subDataAll.allList.add(subA);
					 }
			 }
			 }
		} catch (JSONException e) {
			e.printStackTrace();
		}
     }
    
	public boolean isSub() {
		return isSub;
	}

	
	public void setSub(boolean isSub) {
		this.isSub = isSub;
	}

	public SubDataNew getSubDataNew() {
		return subDataNew;
	}

	public void setSubDataNew(SubDataNew subDataNew) {
		this.subDataNew = subDataNew;
	}

	public SubDataAll getSubDataAll() {
		return subDataAll;
	}

	public void setSubDataAll(SubDataAll subDataAll) {
		this.subDataAll = subDataAll;
	}
	

}
