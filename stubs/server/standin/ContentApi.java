package standin;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Channel feeds and their kin (newdatalist.json, hotarticle.json, headmag.json, ...). Content: data/feeds.json,
 * an object from channel id to a TopicInfo ("feedlist" blocks whose items carry "time" in ms; "headerlist",
 * "banner", "recommendlist", "functionlist" go with the first page only), "default" for channels without one;
 * data/headmag.json.
 */
public class ContentApi {

	static final int PAGE = 10;

	static void register() {
		synchronized (ContentApi.class) {
			items = null;
		}
		Routes.add("json/newdatalist.json", ContentApi::dataList);
		Routes.add("json/hotarticle.json", r -> r.ok(feed(feedData("hot"), r.l("ot", 0), r.l("nt", 0), PAGE)));
		Routes.add("json/headmag.json", ContentApi::headMag);
		Routes.add("json/discovery.json", ContentApi::headMag);
		Routes.add("json/selfmedia.json", r -> r.ok(feed(selfMedia(r.p("id", "")), r.l("ot", 0), r.l("nt", 0), PAGE)));
		Routes.add("json/special.json", r -> r.ok(feed(feedData("special" + r.p("id", "")), 0, 0, 100)));
		Routes.add("json/mypageant.json", r -> r.ok(feed(feedData("pageant"), r.l("ot", 0), r.l("nt", 0), PAGE)));
		Routes.add("json/getnews.json", ContentApi::news);
		Routes.add("json/gallery.json", ContentApi::gallery);
		Routes.add("json/commentlist.json", ContentApi::commentList);
		Routes.add("json/comment.json", ContentApi::comment);
		Routes.add("json/collect.json", ContentApi::collect);
		Routes.add("json/mycollect.json", ContentApi::myCollect);
		Routes.add("json/heat.json", ContentApi::heat);
		Routes.add("json/reportread.json", r -> {
			MeApi.bump("reads", r.uid());
			Store.get().count("readCounts", r.p("type", "") + "-" + r.p("id", ""), 1);
			r.ok("");
		});
		Routes.add("json/reportshare.json", r -> {
			MeApi.bump("shares", r.uid());
			r.ok("");
		});
		Routes.add("json/getvote.json", ContentApi::getVote);
		Routes.add("json/submitvote.json", ContentApi::submitVote);
		Routes.add("json/searchtag.json", r -> r.ok(Store.get().arr("searchtags")));
		Routes.add("json/searchad.json", r -> r.ok(Store.get().obj("searchad")));
		Routes.add("json/search.json", ContentApi::search);
		Routes.add("json/selfmedialist.json", ContentApi::selfMediaList);
		Routes.add("json/selfmediarecommend.json", r -> r.ok(feed(feedData("selfmedia"), 0, 0, PAGE)));
		Routes.add("json/apprecommend.json", r -> r.ok(Store.get().arr("apps")));
		Routes.add("json/log.jsp", r -> {
			Store.get().list("adlog").add(Json.o("uid", r.uid(), "detail", r.p("detail", ""), "time", System.currentTimeMillis()));
			r.ok("");
		});
		Routes.add("vhtml/", ContentApi::page);
		Routes.add("/h5/", ContentApi::page);
		Routes.add("/x1-wap/", ContentApi::page);
		Routes.add("/u.ashx", ContentApi::page);
		Routes.add("/spider/", ContentApi::page);
	}

	// ---- items (the feed items of data/feeds.json, by id) ----

	private static java.util.Map<String, JsonObject> items;
	private static java.util.Map<String, String> itemFeed;

	/** The feed item with this id (its first appearance in data/feeds.json), or null. */
	static synchronized JsonObject item(String id) {
		if (items == null) {
			items = new java.util.LinkedHashMap<String, JsonObject>();
			itemFeed = new java.util.HashMap<String, String>();
			JsonObject all = Store.get().obj("feeds");
			for (String feed : all.keySet()) {
				JsonObject info = all.getAsJsonObject(feed);
				// the carousel first, as the channel shows it
				if (info.has("banner")) {
					index(info.get("banner"), feed);
				}
				for (String k : new String[] { "headerlist", "feedlist", "functionlist" }) {
					if (info.has(k)) {
						for (JsonElement b : info.getAsJsonArray(k)) {
							index(b, feed);
						}
					}
				}
				if (info.has("recommendlist")) {
					index(info.get("recommendlist"), feed);
				}
			}
		}
		if (id != null && id.indexOf(':') >= 0) {
			id = id.substring(id.indexOf(':') + 1);
		}
		return id == null ? null : items.get(id);
	}

