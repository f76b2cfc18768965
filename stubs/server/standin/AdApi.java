package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The ad server (http://ads.example/sdk + /init, /sp, /getAd, /play, /interest and the reports) and the
 * pingback collector (/log/interface/ping_back.jsp). Ads: data/ads.json, an array of AdData objects, one per
 * placement ("space"); those with "sp": true are the /sp (refresh) answer. What clients report is kept.
 */
public class AdApi {

	static void register() {
		Routes.add("/sdk/init", r -> {
			keep(r, "adInit");
			r.json(ads(null, false));
		});
		Routes.add("/sdk/sp", r -> {
			keep(r, "adRefresh");
			r.json(ads(null, true));
		});
		Routes.add("/sdk/getAd", AdApi::getAd);
		Routes.add("/sdk/", r -> {
			keep(r, "adReports");
			r.json(Json.o("code", 0, "message", "ok"));
		});
		Routes.add("/log/interface/ping_back.jsp", AdApi::pingback);
	}

	static void keep(Req r, String list) {
		JsonObject o = new JsonObject();
		o.addProperty("path", r.path);
		for (Map.Entry<String, String> e : r.params.entrySet()) {
			o.addProperty(e.getKey(), e.getValue());
		}
		o.addProperty("time", System.currentTimeMillis());
		Store.get().list(list).add(o);
	}

	/** The ads of data/ads.json (without the "sp" flag), for one space or code when given. */
	static JsonArray ads(String space, boolean sp) {
		JsonArray out = new JsonArray();
		for (JsonElement e : Store.get().arr("ads")) {
			JsonObject a = e.getAsJsonObject();
			boolean isSp = a.has("sp") && a.get("sp").getAsBoolean();
			if (space == null ? isSp == sp : (space.equals(Json.s(a, "space")) || space.equals(Json.s(a, "code")))) {
				JsonObject c = a.deepCopy();
				c.remove("sp");
				out.add(c);
			}
		}
		return out;
	}

	/** /getAd: pid=<space> or code=<code> -> that placement's ads. */
	static void getAd(Req r) {
		keep(r, "adRequests");
		String space = r.p("pid", r.p("code", ""));
		r.json(ads(space, false));
	}

	/** The collector: a gzip of {"header":{...},"records":[...]}; each record is kept with the header. */
	static void pingback(Req r) throws IOException {
		byte[] raw = r.body;
		try {
			raw = Req.readAll(new GZIPInputStream(new ByteArrayInputStream(r.body)));
		} catch (IOException e) {
			// sent uncompressed
		}
		try {
			JsonObject o = JsonParser.parseString(new String(raw, "UTF-8")).getAsJsonObject();
			JsonObject header = o.has("header") ? o.getAsJsonObject("header") : new JsonObject();
			if (o.has("records")) {
				for (JsonElement rec : o.getAsJsonArray("records")) {
					Store.get().list("pingbacks").add(Json.o("header", header, "record", rec));
				}
			}
			r.text("text/plain;charset=UTF-8", "ok");
		} catch (RuntimeException e) {
			r.status(400, "text/plain", "bad pingback".getBytes("UTF-8"));
		}
	}
}
