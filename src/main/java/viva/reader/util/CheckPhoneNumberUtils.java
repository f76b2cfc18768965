/*
 * Validates phone input and parses account responses from the server. checkNumber returns a
 * user-facing message for empty or invalid numbers. mathCheckMarkResult extracts only the status
 * code. parseUserInfo writes the profile through the ContentResolver: each entry in "props" is
 * upserted into MITER_URI keyed by user and prop id. The user row at USER_URI is then updated with
 * the profile fields.
 */
package viva.reader.util;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.store.VivaDBContract;

/**
 * @功能 手机验证码相关操作
 */
public class CheckPhoneNumberUtils {
	/**
	 * 功能:验证手机号码是否合法
	 *
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobileNum(String mobiles) {

		// Exactly eleven ASCII-or-Unicode digits with nothing else, so spaces, dashes or a plus
		// sign fail; a null argument throws.
		Pattern p = Pattern.compile("^\\d{11}$");
		Matcher m = p.matcher(mobiles);

		return m.matches();

	}

	/**
	 *验证是否是正确的手机号码
	 *
	 * @param number
	 * @return
	 */
	public static String checkNumber(String number) {
		// Returns null when the number is valid; otherwise it returns the message to show.
		if (!TextUtils.isEmpty(number)) {
			if (!isMobileNum(number)) {
				return "请输入正确的手机号";
			}
		} else {
			return "请输入手机号";
		}
		return null;
	}

	public static int mathCheckMarkResult(Context context, String result) {
		// -1 is returned when the text is not JSON or has no integer "code"; {"code":0} returns 0.
		int code = -1;

		try {
			JSONObject status = new JSONObject(result);
			code = status.getInt("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return code;

	}

	/**
	 *获取随机用户名
	 *
	 * @param id
	 * @return
	 */
	private static String randomUserName(int id) {
		String[] arr = { "时尚达人", "阅读达人" };
		Random r = new Random();
		// Picks one of the two prefixes at random and appends the id, e.g. id 42 gives one of the
		// prefixes followed by "42".
		return arr[r.nextInt(arr.length)] + id;
	}

	public static void parseUserInfo(Context context, String result) {

		try {
			JSONObject jo = new JSONObject(result);
			int code = jo.getInt("code");
			// Only code 0 is processed; any other code leaves the database untouched.
			if (code == 0) {
				ContentValues cv = new ContentValues();
				JSONObject jobject = jo.getJSONObject("data");
				int id = jobject.getInt("id");
				int status = jobject.getInt("status");
				int currency = jobject.getInt("currency");
				int signin = jobject.getInt("signin");
				int experience = jobject.getInt("experience");
				String headIcon = jobject.getString("headIcon");

				// A missing key throws JSONException, which is caught below, so props written
				// before the failure stay and the user row is not updated.
				JSONArray jsonArray = jobject.getJSONArray("props");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);

					int miter_id = jsonObject.getInt("id");
					String miter_name = jsonObject.getString("name");
					String image = jsonObject.getString("image");
					int miter_type = jsonObject.getInt("type");

					ContentValues cvs = new ContentValues();

					cvs.put("user_id", id);
					cvs.put("miter_id", miter_id);
					cvs.put("miter_name", miter_name);
					cvs.put("miter_url", image);
					cvs.put("miter_type", miter_type);
					int updated = context.getContentResolver().update(VivaDBContract.MITER_URI, cvs,
							"user_id =? and miter_id =?", new String[] { id + "", miter_id + "" });
					// An update matching no row means this prop is new for the user, so it is
					// inserted instead.
					if (updated == 0) {
						context.getContentResolver().insert(VivaDBContract.MITER_URI, cvs);
					}
				}
				int lvl = jobject.getInt("lvl");
				String title = jobject.getString("title");
				String userName = jobject.getString("nickName");
				cv.put("user_id", id);
				cv.put("user_type", status);
				cv.put("currency", currency);
				cv.put("sig_days", signin);
				cv.put("exp_scores", experience);
				cv.put("user_image", headIcon);
				cv.put("lvl", lvl);
				cv.put("user_title", title);
				cv.put("nickname", userName);
				int haCount = jobject.getInt("haCount");
				int smCount = jobject.getInt("smCount");
				int todayHotCount = jobject.getInt("todayHotCount");
				int totalHotCount = jobject.getInt("totalHotCount");
				int readConDays = jobject.getInt("readConDays");
				int readTotalDays = jobject.getInt("readTotalDays");
				String popularize = jobject.getString("popularize");
				String sid = jobject.getString("sid");
				int todayReadCount = jobject.getInt("todayReadCount");

				cv.put("user_haCount", haCount);
				cv.put("user_smCount", smCount);
				cv.put("todayHotCount", todayHotCount);
				cv.put("totalHotCount", totalHotCount);
				cv.put("readConDays", readConDays);
				cv.put("readTotalDays", readTotalDays);
				cv.put("popularize", popularize);
				cv.put("user_sid", sid);
				cv.put("todayReadCount", todayReadCount);
				// Update only: if no row exists yet for this user_id, nothing is written.
				context.getContentResolver().update(VivaDBContract.USER_URI, cv, "user_id =?",
						new String[] { id + "" });
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
