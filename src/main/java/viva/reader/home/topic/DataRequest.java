/*
 * Builds the topic page address from the shared public parameters, the topic type and id, and a
 * style value picked by the night-mode flag, then logs and returns it.
 */
package viva.reader.home.topic;

import android.content.Context;

import viva.reader.network.HttpReq;
import viva.reader.util.Log;

public class DataRequest {
	public static final String TAG = "DataRequest";

	public static String getTopicUrl(Context mContext,int type, String id,boolean isNight) {
		StringBuilder url = new StringBuilder("https://static.magazine-reader.example/h5/special/index.html?");
		// The public parameters come first, so each field appended after them starts with "&".
		url.append(HttpReq.buildPublicParams(mContext, null, false));

		url.append("&type=").append(type);
		url.append("&id=").append(id);

		if(isNight){
			url.append("&mstyle=").append("changeBlack");
		}else{
			url.append("&mstyle=").append("changeWhite");
		}
		String resultUrl = url.toString();
		Log.d(TAG, resultUrl);
		return resultUrl;
	}
}
