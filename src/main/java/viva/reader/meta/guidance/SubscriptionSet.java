package viva.reader.meta.guidance;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import viva.reader.meta.Login;
import android.content.Context;

/**
 * A category of the discover screen: {"id","name","childrenCount","subscribes":[...]}. A child
 * that has its own "subscribes" array is a nested set, any other child a Subscription taken
 * through the login's cache. type is 1000 for a category, 1001 for the hot-magazine set.
 */
public class SubscriptionSet implements Serializable {

	private static final long serialVersionUID = 1L;

	private int childCount;
	/**
	 * A raw list that mixes nested SubscriptionSet and Subscription objects. Check each element's
	 * type before casting.
	 */
	private ArrayList children;
	private int id;
	private String name;
	private int type;

	public SubscriptionSet() {
	}

	public SubscriptionSet(JSONObject json, int uid, Login login, Context context, int type) {
		this.id = json.optInt("id");
		this.name = json.optString("name");
		this.type = type;
		this.children = new ArrayList();
		JSONArray array = json.optJSONArray("subscribes");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject child = array.optJSONObject(i);
				if (child == null)
					continue;
				// Any child that has a "subscribes" key becomes a nested set, even when that array
				// is empty. The nested set shares this set's type, uid and login.
				if (child.has("subscribes")) {
					children.add(new SubscriptionSet(child, uid, login, context, type));
				} else {
					Subscription sub = login.newSubscription(child, uid, false, context);
					// newSubscription can return null, and such children are dropped.
					if (sub != null)
						children.add(sub);
				}
			}
		}
		// "childrenCount" from the JSON wins. The parsed count is used only when that key is
		// absent, so the two can differ.
		this.childCount = json.optInt("childrenCount", children.size());
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public ArrayList getChildren() {
		return children;
	}

	/**
	 * This replaces the mixed list, and childCount is not updated to match.
	 */
	public void setChildren(ArrayList<Subscription> children) {
		this.children = children;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

}