	private static void index(JsonElement block, String feed) {
		for (JsonElement it : items(block)) {
			String id = Json.s(it.getAsJsonObject(), "id");
			if (!items.containsKey(id)) {
				items.put(id, it.getAsJsonObject());
				itemFeed.put(id, feed);
			}
		}
	}

	/** Other items of the feed an item is in, newest first, at most n. */
	static JsonArray related(String id, int n, boolean byHeat) {
		item(id);
		String feed = itemFeed.get(id);
		List<JsonObject> list = new ArrayList<JsonObject>();
		synchronized (ContentApi.class) {
			for (java.util.Map.Entry<String, JsonObject> e : items.entrySet()) {
				if (!e.getKey().equals(id) && feed != null && feed.equals(itemFeed.get(e.getKey()))) {
					list.add(e.getValue());
				}
			}
		}
		if (byHeat) {
			list.sort((a, b) -> hot(b) - hot(a));
		}
		JsonArray out = new JsonArray();
		for (int i = 0; i < list.size() && i < n; i++) {
			JsonObject it = list.get(i);
			out.add(Json.o("id", Json.s(it, "id"), "type", String.valueOf(Json.i(it, "stypeid")), "title", Json.s(it, "title"),
					"time", Json.l(it, "time"), "url", articleUrl(Json.s(it, "id")), "priurl", "", "hot", hot(it),
					"commentCount", commentCount(Json.s(it, "id")), "img", Json.s(it, "img")));
		}
		return out;
	}

	/** An item's heat: its own plus what clients sent. */
	static int hot(JsonObject it) {
		return Json.i(it, "hot") + Store.get().count("heat", Json.s(it, "id"), 0);
	}

	static String articleUrl(String id) {
		return "http://203.0.113.10/x1-interface-v5/vhtml/article.vhtml?id=" + id;
	}

	/** getnews.json: type, id, tagid -> NewsModel. */
	static void news(Req r) {
		String id = r.p("id", "");
		JsonObject it = item(id);
		if (it == null) {
			r.env(-1, "文章不存在", "");
			return;
		}
		r.ok(newsModel(it, r.p("type", "1")));
	}

	static JsonObject newsModel(JsonObject it, String type) {
		String id = Json.s(it, "id");
		// data/articles.json: the article's original link (priurl), or magType 1 and the issue it is in
		JsonObject own = Store.get().obj("articles").getAsJsonObject(id);
		JsonObject issue = Json.i(own, "magType") == 1 ? Store.get().byId("magazines", Json.s(own, "priurl")) : null;
		JsonObject brand = Store.get().byId("brands", issue == null ? "201" : Json.s(issue, "brandId"));
		JsonArray mags = new JsonArray();
		if (brand != null) {
			for (JsonElement e : MagazineApi.issues(Json.s(brand, "id"))) {
				JsonObject m = e.getAsJsonObject();
				mags.add(Json.o("id", Json.s(m, "id"), "caption", Json.s(m, "caption"), "img", Json.s(m, "img"),
						"downType", Json.s(m, "downType"), "url", Json.s(m, "url")));
			}
		}
		return Json.o("id", id, "type", type, "title", Json.s(it, "title"), "time", Json.l(it, "time"),
				"url", articleUrl(id), "priurl", Json.s(own, "priurl"), "hot", hot(it), "commentCount", commentCount(id),
				"newestList", related(id, 4, false), "hotestList", related(id, 4, true), "magType", Json.i(own, "magType"),
				"shareUrl", articleUrl(id), "img", Json.s(it, "img"),
				"brandInfo", Json.o("id", brand == null ? "0" : Json.s(brand, "id"), "name", brand == null ? "" : Json.s(brand, "name"),
						"type", brand == null ? "" : Json.s(brand, "type"), "magList", mags));
	}

