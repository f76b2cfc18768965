package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The server's store: content read from the JSON files under stubs/server/data (read once, by name), and what
 * clients send, kept in memory: users and their sessions, and named lists and maps that the areas keep their
 * records in (comments, likes, collections, votes, sign-ins, ...).
 */
public class Store {

	private static Store instance;
	private static File dir;

	private final Map<String, JsonElement> content = new HashMap<String, JsonElement>();
	private final Map<Integer, JsonObject> users = new LinkedHashMap<Integer, JsonObject>();
	private final Map<String, Integer> sessions = new HashMap<String, Integer>();
	private final Map<String, List<JsonObject>> lists = new HashMap<String, List<JsonObject>>();
	private final Map<String, Map<String, JsonElement>> maps = new HashMap<String, Map<String, JsonElement>>();
	private int nextUid = 1000;
	private long nextId = 90000;

	public static synchronized Store get() {
		if (instance == null) {
			instance = new Store();
		}
		return instance;
	}

	static synchronized void reset() {
		instance = null;
	}

	/** stubs/server/data under the project root (the working directory, or one above it), or -Dstandin.data. */
	public static synchronized File dataDir() {
		if (dir == null) {
			String set = System.getProperty("standin.data");
			if (set != null) {
				dir = new File(set);
			} else {
				File d = new File(System.getProperty("user.dir")).getAbsoluteFile();
				while (d != null && !new File(d, "stubs/server/data").isDirectory()) {
					d = d.getParentFile();
				}
				dir = d == null ? new File("stubs/server/data") : new File(d, "stubs/server/data");
			}
		}
		return dir;
	}

	/** The content file data/<name>.json (shared; deepCopy() before changing it). */
	public synchronized JsonElement data(String name) {
		JsonElement e = content.get(name);
		if (e == null) {
			File f = new File(dataDir(), name + ".json");
			try {
				e = JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			} catch (IOException ex) {
				System.out.println("[standin] no data file " + f);
				e = new JsonObject();
			}
			content.put(name, e);
		}
		return e;
	}

	public JsonObject obj(String name) {
		JsonElement e = data(name);
		return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	public JsonArray arr(String name) {
		JsonElement e = data(name);
		return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	/** The item of array data/<name>.json whose "id" is id, or null. */
	public JsonObject byId(String name, Object id) {
		return Json.find(arr(name), "id", String.valueOf(id));
	}

	// ---- what clients send ----

	public synchronized long newId() {
		return ++nextId;
	}

	/** A new user (anonymous when phone is null) with a fresh session. */
	public synchronized JsonObject newUser(String phone, int type) {
		return newUser(phone, type, 0);
	}

	/** A new user with the given uid (one a client already holds), or a fresh one when uid is 0. */
	public synchronized JsonObject newUser(String phone, int type, int uid) {
		if (uid == 0) {
			uid = ++nextUid;
		} else {
			nextUid = Math.max(nextUid, uid);
		}
		JsonObject u = new JsonObject();
		u.addProperty("uid", uid);
		u.addProperty("type", type);
		u.addProperty("phone", phone == null ? "" : phone);
		u.addProperty("nickName", phone == null ? "游客" + uid : "用户" + phone.substring(Math.max(0, phone.length() - 4)));
		u.addProperty("headIcon", "http://203.0.113.10/x1-interface-v5/img/head.png");
		u.addProperty("background", "");
		u.addProperty("currency", 100);
		u.addProperty("experience", 0);
		u.addProperty("lvl", 1);
		u.addProperty("title", "新手");
		u.addProperty("createdAt", System.currentTimeMillis());
		users.put(uid, u);
		newSession(uid);
		return u;
	}

	public synchronized String newSession(int uid) {
		String sid = "s" + uid + "x" + Long.toHexString(System.nanoTime() & 0xffffff);
		sessions.put(sid, uid);
		JsonObject u = users.get(uid);
		if (u != null) {
			u.addProperty("sid", sid);
		}
		return sid;
	}

	public synchronized void putUser(int uid, JsonObject u) {
		users.put(uid, u);
		nextUid = Math.max(nextUid, uid);
	}

	public synchronized JsonObject user(int uid) {
		return users.get(uid);
	}

	public synchronized JsonObject userByPhone(String phone) {
		for (JsonObject u : users.values()) {
			if (phone != null && phone.equals(Json.s(u, "phone"))) {
				return u;
			}
		}
		return null;
	}

	public synchronized List<JsonObject> users() {
		return new ArrayList<JsonObject>(users.values());
	}

	public synchronized int uidOfSession(String sid) {
		Integer uid = sid == null ? null : sessions.get(sid);
		return uid == null ? 0 : uid;
	}

	/** A named list of kept records (created empty); synchronize on it when iterating. */
	public synchronized List<JsonObject> list(String name) {
		List<JsonObject> l = lists.get(name);
		if (l == null) {
			l = java.util.Collections.synchronizedList(new ArrayList<JsonObject>());
			lists.put(name, l);
		}
		return l;
	}

	/** A named map of kept values (created empty, keeps insertion order). */
	public synchronized Map<String, JsonElement> map(String name) {
		Map<String, JsonElement> m = maps.get(name);
		if (m == null) {
			m = java.util.Collections.synchronizedMap(new LinkedHashMap<String, JsonElement>());
			maps.put(name, m);
		}
		return m;
	}

	/** Adds delta to the count kept under key in map name; returns the new count. */
	public int count(String name, String key, int delta) {
		Map<String, JsonElement> m = map(name);
		synchronized (m) {
			JsonElement e = m.get(key);
			int n = (e == null ? 0 : e.getAsInt()) + delta;
			m.put(key, new com.google.gson.JsonPrimitive(n));
			return n;
		}
	}
}
