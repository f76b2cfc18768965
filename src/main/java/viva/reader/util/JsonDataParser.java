/*
 * Copies the user-info answer into MeUserInfo, keeping each field's old value when its key is
 * absent, then stores currency, experience, level, sign-in days and the signed flag in the
 * logged-in user's viva_user row.
 */
package viva.reader.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.ContentValues;
import android.content.Context;

import viva.reader.app.VivaApplication;
import viva.reader.fragment.me.data.MeUserInfo;
import viva.reader.fragment.me.data.PropertyItemBean;
import viva.reader.meta.Login;
import viva.reader.store.VivaDBContract;

/**
 * Fills a MeUserInfo from a user-info answer ({"code":0,"data":{"user":{status, nickName,
 * headIcon, lvl, title, goods:[{id,img,type}]}, background, currency, experience, signin,
 * isLimited, popularize, isSigned}}; the user's own keys may also stand directly in data), and keeps
 * its figures in the current user's row of viva_user.
 */
public class JsonDataParser {

	public static void parsePersonInfo(String body, MeUserInfo info) {
		if (body == null || info == null) {
			return;
		}
		try {
			// A body that is not JSON, or one without a data object, throws here, so nothing is
			// changed in info or stored.
			JSONObject data = new JSONObject(body).getJSONObject("data");
			JSONObject user = data.optJSONObject("user");
			if (user == null) {
				user = data;
			}
			// Each opt call falls back to the value already in info, so a partial answer only
			// overwrites the keys it carries.
			info.mType = user.optInt("status", info.mType);
			info.mNickname = user.optString("nickName", info.mNickname);
			info.mImgUrl = user.optString("headIcon", info.mImgUrl);
			info.mLevel = user.optInt("lvl", info.mLevel);
			info.mTitle = user.optString("title", info.mTitle);
			info.mBgUrl = data.optString("background", info.mBgUrl);
			info.mCurrency = data.optInt("currency", info.mCurrency);
			info.mExperence = data.optInt("experience", info.mExperence);
			info.mSignin = data.optInt("signin", info.mSignin);
			info.isLimited = data.optInt("isLimited", info.isLimited);
			info.popularize = data.optString("popularize", info.popularize);
			info.mIsSigned = data.optBoolean("isSigned", info.mIsSigned);
			// The first good fills mUpper and the second fills mMiddle; a missing slot goes
			// through setGoods with null and is blanked.
			JSONArray goods = user.optJSONArray("goods");
			if (goods != null) {
				setGoods(info.mUpper, goods.optJSONObject(0));
				setGoods(info.mMiddle, goods.optJSONObject(1));
			}
			ContentValues values = new ContentValues();
			values.put(VivaDBContract.VivaUser.CURRENCY, info.mCurrency);
			values.put(VivaDBContract.VivaUser.EXPERENCE_SCORE, info.mExperence);
			values.put(VivaDBContract.VivaUser.LVL, info.mLevel);
			values.put(VivaDBContract.VivaUser.SIG_DAYS, info.mSignin);
			values.put(VivaDBContract.VivaUser.USER_IS_SIGNED, info.mIsSigned ? 1 : 0);
			Context context = VivaApplication.getAppContext();
			// Updates only the row whose user_id is the current login id; no row is inserted when
			// none matches.
			context.getContentResolver().update(VivaDBContract.USER_URI, values, "user_id =?",
					new String[] { String.valueOf(Login.getLoginId(context)) });
		} catch (JSONException e) {
			Log.w("JsonDataParser", e);
		}
	}

	/**
	 * A null prop blanks the bean so an old good does not linger; the id is kept as text, e.g. 12
	 * becomes "12" and an absent id "0".
	 */
	private static void setGoods(PropertyItemBean bean, JSONObject prop) {
		if (prop == null) {
			bean.mPropertyId = "";
			bean.mName = "";
			bean.mImageUrl = "";
			bean.mType = 0;
		} else {
			bean.mPropertyId = prop.optInt("id") + "";
			bean.mName = prop.optString("name", "");
			bean.mImageUrl = prop.optString("img", "");
			bean.mType = prop.optInt("type");
		}
	}
}
