package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * The community: users, their posts (the comments on content, with their likes and replies), follows,
 * backgrounds (community/*.json). Content: data/community.json ("users" made at start with their uids,
 * "posts" made as comments, "follows" [uid, uid]), data/backgrounds.json ([{id,url}]).
 */
public class CommunityApi {

	static final int PAGE = 10;

	static void register() {
		seed();
		Routes.add("json/community/square.json", CommunityApi::square);
		Routes.add("json/community/communitymessagelist.json", CommunityApi::friendsMessages);
		Routes.add("json/community/mymessagelist.json", CommunityApi::userMessages);
		Routes.add("json/community/fire.json", CommunityApi::like);
		Routes.add("json/community/secondcomments.json", CommunityApi::replies);
		Routes.add("json/community/fans.json", r -> r.ok(userList(r, fansOf(r.i("communityuid", r.uid())))));
		Routes.add("json/community/friends.json", r -> r.ok(userList(r, followsOf(r.i("communityuid", r.uid())))));
		Routes.add("json/community/userexpert.json", CommunityApi::experts);
		Routes.add("json/community/follow.json", CommunityApi::follow);
		Routes.add("json/community/myrank.json", CommunityApi::rank);
		Routes.add("json/community/communityuser.json", CommunityApi::communityUser);
		Routes.add("json/community/backgrounds.json", r -> r.ok(Store.get().arr("backgrounds")));
		Routes.add("json/community/changebackground.json", CommunityApi::changeBackground);
	}

	/** Makes the users, posts and follows of data/community.json. */
	static void seed() {
		Store st = Store.get();
		JsonObject c = st.obj("community");
		if (c.has("users")) {
			for (JsonElement e : c.getAsJsonArray("users")) {
				JsonObject d = e.getAsJsonObject();
				JsonObject u = st.newUser(null, 0, Json.i(d, "uid"));
				for (String k : d.keySet()) {
					u.add(k, d.get(k).deepCopy());
				}
			}
		}
		if (c.has("posts")) {
			for (JsonElement e : c.getAsJsonArray("posts")) {
				JsonObject p = e.getAsJsonObject().deepCopy();
				p.addProperty("id", String.valueOf(st.newId()));
				if (!p.has("replyTo")) {
					p.addProperty("replyTo", "");
				}
				st.list("comments").add(p);
			}
		}
		if (c.has("follows")) {
			for (JsonElement e : c.getAsJsonArray("follows")) {
				JsonArray f = e.getAsJsonArray();
				st.map("follows." + f.get(0).getAsInt()).put(f.get(1).getAsString(), new JsonPrimitive(System.currentTimeMillis() / 1000));
			}
		}
	}

	static boolean follows(int uid, int other) {
		return uid != 0 && Store.get().map("follows." + uid).containsKey(String.valueOf(other));
	}

	static List<Integer> followsOf(int uid) {
		List<Integer> out = new ArrayList<Integer>();
		for (String k : new ArrayList<String>(Store.get().map("follows." + uid).keySet())) {
			out.add(Integer.parseInt(k));
		}
		return out;
	}

	static List<Integer> fansOf(int uid) {
		List<Integer> out = new ArrayList<Integer>();
		for (JsonObject u : Store.get().users()) {
			if (follows(Json.i(u, "uid"), uid)) {
				out.add(Json.i(u, "uid"));
			}
		}
		return out;
	}

	/** The goods a user wears, as {id,type,img,status}, upper (type 1) first. */
	static JsonArray wornGoods(int uid) {
		JsonArray out = new JsonArray();
		Map<String, JsonElement> worn = Store.get().map("worn." + uid);
		List<String> types = new ArrayList<String>(worn.keySet());
		java.util.Collections.sort(types);
		for (String t : types) {
			JsonObject g = worn.get(t).getAsJsonObject();
			out.add(Json.o("id", Json.i(g, "id"), "type", Json.i(g, "type"), "img", Json.s(g, "img"), "status", 0));
		}
		return out;
	}

	// ---- messages ----

	/** A post as CommunityMessageList reads it: the comment card with its commentObject. */
	static JsonObject message(JsonObject c, int viewer) {
		JsonObject m = ContentApi.card(c, viewer);
		JsonObject it = ContentApi.item(Json.s(c, "itemId"));
		int type = 1;
		try {
			type = Integer.parseInt(Json.s(c, "type"));
		} catch (NumberFormatException e) {
			// articles
		}
		m.add("commentObject", Json.o("communityMessageId", Json.s(c, "id"), "template", it == null ? 0 : 139, "objectType", type,
				"content", Json.s(c, "content"), "objectId", Json.s(c, "itemId"), "objectTitle", it == null ? Json.s(c, "title") : Json.s(it, "title"),
				"objectImg", it == null ? "" : Json.s(it, "img"), "magId", Json.i(c, "magId"), "pageNum", Json.i(c, "pageNo"),
				"createTime", Json.l(c, "createdAt"), "issueTime", Json.l(c, "createdAt"), "status", 0, "tagId", Json.s(c, "tagid"),
				"linkId", Json.s(c, "itemId")));
		return m;
	}

	/** The posts of the given authors (all when null), older than ot / newer than nt, newest first, one page. */
	static JsonObject messages(List<Integer> authors, long ot, long nt, int viewer) {
		List<JsonObject> cards = ContentApi.cards(null);
		JsonArray list = new JsonArray();
		long oldest = ot, newest = nt;
		for (JsonObject c : cards) {
			long t = Json.l(c, "createdAt");
			if ((authors == null || authors.contains(Json.i(c, "uid"))) && (ot <= 0 || t < ot) && (nt <= 0 || t > nt) && list.size() < PAGE) {
				list.add(message(c, viewer));
				oldest = list.size() == 1 || t < oldest ? t : oldest;
				newest = Math.max(newest, t);
			}
		}
		return Json.o("newTimeStamp", newest, "oldTimeStamp", oldest, "communityMessageList", list);
	}

	/** community/square.json: ot, nt, manual -> data{updateCount, communityMessageListVo}. */
	static void square(Req r) {
		JsonObject l = messages(null, r.l("ot", 0), r.l("nt", 0), r.uid());
		r.ok(Json.o("updateCount", l.getAsJsonArray("communityMessageList").size(), "communityMessageListVo", l));
	}

	/** community/communitymessagelist.json: the posts of those the user follows. */
	static void friendsMessages(Req r) {
		int uid = r.uid();
		r.ok(messages(followsOf(uid), r.l("ot", 0), r.l("nt", 0), uid));
	}

	/** community/mymessagelist.json: ot, nt, type[, communityuid] -> that user's (or the caller's) posts. */
	static void userMessages(Req r) {
		int viewer = r.uid();
		int who = r.i("communityuid", viewer);
		List<Integer> authors = new ArrayList<Integer>();
		authors.add(who);
		r.ok(messages(authors, r.l("ot", 0), r.l("nt", 0), viewer));
	}

	/** community/fire.json: id -> the caller likes the post (once). */
	static void like(Req r) {
		int uid = Json.i(UserApi.user(r), "uid");
		String id = r.p("id", "");
		Map<String, JsonElement> likes = Store.get().map("likes." + id);
		if (!likes.containsKey(String.valueOf(uid))) {
			likes.put(String.valueOf(uid), new JsonPrimitive(System.currentTimeMillis()));
			MeApi.bump("likes", uid);
		}
		r.ok(likes.size());
	}

	/** community/secondcomments.json: id -> data[the replies]. */
	static void replies(Req r) {
		JsonArray out = new JsonArray();
		for (JsonObject rep : ContentApi.replies(r.p("id", ""))) {
			out.add(Json.o("communityCommentId", Json.s(rep, "id"), "uid", Json.i(rep, "uid"), "nickName", Json.s(rep, "nickname"),
					"commentContent", Json.s(rep, "content"), "replyUid", Json.i(rep, "replyUid"), "replyName", Json.s(rep, "replyName"),
					"grade", Json.i(rep, "grade")));
		}
		r.ok(out);
	}

	// ---- users ----

	static JsonObject userObject(int uid) {
		JsonObject cu = ContentApi.communityUser(uid);
		return cu;
	}

	/** fans.json / friends.json: data{status, oldTimeStamp, newTimeStamp, communityUserList[{user, friends, followTime}]}. */
	static JsonObject userList(Req r, List<Integer> uids) {
		int viewer = r.uid();
		int owner = r.i("communityuid", viewer);
		long ot = r.l("ot", 0), nt = r.l("nt", 0);
		JsonArray list = new JsonArray();
		long oldest = ot, newest = nt;
		for (int uid : uids) {
			JsonElement since = Store.get().map("follows." + owner).get(String.valueOf(uid));
			if (since == null) {
				since = Store.get().map("follows." + uid).get(String.valueOf(owner));
			}
			long t = since == null ? 0 : since.getAsLong();
			if ((ot > 0 && t >= ot) || (nt > 0 && t <= nt) || list.size() >= PAGE * 2) {
				continue;
			}
			list.add(Json.o("user", userObject(uid), "friends", follows(viewer, uid) ? 1 : 0, "followTime", (int) t));
			oldest = list.size() == 1 || t < oldest ? t : oldest;
			newest = Math.max(newest, t);
		}
		return Json.o("status", 0, "oldTimeStamp", oldest, "newTimeStamp", newest, "communityUserList", list);
	}

	/** community/userexpert.json: pageindex (offset), pagesize -> the users with most posts. */
	static void experts(Req r) {
		int viewer = r.uid();
		List<JsonObject> users = Store.get().users();
		users.sort((a, b) -> posts(Json.i(b, "uid")) - posts(Json.i(a, "uid")));
		JsonArray all = new JsonArray();
		for (JsonObject u : users) {
			int uid = Json.i(u, "uid");
			if (uid == viewer || posts(uid) == 0) {
				continue;
			}
			JsonObject o = userObject(uid);
			o.addProperty("friends", follows(viewer, uid) ? 1 : 0);
			all.add(o);
		}
		r.ok(Json.slice(all, r.i("pageindex", 0), r.i("pagesize", 0)));
	}

	static int posts(int uid) {
		int n = 0;
		for (JsonObject c : ContentApi.cards(null)) {
			if (Json.i(c, "uid") == uid) {
				n++;
			}
		}
		return n;
	}

	/** community/follow.json: type 1 follow / 0 unfollow, communityuid. -9201 no user, -9202 bad type, -9203 too many. */
	static void follow(Req r) {
		int uid = Json.i(UserApi.user(r), "uid");
		int other = r.i("communityuid", 0);
		if (other == 0 || other == uid || Store.get().user(other) == null) {
			r.env(-9201, "用户不存在", "");
			return;
		}
		String type = r.p("type", "");
		Map<String, JsonElement> m = Store.get().map("follows." + uid);
		if ("1".equals(type)) {
			if (m.size() >= Json.i(Store.get().obj("community"), "maxFollows") && !m.containsKey(String.valueOf(other))) {
				r.env(-9203, "关注数已达上限", "");
				return;
			}
			m.put(String.valueOf(other), new JsonPrimitive(System.currentTimeMillis() / 1000));
		} else if ("0".equals(type)) {
			m.remove(String.valueOf(other));
		} else {
			r.env(-9202, "类型错误", "");
			return;
		}
		r.ok("");
	}

	/** community/myrank.json -> data: the caller's place by posts. */
	static void rank(Req r) {
		int uid = r.uid();
		int mine = posts(uid), place = 1;
		for (JsonObject u : Store.get().users()) {
			if (Json.i(u, "uid") != uid && posts(Json.i(u, "uid")) > mine) {
				place++;
			}
		}
		r.ok(place);
	}

	/** community/communityuser.json: communityuid -> data{user{...}, friends, background}. */
	static void communityUser(Req r) {
		int viewer = r.uid();
		int who = r.i("communityuid", viewer);
		JsonObject u = Store.get().user(who);
		if (u == null) {
			r.env(-9201, "用户不存在", "");
			return;
		}
		r.ok(MeApi.personInfo(u, viewer));
	}

	/** community/changebackground.json: bid (one of data/backgrounds.json, 0 the app's default) or an uploaded picture -> data{url}. */
	static void changeBackground(Req r) {
		JsonObject u = UserApi.user(r);
		String url = null;
		if ("0".equals(r.p("bid"))) {
			url = "";
		} else if (r.p("bid") != null) {
			JsonObject b = Store.get().byId("backgrounds", r.p("bid"));
			url = b == null ? null : Json.s(b, "url");
		} else {
			url = MeApi.upload(r);
		}
		if (url == null) {
			r.env(-1, "背景不存在", "");
			return;
		}
		u.addProperty("background", url);
		r.ok(Json.o("url", url));
	}
}