	/** gallery.json: type, id -> GalleryMeta fields + items[{img,desc}] + newestList + hotestList. */
	static void gallery(Req r) {
		String id = r.p("id", "");
		JsonObject it = item(id);
		if (it == null) {
			r.env(-1, "图集不存在", "");
			return;
		}
		JsonObject g = galleryMeta(it);
		int n = Math.max(1, Json.i(it, "piccount"));
		JsonArray pics = new JsonArray();
		for (int i = 1; i <= n; i++) {
			pics.add(Json.o("img", Files.img("g" + id + "_" + i) + "?w=480&h=320", "desc", Json.s(it, "title") + "（" + i + "/" + n + "）"));
		}
		g.add("items", pics);
		JsonArray newest = new JsonArray(), hotest = new JsonArray();
		for (JsonElement e : related(id, 4, false)) {
			JsonObject x = item(e.getAsJsonObject().get("id").getAsString());
			newest.add(galleryMeta(x));
		}
		for (JsonElement e : related(id, 4, true)) {
			JsonObject x = item(e.getAsJsonObject().get("id").getAsString());
			hotest.add(galleryMeta(x));
		}
		g.add("newestList", newest);
		g.add("hotestList", hotest);
		r.ok(g);
	}

	static JsonObject galleryMeta(JsonObject it) {
		String id = Json.s(it, "id");
		return Json.o("id", id, "type", "2", "title", Json.s(it, "title"), "author", "本站", "count", Math.max(1, Json.i(it, "piccount")),
				"cover", Json.s(it, "img"), "hot", hot(it), "priurl", "", "source", Json.s(it, "source"), "tag", "",
				"time", (int) (Json.l(it, "time") / 1000), "url", articleUrl(id));
	}

	/** The article page (vhtml/article.vhtml?id=) and the other web pages (share, H5, task pages), made from the item. */
	static void page(Req r) {
		JsonObject it = item(r.p("id", ""));
		JsonElement special = Store.get().obj("feeds").get("special" + r.p("id", ""));
		String title = it != null ? Json.s(it, "title") : special != null ? Json.s(special.getAsJsonObject(), "name") : "页面";
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(esc(title)).append("</title></head><body><h1>").append(esc(title)).append("</h1>");
		if (it != null) {
			b.append("<p><img src=\"").append(Json.s(it, "bigimg")).append("\"></p>");
			JsonObject extra = Store.get().obj("articles").getAsJsonObject(Json.s(it, "id"));
			if (extra != null && extra.has("body")) {
				for (JsonElement p : extra.getAsJsonArray("body")) {
					b.append("<p>").append(esc(p.getAsString())).append("</p>");
				}
			} else {
				b.append("<p>").append(esc(Json.s(it, "desc"))).append("</p><p>").append(esc(Json.s(it, "subtitle"))).append("</p>");
			}
		}
		r.text("text/html;charset=UTF-8", b.append("</body></html>").toString());
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- comments ----

	static int commentCount(String id) {
		int n = 0;
		List<JsonObject> all = Store.get().list("comments");
		synchronized (all) {
			for (JsonObject c : all) {
				if (id.equals(Json.s(c, "itemId"))) {
					n++;
				}
			}
		}
		return n;
	}

	/** The top-level comments on an item (newest first), or all of them when id is null. */
	static List<JsonObject> cards(String id) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		List<JsonObject> all = Store.get().list("comments");
		synchronized (all) {
			for (JsonObject c : all) {
				if ((id == null || id.equals(Json.s(c, "itemId"))) && Json.s(c, "replyTo").length() == 0) {
					out.add(c);
				}
			}
		}
		out.sort((a, b) -> Long.compare(Json.l(b, "createdAt"), Json.l(a, "createdAt")));
		return out;
	}

	static List<JsonObject> replies(String commentId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		List<JsonObject> all = Store.get().list("comments");
		synchronized (all) {
			for (JsonObject c : all) {
				if (commentId.equals(Json.s(c, "replyTo"))) {
					out.add(c);
				}
			}
		}
		return out;
	}

	/** A communityUser object for uid. */
	static JsonObject communityUser(int uid) {
		JsonObject u = Store.get().user(uid);
		return Json.o("uid", uid, "nickName", u == null ? "用户" + uid : Json.s(u, "nickName"), "headIcon", u == null ? Files.img("head" + uid) : Json.s(u, "headIcon"),
				"lvl", u == null ? 1 : Json.i(u, "lvl"), "status", 0, "title", u == null ? "" : Json.s(u, "title"),
				"goods", u == null ? new JsonArray() : CommunityApi.wornGoods(uid));
	}

