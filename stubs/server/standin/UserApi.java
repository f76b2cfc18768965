package standin;

import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Logins and sessions, subscriptions, the upgrade check and start-up settings (user/mylogin.json,
 * subscribe.json, usersubscribe.json, upgrade.json, viewsconf.json, ...). Content: data/channels.json (the
 * subscribable channels, the default ones flagged "default"), data/discovery.json, data/upgrade.json,
 * data/viewsconf.json, data/menus.json.
 */
public class UserApi {

	static void register() {
		Routes.add("json/user/mylogin.json", UserApi::login);
		Routes.add("json/upgrade.json", r -> r.ok(upgrade(r, false)));
		Routes.add("json/login.json", UserApi::login);
		Routes.add("json/viewsconf.json", r -> r.ok(Store.get().obj("viewsconf")));
		Routes.add("json/subscribe.json", UserApi::subscribe);
		Routes.add("json/usersubscribe.json", UserApi::userSubscribe);
	}

	/** The user a request is for: its uid or session, made on first sight (ids survive a server restart). */
	static JsonObject user(Req r) {
		Store st = Store.get();
		int uid = r.uid();
		JsonObject u = uid == 0 ? null : st.user(uid);
		if (u == null) {
			u = st.newUser(null, 0, uid);
		}
		return u;
	}

	/** user/mylogin.json: anonymous (uid 0 or a known uid) or third-party (isAuth, uid = share id) login. */
	static void login(Req r) {
		Store st = Store.get();
		int type = r.i("type", 0);
		JsonObject u;
		if ("true".equals(r.p("isAuth")) && r.p("uid") != null) {
			String share = r.p("uid");
			u = null;
			for (JsonObject x : st.users()) {
				if (share.equals(Json.s(x, "shareId"))) {
					u = x;
				}
			}
			if (u == null) {
				u = st.newUser(null, type);
				u.addProperty("shareId", share);
				u.addProperty("nickName", "用户" + share.substring(Math.max(0, share.length() - 4)));
				int visitor = r.i("visitorid", 0);
				if (visitor != 0) {
					// the new account starts with the subscriptions the visitor had
					Map<String, JsonElement> from = subState(visitor), to = st.map("subs." + Json.i(u, "uid"));
					synchronized (from) {
						to.putAll(from);
					}
				}
			}
			u.addProperty("type", type);
			st.newSession(Json.i(u, "uid"));
		} else {
			int uid = r.i("uid", 0);
			if (uid == 0) {
				uid = r.i("visitorid", 0);
			}
			u = uid == 0 ? null : st.user(uid);
			if (u != null && Json.i(u, "type") > 1 && !"true".equals(r.p("isAuth"))) {
				// an anonymous login after a logout: the signed-in account is not handed back
				u = null;
				uid = 0;
			}
			if (u == null) {
				u = st.newUser(null, type, uid);
			} else {
				st.newSession(uid);
			}
		}
		int uid = Json.i(u, "uid");
		JsonArray subs = mySubs(uid);
		JsonObject d = new JsonObject();
		d.addProperty("uid", uid);
		d.addProperty("sid", Json.s(u, "sid"));
		d.addProperty("subCount", subs.size());
		d.addProperty("loginToken", "t" + Json.s(u, "sid"));
		d.addProperty("isUpdate", false);
		d.addProperty("hasGiftPacks", false);
		d.addProperty("nickName", Json.s(u, "nickName"));
		d.addProperty("headIcon", Json.s(u, "headIcon"));
		d.add("myMenus", Store.get().arr("menus").deepCopy());
		d.add("tagLibs", subs);
		d.add("discoveryList", discovery(uid));
		d.add("bannerList", Store.get().arr("banners").deepCopy());
		d.add("userInfo", userInfo(u));
		d.add("upgradeInfo", upgrade(r, true));
		d.addProperty("vivaCityFlag", 0);
		r.ok(d);
	}

