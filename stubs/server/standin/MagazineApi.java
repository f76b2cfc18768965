package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Brands, magazine issues and comics (magdetail.json, maglist.json, brand.json, brandbysort.json,
 * latestmagarticles.json, comic/*). Content: data/brands.json, data/magazines.json (MagazineItem objects;
 * "url" names the issue's file, served from data/files/), data/brandsorts.json (sort id -> channel keys
 * "2-<id>"), data/comics.json ({comicInfo, chapterList} each).
 */
public class MagazineApi {

	static void register() {
		Files.make(".vx", NewMagWriter::make);
		Files.make(".vmag", OldMagWriter::make);
		Routes.add("json/magdetail.json", MagazineApi::magDetail);
		Routes.add("json/maglist.json", r -> r.ok(Json.slice(issues(r.p("id", "")), r.i("pageindex", 0), r.i("pagesize", 0))));
		Routes.add("json/brand.json", MagazineApi::brand);
		Routes.add("json/brandbysort.json", MagazineApi::brandBySort);
		Routes.add("json/latestmagarticles.json", MagazineApi::latestArticles);
		Routes.add("json/comic/comiclist.json", MagazineApi::comicList);
		Routes.add("json/comic/comicdetail.json", MagazineApi::comicDetail);
		Routes.add("json/comic/chapterdetail.json", MagazineApi::chapterDetail);
		Routes.add("/product/appCheck.as", MagazineApi::appCheck);
		Routes.add("json/comic/comicheat.json", r -> {
			Store.get().count("comicHeat", r.p("comic_id", ""), Math.max(0, r.i("heatCount", 1)));
			r.ok("");
		});
	}

	/** The issues of a brand, newest first. */
	static JsonArray issues(String brandId) {
		JsonArray out = new JsonArray();
		for (JsonElement e : Store.get().arr("magazines")) {
			if (brandId.equals(Json.s(e.getAsJsonObject(), "brandId"))) {
				out.add(e);
			}
		}
		return out;
	}

	/** magdetail.json: id[, type] -> MagazineItem with its pv counted. */
	static void magDetail(Req r) {
		JsonObject m = Store.get().byId("magazines", r.p("id", ""));
		if (m == null) {
			r.env(-1, "杂志不存在", "");
			return;
		}
		m = m.deepCopy();
		m.addProperty("pv", Json.i(m, "pv") + Store.get().count("magViews", r.p("id", ""), 1));
		r.ok(m);
	}

	/** brand.json: id -> Brand, its issues as newestInfo (a TopicInfo of template 101 items, action 12). */
	static void brand(Req r) {
		JsonObject b = Store.get().byId("brands", r.p("id", ""));
		if (b == null) {
			r.env(-1, "品牌不存在", "");
			return;
		}
		b = b.deepCopy();
		b.addProperty("subCount", Json.i(b, "subCount") + Store.get().count("subCounts", "2-" + Json.s(b, "id"), 0));
		b.add("newestInfo", issueFeed(b));
		r.ok(b);
	}

	/** A brand's issues as a TopicInfo: one block of template 117 (a brand's issues, its footer the issue list) items whose action 12 opens the issue. */
	static JsonObject issueFeed(JsonObject b) {
		JsonArray its = new JsonArray();
		for (JsonElement e : issues(Json.s(b, "id"))) {
			JsonObject m = e.getAsJsonObject();
			its.add(Json.o("id", Json.i(m, "id"), "title", Json.s(m, "caption"), "subtitle", Json.s(m, "brandPeriod"), "desc", Json.s(m, "desc"),
					"img", Json.s(m, "img"), "mimg", Json.s(m, "mimg"), "bigimg", Json.s(m, "bimg"), "action", 12, "url", Json.s(m, "id"),
					"stypeid", 2, "time", Json.l(m, "time"), "status", 0));
		}
		return Json.o("id", Json.i(b, "id"), "name", Json.s(b, "name"), "type", 2, "count", its.size(), "status", 0,
				"feedlist", Json.a(Json.o("id", Json.i(b, "id") * 10, "name", "往期", "templet", 117, "count", its.size(), "items", its)));
	}

	/** brandbysort.json: sortid -> the channels (Subscription JSON) of that sort. */
	static void brandBySort(Req r) {
		JsonArray out = new JsonArray();
		JsonElement keys = Store.get().obj("brandsorts").get(r.p("sortid", ""));
		if (keys != null) {
			int uid = r.uid();
			for (JsonElement k : keys.getAsJsonArray()) {
				JsonObject c = UserApi.channel(k.getAsString());
				if (c != null) {
					c.addProperty("isSubscribed", UserApi.subscribed(uid, Json.s(c, "type"), Json.s(c, "id")));
					out.add(c);
				}
			}
		}
		r.ok(out);
	}

	/** latestmagarticles.json: id (issue) -> NewsModel of its first article. */
	static void latestArticles(Req r) {
		JsonObject m = Store.get().byId("magazines", r.p("id", ""));
		String first = m != null && m.has("articles") && m.getAsJsonArray("articles").size() > 0
				? m.getAsJsonArray("articles").get(0).getAsString() : null;
		JsonObject it = first == null ? null : ContentApi.item(first);
		if (it == null) {
			r.env(-1, "暂无文章", "");
			return;
		}
		r.ok(ContentApi.newsModel(it, "1"));
	}

	// ---- comics ----

	/** comic/comiclist.json: group, pageindex (offset), pagesize -> root {code, data[comicInfo]}. */
	static void comicList(Req r) {
		JsonArray all = new JsonArray();
		String group = r.p("group", "");
		for (JsonElement e : Store.get().arr("comics")) {
			JsonObject c = e.getAsJsonObject();
			if (group.length() == 0 || "0".equals(group) || group.equals(Json.s(c, "group"))) {
				all.add(c.getAsJsonObject("comicInfo"));
			}
		}
		r.ok(Json.slice(all, r.i("pageindex", 0), r.i("pagesize", 0)));
	}

	static JsonObject comic(String id) {
		for (JsonElement e : Store.get().arr("comics")) {
			if (id.equals(Json.s(e.getAsJsonObject().getAsJsonObject("comicInfo"), "id"))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** comic/comicdetail.json: comic_id -> data{comicInfo, chapterList}. */
	static void comicDetail(Req r) {
		JsonObject c = comic(r.p("comic_id", ""));
		if (c == null) {
			r.env(-1, "漫画不存在", "");
			return;
		}
		r.ok(Json.o("comicInfo", c.get("comicInfo"), "chapterList", c.get("chapterList")));
	}

	/** comic/chapterdetail.json: comic_id, chapter_id -> data{id,title,type,count,cover,hot,items[{id,img}],newestList}. */
	static void chapterDetail(Req r) {
		JsonObject c = comic(r.p("comic_id", ""));
		JsonObject ch = c == null ? null : Json.find(c.getAsJsonArray("chapterList"), "id", r.p("chapter_id", ""));
		if (ch == null) {
			r.env(-1, "章节不存在", "");
			return;
		}
		JsonObject info = c.getAsJsonObject("comicInfo");
		int n = Json.i(ch, "imageTotal");
		JsonArray pages = new JsonArray();
		for (int i = 1; i <= n; i++) {
			pages.add(Json.o("id", i, "img", Files.img("comic" + Json.s(info, "id") + "_" + Json.s(ch, "id") + "_" + i) + "?w=480&h=680"));
		}
		JsonArray newest = new JsonArray();
		for (JsonElement e : Store.get().arr("comics")) {
			JsonObject o = e.getAsJsonObject().getAsJsonObject("comicInfo");
			if (!Json.s(o, "id").equals(Json.s(info, "id"))) {
				newest.add(Json.o("id", Json.s(o, "id"), "cover", Json.s(o, "cover"), "title", Json.s(o, "name"), "type", 111,
						"lastTime", Json.l(o, "lastTime")));
			}
		}
		r.ok(Json.o("id", Json.s(ch, "id"), "title", Json.s(info, "name") + " " + Json.s(ch, "name"), "type", 111, "count", n,
				"cover", Json.s(info, "cover"), "hot", Store.get().count("comicHeat", Json.s(info, "id"), 0) + 100,
				"items", pages, "newestList", newest));
	}

	/** The store's update check of the viewer (appCheck.as?appInfo=<pkg>@<version>): no update (resultCode 0). */
	static void appCheck(Req r) {
		String info = r.p("appInfo", "");
		String pkg = info.indexOf('@') > 0 ? info.substring(0, info.indexOf('@')) : info;
		r.text("text/xml;charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><appId>" + ContentApi.esc(pkg)
				+ "</appId><resultCode>0</resultCode></result>");
	}
}