	/** A comment card as CommentListNewModel and CommunityMessageList read it, seen by viewer. */
	static JsonObject card(JsonObject c, int viewer) {
		String id = Json.s(c, "id");
		java.util.Map<String, JsonElement> likes = Store.get().map("likes." + id);
		JsonArray likeUsers = new JsonArray();
		synchronized (likes) {
			for (String u : likes.keySet()) {
				JsonObject cu = communityUser(Integer.parseInt(u));
				likeUsers.add(Json.o("uid", cu.get("uid"), "headIcon", cu.get("headIcon"), "status", 0));
			}
		}
		JsonArray list = new JsonArray();
		for (JsonObject rep : replies(id)) {
			list.add(Json.o("communityCommentId", Json.s(rep, "id"), "uid", Json.i(rep, "uid"), "nickName", Json.s(rep, "nickname"),
					"commentContent", Json.s(rep, "content"), "replyUid", Json.i(rep, "replyUid"), "replyName", Json.s(rep, "replyName"),
					"grade", Json.i(rep, "grade")));
		}
		return Json.o("id", id, "content", Json.s(c, "content"), "createdAt", Json.l(c, "createdAt"),
				"communityUser", communityUser(Json.i(c, "uid")),
				"likeInfo", Json.o("likeCount", likes.size(), "liked", likes.containsKey(String.valueOf(viewer)), "likeUserList", likeUsers),
				"communityCommentInfo", Json.o("commentCount", list.size(), "commentList", list));
	}

	/** commentlist.json: type, id, pageindex (offset), pagesize, commentType (4: newest, as an array). */
	static void commentList(Req r) {
		int viewer = r.uid();
		List<JsonObject> cards = cards(r.p("id", ""));
		int type = r.i("commentType", 0);
		if (type != 4) {
			cards.sort((a, b) -> Store.get().map("likes." + Json.s(b, "id")).size() - Store.get().map("likes." + Json.s(a, "id")).size());
		}
		int start = r.i("pageindex", 0), size = r.i("pagesize", 0);
		JsonArray out = new JsonArray();
		for (int i = Math.max(0, start); i < cards.size() && (size <= 0 || i < start + size); i++) {
			out.add(card(cards.get(i), viewer));
		}
		if (type == 4) {
			r.ok(out);
		} else {
			r.ok(Json.o("commentCount", commentCount(r.p("id", "")), "commentCardList", out));
		}
	}

	/** comment.json (POST): type, id, nickname, content, title, magId, pageNo, sname, grade, tagid, reply_uid, reply_name, reply_id. */
	static void comment(Req r) {
		JsonObject u = UserApi.user(r);
		String content = r.p("content", "").trim();
		if (content.length() == 0) {
			r.env(-1, "评论内容不能为空", "");
			return;
		}
		String id = String.valueOf(Store.get().newId());
		String replyTo = r.p("reply_id", "");
		if ("0".equals(replyTo) || "null".equals(replyTo)) {
			replyTo = "";
		}
		// a reply (grade 2, or 3 to another reply) is sent with id = the comment it belongs to
		if (r.i("grade", 1) >= 2) {
			replyTo = r.p("id", "");
		}
		String nick = r.p("nickname", "");
		if (nick.length() == 0 || "null".equals(nick)) {
			nick = Json.s(u, "nickName");
		}
		Store.get().list("comments").add(Json.o("id", id, "type", r.p("type", ""), "itemId", r.p("id", ""), "uid", Json.i(u, "uid"),
				"nickname", nick, "content", content, "title", r.p("title", ""), "magId", r.p("magId", ""), "pageNo", r.p("pageNo", ""),
				"sname", r.p("sname", ""), "grade", r.i("grade", 0), "tagid", r.p("tagid", ""), "replyTo", replyTo,
				"replyUid", r.i("reply_uid", 0), "replyName", r.p("reply_name", ""), "createdAt", System.currentTimeMillis()));
		MeApi.bump("comments", Json.i(u, "uid"));
		r.env(0, "评论成功", id);
	}

	// ---- collections and heat ----

