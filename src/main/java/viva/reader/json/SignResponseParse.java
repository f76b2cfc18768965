/*
 * Parses a sign-in response JSON into a SignResponseMessage; an empty count reads signin,
 * currency, experience and lvl from the data object, otherwise data itself becomes the currency.
 */
package viva.reader.json;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SignResponseParse {

	public static SignResponseMessage signResponseParse(String jsonString,
			String count) {
		SignResponseMessage signResponseMessage = new SignResponseMessage();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonString);
			String resCode = jsonObject.getString("code");
			signResponseMessage.setmCode(resCode);
			// Any code containing one of these three values stops parsing with only the code set.
			if(resCode.contains("-6201") || resCode.contains("-7401") || resCode.contains("-7402")){
				return signResponseMessage;
			}
			if(TextUtils.isEmpty(count)){
				jsonObject = jsonObject.getJSONObject("data");
				signResponseMessage.setmSignNum(jsonObject.getString("signin"));
				signResponseMessage.setmCurrency(jsonObject
						.getString("currency"));
				signResponseMessage.setmExperence(jsonObject
						.getString("experience"));
				signResponseMessage.setmLevel(jsonObject.getString("lvl"));
			}else {
				signResponseMessage.setmCurrency(jsonObject.getString("data"));
			}
		} catch (JSONException e) {
			// Malformed JSON or a missing key is only logged; fields not yet set stay null.
			e.printStackTrace();
		}

		return signResponseMessage;
	}
}
