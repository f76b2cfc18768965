package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/** Small helpers for building and reading Gson trees. */
public class Json {

	/** An object from key, value pairs (values: JsonElement, String, Number, Boolean or null). */
	public static JsonObject o(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			o.add(String.valueOf(kv[i]), el(kv[i + 1]));
		}
		return o;
	}

	public static JsonArray a(Object... items) {
		JsonArray a = new JsonArray();
		for (Object x : items) {
			a.add(el(x));
		}
		return a;
	}

	public static JsonElement el(Object v) {
		if (v == null) {
			return JsonNull.INSTANCE;
		}
		if (v instanceof JsonElement) {
			return (JsonElement) v;
		}
		if (v instanceof Number) {
			return new JsonPrimitive((Number) v);
		}
		if (v instanceof Boolean) {
			return new JsonPrimitive((Boolean) v);
		}
		if (v instanceof Iterable) {
			JsonArray a = new JsonArray();
			for (Object x : (Iterable<?>) v) {
				a.add(el(x));
			}
			return a;
		}
		return new JsonPrimitive(String.valueOf(v));
	}

	public static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	public static int i(JsonObject o, String k) {
		try {
			return o.get(k).getAsInt();
		} catch (Exception e) {
			return 0;
		}
	}

	public static long l(JsonObject o, String k) {
		try {
			return o.get(k).getAsLong();
		} catch (Exception e) {
			return 0;
		}
	}

	public static JsonObject find(JsonArray a, String k, String value) {
		if (a == null) {
			return null;
		}
		for (JsonElement e : a) {
			if (e.isJsonObject() && value.equals(s(e.getAsJsonObject(), k))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Copies of items [start, start+size) of a (the clients send an item offset as "pageindex"); all when size <= 0. */
	public static JsonArray slice(JsonArray a, int start, int size) {
		JsonArray out = new JsonArray();
		int from = Math.max(0, start);
		for (int i = from; i < a.size() && (size <= 0 || i < from + size); i++) {
			out.add(a.get(i).deepCopy());
		}
		return out;
	}
}