	/** collect.json: detail=<type>-<id>=<0 collect|1 remove>=<tagid>,... */
	static void collect(Req r) {
		int uid = Json.i(UserApi.user(r), "uid");
		java.util.Map<String, JsonElement> m = Store.get().map("collect." + uid);
		for (String d : r.p("detail", "").split(",")) {
			String[] f = d.split("=", -1);
			if (f.length < 2 || f[0].indexOf('-') < 0) {
				continue;
			}
			String type = f[0].substring(0, f[0].indexOf('-')), id = f[0].substring(f[0].indexOf('-') + 1);
			if ("0".equals(f[1])) {
				if (!m.containsKey(f[0])) {
					MeApi.bump("collects", uid);
				}
				m.remove(f[0]);
				m.put(f[0], Json.o("type", type, "id", id, "tagid", f.length > 2 ? f[2] : "", "time", System.currentTimeMillis()));
			} else {
				m.remove(f[0]);
			}
		}
		r.ok("");
	}

	/** mycollect.json: the collected items (newest first) as a TopicInfo; pageindex (offset), pagesize. */
	static void myCollect(Req r) {
		int uid = Json.i(UserApi.user(r), "uid");
		java.util.Map<String, JsonElement> m = Store.get().map("collect." + uid);
		List<JsonElement> all;
		synchronized (m) {
			all = new ArrayList<JsonElement>(m.values());
		}
		java.util.Collections.reverse(all);
		int start = r.i("pageindex", 0), size = r.i("pagesize", 0);
		JsonArray its = new JsonArray();
		for (int i = Math.max(0, start); i < all.size() && (size <= 0 || i < start + size); i++) {
			JsonObject c = all.get(i).getAsJsonObject();
			JsonObject it = item(Json.s(c, "id"));
			if (it == null) {
				continue;
			}
			it = it.deepCopy();
			it.addProperty("url", Json.s(c, "id").indexOf(':') >= 0 ? Json.s(c, "id").substring(Json.s(c, "id").indexOf(':') + 1) : Json.s(c, "id"));
			it.addProperty("stypeid", Json.i(c, "type"));
			it.addProperty("time", Json.l(c, "time"));
			its.add(it);
		}
		// one block an item, as CollectionUtil reads the first item of each block; none when nothing is collected
		JsonArray blocks = new JsonArray();
		for (JsonElement it : its) {
			blocks.add(Json.o("id", blocks.size() + 1, "name", "", "templet", 103, "updatecount", 0, "more", "", "count", 1, "linkUrl", "",
					"items", Json.a(it)));
		}
		r.ok(Json.o("id", 0, "name", "我的收藏", "type", 0, "count", all.size(), "status", 0, "timestamp", System.currentTimeMillis(),
				"oldTimestamp", 0, "newTimestamp", 0, "feedlist", blocks));
	}

	/** heat.json: type, id, heatCount. */
	static void heat(Req r) {
		int n = Math.max(0, r.i("heatCount", 1));
		Store.get().count("heat", r.p("id", ""), n);
		MeApi.bump("heatByUser", Json.i(UserApi.user(r), "uid"), n);
		r.ok("");
	}

	// ---- votes ----

	/** getvote.json: id -> the vote of data/votes.json with the kept tallies. */
	static void getVote(Req r) {
		JsonObject v = Store.get().byId("votes", r.p("id", ""));
		if (v == null) {
			r.env(-1, "投票不存在", "");
			return;
		}
		v = v.deepCopy();
		int total = 0;
		for (JsonElement m : v.getAsJsonArray("votes")) {
			for (JsonElement o : m.getAsJsonObject().getAsJsonArray("options")) {
				JsonObject opt = o.getAsJsonObject();
				int n = Json.i(opt, "count") + Store.get().count("voteTally", Json.s(v, "id") + "/" + Json.s(m.getAsJsonObject(), "id") + "/" + Json.s(opt, "id"), 0);
				opt.addProperty("count", n);
				total += n;
			}
		}
		v.addProperty("count", total);
		r.ok(v);
	}

