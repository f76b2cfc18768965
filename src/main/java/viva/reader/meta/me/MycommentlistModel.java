/*
 * Builds a list of comment entries from the "data" array of a JSON response. Each element becomes
 * a MycommentModel filled field by field from fixed keys.
 */
package viva.reader.meta.me;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MycommentlistModel {

	private ArrayList<MycommentModel> list;
 
	private JSONArray array;
	
	public MycommentlistModel(){}
	
	public MycommentlistModel(JSONObject job){
		try {
			// A missing "data" key throws and is caught, so list stays null rather than empty.
			array=job.getJSONArray("data");
			if(array!=null){
				getArrayList(array);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void getArrayList(JSONArray js){
		
		list = new ArrayList<MycommentModel>();
		for (int i = 0; i < js.length(); i++) {
			// Each element has its own try block, so an element missing any required key is
			// skipped and the rest are still added. The list can therefore be shorter than the
			// array.
			try {
				MycommentModel lm = new MycommentModel();
				lm.setNickName(js.getJSONObject(i).getString("nickname"));
				lm.setCreatedAt(js.getJSONObject(i).getLong("createdAt"));
				lm.setContent(js.getJSONObject(i).getString("content"));
				lm.setTitle(js.getJSONObject(i).getString("title"));
				lm.setUrl(js.getJSONObject(i).getString("url"));
				lm.setType(js.getJSONObject(i).getString("type"));
				lm.setSname(js.getJSONObject(i).getString("sname"));
				// The "aid" value is stored through setMag_actile_id.
				lm.setMag_actile_id(js.getJSONObject(i).getString("aid"));
				lm.setTagId(js.getJSONObject(i).getString("tagId"));
				list.add(lm);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	

	public ArrayList<MycommentModel> getList() {
		return list;
	}

	public void setList(ArrayList<MycommentModel> list) {
		this.list = list;
	}
}