	/**
	 * data/upgrade.json with isUpd set: the client's installversion is below its "version" (at login only when
	 * its "onLogin" is true, so the start is not turned aside by default).
	 */
	static JsonObject upgrade(Req r, boolean atLogin) {
		JsonObject u = Store.get().obj("upgrade").deepCopy();
		boolean newer = compareVersions(r.p("installversion", "0"), Json.s(u, "version")) < 0;
		boolean offer = newer && (!atLogin || (u.has("onLogin") && u.get("onLogin").getAsBoolean()));
		u.remove("onLogin");
		u.addProperty("isUpd", offer);
		return u;
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("[^0-9]+"), y = b.split("[^0-9]+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && x[i].length() > 0 ? Long.parseLong(x[i]) : 0;
			long q = i < y.length && y[i].length() > 0 ? Long.parseLong(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	/** UserInfoModel's keys, from the user record and what it did. */
	static JsonObject userInfo(JsonObject u) {
		int uid = Json.i(u, "uid");
		Store st = Store.get();
		JsonObject o = new JsonObject();
		o.addProperty("id", uid);
		o.addProperty("haCount", st.count("heatByUser", String.valueOf(uid), 0));
		o.addProperty("smCount", mySubs(uid).size());
		o.addProperty("currency", Json.i(u, "currency"));
		o.addProperty("todayHotCount", st.count("heatByUser", String.valueOf(uid), 0));
		o.addProperty("totalHotCount", st.count("heatByUser", String.valueOf(uid), 0));
		o.addProperty("readConDays", 1);
		o.addProperty("readTotalDays", 1);
		o.addProperty("popularize", "");
		o.addProperty("lvl", String.valueOf(Json.i(u, "lvl")));
		o.addProperty("sid", Json.s(u, "sid"));
		o.addProperty("todayReadCount", st.count("reads", String.valueOf(uid), 0));
		o.addProperty("totalReadCount", st.count("reads", String.valueOf(uid), 0));
		o.addProperty("nickName", Json.s(u, "nickName"));
		o.addProperty("headIcon", Json.s(u, "headIcon"));
		return o;
	}

	/** The user's subscription states "type-id" -> 0 subscribed / 1 not, seeded with the default channels. */
	static Map<String, JsonElement> subState(int uid) {
		Store st = Store.get();
		Map<String, JsonElement> m = st.map("subs." + uid);
		synchronized (m) {
			if (m.isEmpty()) {
				for (JsonElement e : st.arr("channels")) {
					JsonObject c = e.getAsJsonObject();
					if (c.has("default") && c.get("default").getAsBoolean()) {
						m.put(Json.s(c, "type") + "-" + Json.s(c, "id"), new JsonPrimitive(0));
					}
				}
			}
		}
		return m;
	}

	/** The channels (Subscription JSON) the user is subscribed to, in subscription order. */
	static JsonArray mySubs(int uid) {
		JsonArray out = new JsonArray();
		Map<String, JsonElement> m = subState(uid);
		synchronized (m) {
			for (Map.Entry<String, JsonElement> e : m.entrySet()) {
				if (e.getValue().getAsInt() != 0) {
					continue;
				}
				JsonObject c = channel(e.getKey());
				if (c != null) {
					c.addProperty("isSubscribed", true);
					c.addProperty("index", out.size());
					out.add(c);
				}
			}
		}
		return out;
	}

	/** A copy of the channel "type-id" from data/channels.json (with the subscriptions clients made counted), or null. */
	static JsonObject channel(String typeId) {
		int dash = typeId.indexOf('-', 1);
		if (dash < 0) {
			return null;
		}
		String type = typeId.substring(0, dash), id = typeId.substring(dash + 1);
		for (JsonElement e : Store.get().arr("channels")) {
			JsonObject c = e.getAsJsonObject();
			if (id.equals(Json.s(c, "id")) && type.equals(Json.s(c, "type"))) {
				JsonObject copy = c.deepCopy();
				copy.remove("default");
				copy.addProperty("subCount", Json.i(c, "subCount") + Store.get().count("subCounts", typeId, 0));
				return copy;
			}
		}
		return null;
	}

	static boolean subscribed(int uid, String type, String id) {
		JsonElement e = subState(uid).get(type + "-" + id);
		return e != null && e.getAsInt() == 0;
	}

	/** The discovery sets of data/discovery.json, their children being channels marked with the user's state. */
	static JsonArray discovery(int uid) {
		JsonArray out = new JsonArray();
		for (JsonElement e : Store.get().arr("discovery")) {
			JsonObject set = e.getAsJsonObject().deepCopy();
			JsonArray kids = new JsonArray();
			for (JsonElement k : set.getAsJsonArray("subscribes")) {
				JsonObject c = channel(k.getAsString());
				if (c != null) {
					c.addProperty("isSubscribed", subscribed(uid, Json.s(c, "type"), Json.s(c, "id")));
					kids.add(c);
				}
			}
			set.add("subscribes", kids);
			set.addProperty("childrenCount", kids.size());
			out.add(set);
		}
		return out;
	}

	/** subscribe.json: detail=<type>-<id>=<0 sub|1 unsub|2>,... */
	static void subscribe(Req r) {
		int uid = user(r).get("uid").getAsInt();
		Map<String, JsonElement> m = subState(uid);
		String detail = r.p("detail", "");
		for (String item : detail.split(",")) {
			int eq = item.lastIndexOf('=');
			if (eq <= 0) {
				continue;
			}
			String key = item.substring(0, eq).trim();
			int state;
			try {
				state = Integer.parseInt(item.substring(eq + 1).trim());
			} catch (NumberFormatException e) {
				continue;
			}
			boolean was;
			synchronized (m) {
				was = m.containsKey(key) && m.get(key).getAsInt() == 0;
				if (state == 0) {
					m.remove(key);
					m.put(key, new JsonPrimitive(0));
				} else {
					m.put(key, new JsonPrimitive(state));
				}
			}
			// a user counts once per channel
			if (was != (state == 0)) {
				Store.get().count("subCounts", key, state == 0 ? 1 : -1);
			}
		}
		r.env(0, "成功", "");
	}

	/** usersubscribe.json: the groups of data/subgroups.json, each subscription flagged with the user's state. */
	static void userSubscribe(Req r) {
		int uid = user(r).get("uid").getAsInt();
		JsonArray out = new JsonArray();
		for (JsonElement e : Store.get().arr("subgroups")) {
			JsonObject g = e.getAsJsonObject().deepCopy();
			JsonArray list = new JsonArray();
			for (JsonElement k : g.getAsJsonArray("subscribes")) {
				JsonObject s = k.getAsJsonObject();
				s.addProperty("uid", uid);
				s.addProperty("isSubscribed", subscribed(uid, Json.s(s, "type"), Json.s(s, "id")));
				list.add(s);
			}
			g.add("subscribes", list);
			g.addProperty("childrenCount", list.size());
			out.add(g);
		}
		r.ok(out);
	}
}