	/** submitvote.json: id, encrypt, detail=<modelId>=<optId>,<optId>;...[;info=<base64>]. */
	static void submitVote(Req r) {
		String id = r.p("id", "");
		int uid = r.uid();
		String key = id + "/" + uid;
		if (Store.get().map("voted").containsKey(key)) {
			r.env(-1, "您已经投过票了", false);
			return;
		}
		String detail = r.p("detail", "");
		String info = r.p("info");
		for (String part : detail.split(";")) {
			if (part.startsWith("info=")) {
				info = part.substring(5);
				continue;
			}
			int eq = part.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			for (String opt : part.substring(eq + 1).split(",")) {
				if (opt.length() > 0) {
					Store.get().count("voteTally", id + "/" + part.substring(0, eq) + "/" + opt, 1);
				}
			}
		}
		Store.get().map("voted").put(key, Json.o("detail", detail, "info", info == null ? "" : info.replace(' ', '+')));
		r.ok(true);
	}

	// ---- search and self-media ----

	/** search.json (POST): type, keyword -> the items, channels, brands and self-media whose names hold it. */
	static void search(Req r) {
		String kw = r.p("keyword", "").trim();
		JsonArray tags = new JsonArray(), mags = new JsonArray(), medias = new JsonArray(), arts = new JsonArray(), gals = new JsonArray();
		if (kw.length() > 0) {
			for (JsonElement e : Store.get().arr("channels")) {
				JsonObject c = e.getAsJsonObject();
				if (Json.s(c, "name").contains(kw)) {
					JsonObject o = UserApi.channel(Json.s(c, "type") + "-" + Json.s(c, "id"));
					o.addProperty("isSubscribed", UserApi.subscribed(r.uid(), Json.s(c, "type"), Json.s(c, "id")));
					(Json.i(c, "type") == 2 ? mags : Json.i(c, "type") == 10 ? medias : tags).add(o);
				}
			}
			item("");
			synchronized (ContentApi.class) {
				for (JsonObject it : items.values()) {
					if (Json.s(it, "title").contains(kw)) {
						JsonObject o = it.deepCopy();
						(Json.i(it, "action") == 102 ? gals : arts).add(o);
					}
				}
			}
		}
		int type = r.i("type", 0);
		JsonObject out = Json.o("type", type, "tagSearchs", tags, "magSearchs", mags, "selfMediaSearchs", medias,
				"articleSearchs", arts, "gallerySearchs", gals);
		// a kind asked for (1 channels, 2 magazines, 3 articles, 4 galleries, 5 self-media; 0 all) keeps its group only
		String[] kinds = { "tagSearchs", "magSearchs", "articleSearchs", "gallerySearchs", "selfMediaSearchs" };
		for (int k = 1; k <= kinds.length; k++) {
			if (type != 0 && type != k) {
				out.add(kinds[k - 1], new JsonArray());
			}
		}
		r.ok(out);
	}

	/** selfmedialist.json: pageindex (offset), pagesize -> {count, list[{id,name,desc,icon}]}. */
	static void selfMediaList(Req r) {
		JsonArray all = new JsonArray();
		for (JsonElement e : Store.get().arr("channels")) {
			JsonObject c = e.getAsJsonObject();
			if (Json.i(c, "type") == 10) {
				all.add(Json.o("id", Json.i(c, "id"), "name", Json.s(c, "name"), "desc", Json.s(c, "desc"), "icon", Json.s(c, "logo")));
			}
		}
		r.ok(Json.o("count", all.size(), "list", Json.slice(all, r.i("pageindex", 0), r.i("pagesize", 0))));
	}

