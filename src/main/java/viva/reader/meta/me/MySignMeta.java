/*
 * Turns a sign-in JSON object into price, received and today values stored as strings, a currency
 * count, a list of per-day user entries and an optional award.
 */
package viva.reader.meta.me;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySignMeta implements Serializable {
	private static final long serialVersionUID = 2207375542233701796L;

	private String mPrice;
	private String mRecevied;
	private String today;
	private int currency;
	private List<MySignUserMeta> mList;
	private MySignAward mAward;

	public MySignMeta() {
	}

	/**
	 * The list is created before any parsing, so it is empty rather than null even when "us" is
	 * missing. The no-argument constructor leaves it null.
	 */
	public MySignMeta(JSONObject jso) {
		this.mList = new ArrayList<MySignUserMeta>();
		try {
			// optInt gives 0 for a missing key before string conversion. For example, price 30
			// becomes "30" and an absent price becomes "0".
			setmPrice(jso.optInt("price") + "");
			setmRecevied(jso.optInt("received") + "");
			setToday(jso.optInt("today") + "");
			// getInt throws when "currency" is missing. Because it comes last, the three string
			// fields above are already set when the exception is caught.
			setCurrency(jso.getInt("currency"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			// A missing "us" array throws and is caught, leaving the list empty. Each day's status
			// is stored as a string, such as 1 becoming "1".
			JSONArray js = jso.getJSONArray("us");
			for (int i = 0; i < js.length(); i++) {
				MySignUserMeta mUser = new MySignUserMeta();
				mUser.setmDate(js.optJSONObject(i).optString("day"));
				mUser.setmStatus(js.optJSONObject(i).optInt("status") + "");
				this.mList.add(mUser);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The award is optional: without "sav" it stays null, so callers must check it before use.
		JSONObject jsonObject = jso.optJSONObject("sav");
		if (jsonObject != null) {
			try {
				this.mAward = new MySignAward(
						jsonObject.optInt("id") + "",
						jsonObject.optString("name"),
						jsonObject.optInt("type") + "",
						jsonObject.optString("img"),
						jsonObject.optInt("resCount") + "",
						jsonObject.optInt("goodsid") + "",
						jsonObject.optInt("num") + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String getmPrice() {
		return mPrice;
	}

	public void setmPrice(String mPrice) {
		this.mPrice = mPrice;
	}

	public String getmRecevied() {
		return mRecevied;
	}

	public void setmRecevied(String mRecevied) {
		this.mRecevied = mRecevied;
	}

	public List<MySignUserMeta> getmList() {
		return mList;
	}

	public void setmList(List<MySignUserMeta> mList) {
		this.mList = mList;
	}

	public MySignAward getmAward() {
		return mAward;
	}

	public void setmAward(MySignAward mAward) {
		this.mAward = mAward;
	}

	public String getToday() {
		return today;
	}

	public void setToday(String today) {
		this.today = today;
	}

	public int getCurrency() {
		return currency;
	}

	public void setCurrency(int currency) {
		this.currency = currency;
	}
}
