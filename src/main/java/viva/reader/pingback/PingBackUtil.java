/*
 * Serialises a PingBackBean into a JSONObject and hands its text to PBackService.addRecord. The
 * bean's strings and time fill b1 to b5, the stored session fills b9, and the extras become the
 * nested object b8.
 */
package viva.reader.pingback;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.service.PBackService;
import viva.reader.util.Log;

public class PingBackUtil {

	public static final boolean DEBUG = false;
	
	public static void JsonToString(PingBackBean jsonBean, Context context) {
		try { 
			JSONObject jsonObject = new JSONObject();
			JSONObject jsonEE = new JSONObject();
			// With a null context nothing is built or recorded, and the caller gets no signal of
			// this.
			if (context!=null) {
				
				// Reads the long stored under "session" in the default shared preferences, or 0 if
				// none has been saved.
				long session = PreferenceManager.getDefaultSharedPreferences(context).getLong("session", 0);
				jsonObject.put( "b1", jsonBean.getTrace_id()); 
				jsonObject.put( "b2", jsonBean.getSource()); 
				jsonObject.put( "b3", jsonBean.getCurrent()); 
				jsonObject.put( "b4", jsonBean.getTarget()); 
				jsonObject.put( "b5", jsonBean.getStamp()); 
				jsonObject.put( "b9", session); 
				if(jsonBean.getJsonBeanExtra()!=null){
					Iterator<Map.Entry<String, Object>> it = jsonBean.getJsonBeanExtra().getExtras().entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<String, Object> entry = it.next();
						String key = entry.getKey();
						// Relies on the extras holding only Strings; a null or empty value is
						// written as "".
						String value = (String)entry.getValue();
						value = TextUtils.isEmpty(value)?"":value;
						jsonEE.put(key, value);
					}
				}
				// b8 is always present and is an empty object {} when the bean has no extras.
				jsonObject.put("b8", jsonEE);
				Log.d("pingback",jsonObject.toString());
				PBackService.addRecord(context,jsonObject.toString());
				
			} 
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