	/** The TopicInfo of data/feeds.json under name, or its "default". */
	static JsonObject feedData(String name) {
		JsonObject all = Store.get().obj("feeds");
		JsonElement e = all.get(name);
		if (e == null || !e.isJsonObject()) {
			e = all.get("default");
		}
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	/** A self-media account's feed: the items of the self-media feed whose source is its name (all without an account). */
	static JsonObject selfMedia(String id) {
		JsonObject info = feedData("selfmedia").deepCopy();
		JsonObject account = UserApi.channel("10-" + id);
		for (JsonElement b : account == null ? new JsonArray() : info.getAsJsonArray("feedlist")) {
			items(b).asList().removeIf(it -> !Json.s(account, "name").equals(Json.s(it.getAsJsonObject(), "source")));
		}
		return info;
	}

	/**
	 * newdatalist.json: type, id, category, ot/nt (older than ot / newer than nt) or t. A brand's channel (type 2)
	 * lists its issues; a self-media channel (type 10) without a feed of its own its part of the self-media feed.
	 */
	static void dataList(Req r) {
		String id = r.p("id", "0");
		JsonObject info = feedData(id);
		if ("2".equals(r.p("type")) && Store.get().byId("brands", id) != null) {
			info = MagazineApi.issueFeed(Store.get().byId("brands", id));
		} else if ("10".equals(r.p("type")) && !Store.get().obj("feeds").has(id)) {
			info = selfMedia(id);
		}
		JsonObject out = feed(info, r.l("ot", 0), Math.max(r.l("nt", 0), r.l("t", 0)), PAGE);
		out.addProperty("id", r.i("id", 0));
		out.addProperty("type", r.i("type", 0));
		JsonObject ch = UserApi.channel(r.p("type", "1") + "-" + id);
		if (ch != null && !out.has("name")) {
			out.addProperty("name", Json.s(ch, "name"));
		}
		r.ok(out);
	}

	/**
	 * One page of a TopicInfo: the feed items older than ot (ot>0), newer than nt (nt>0) or the newest (both 0),
	 * at most size of them, newest first, in their blocks; timestamps and count set from the page.
	 */
	static JsonObject feed(JsonObject info, long ot, long nt, int size) {
		JsonObject out = info.deepCopy();
		JsonArray blocks = out.has("feedlist") ? out.getAsJsonArray("feedlist") : new JsonArray();
		List<Long> times = new ArrayList<Long>();
		for (JsonElement b : blocks) {
			for (JsonElement it : items(b)) {
				long t = Json.l(it.getAsJsonObject(), "time");
				if ((ot <= 0 || t < ot) && (nt <= 0 || t > nt)) {
					times.add(t);
				}
			}
		}
		times.sort((a, b) -> Long.compare(b, a));
		long floor = times.size() > size ? times.get(size - 1) : Long.MIN_VALUE;
		JsonArray kept = new JsonArray();
		long oldest = Long.MAX_VALUE, newest = 0;
		int count = 0;
		for (JsonElement b : blocks) {
			JsonObject block = b.getAsJsonObject();
			JsonArray its = new JsonArray();
			for (JsonElement it : items(block)) {
				long t = Json.l(it.getAsJsonObject(), "time");
				if ((ot <= 0 || t < ot) && (nt <= 0 || t > nt) && t >= floor && count < size) {
					its.add(it);
					count++;
					oldest = Math.min(oldest, t);
					newest = Math.max(newest, t);
				}
			}
			if (its.size() > 0) {
				block.add("items", its);
				block.addProperty("count", its.size());
				kept.add(block);
			}
		}
		out.add("feedlist", kept);
		if (ot > 0 || nt > 0) {
			out.remove("headerlist");
			out.remove("banner");
			out.remove("recommendlist");
			out.remove("functionlist");
		}
		out.addProperty("count", count);
		out.addProperty("timestamp", System.currentTimeMillis());
		out.addProperty("oldTimestamp", count == 0 ? ot : oldest);
		out.addProperty("newTimestamp", count == 0 ? nt : newest);
		if (!out.has("status")) {
			out.addProperty("status", 0);
		}
		return out;
	}

	private static JsonArray items(JsonElement block) {
		JsonObject b = block.getAsJsonObject();
		return b.has("items") && b.get("items").isJsonArray() ? b.getAsJsonArray("items") : new JsonArray();
	}

	/** headmag.json: data{hotMag, mtlist, banner} from data/headmag.json, subscriptions flagged for the user. */
	static void headMag(Req r) {
		int uid = UserApi.user(r).get("uid").getAsInt();
		JsonObject d = Store.get().obj("headmag").deepCopy();
		if (d.has("hotMag")) {
			mark(d.getAsJsonObject("hotMag"), uid);
		}
		if (d.has("mtlist")) {
			for (JsonElement e : d.getAsJsonArray("mtlist")) {
				mark(e.getAsJsonObject(), uid);
			}
		}
		r.ok(d);
	}

	/** Flags the children of a SubscriptionSet with the user's subscription state. */
	static void mark(JsonObject set, int uid) {
		if (!set.has("subscribes")) {
			return;
		}
		for (JsonElement e : set.getAsJsonArray("subscribes")) {
			JsonObject c = e.getAsJsonObject();
			c.addProperty("isSubscribed", UserApi.subscribed(uid, Json.s(c, "type"), Json.s(c, "id")));
		}
	}
}
