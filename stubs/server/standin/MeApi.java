package standin;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * The user's own things: phone login codes, profile (nickname, head icon, fortune), tasks and their gold,
 * sign-ins, the goods shop, feedback, messages, contribution, lottery and other "me" pages. Content:
 * data/sms.json (the code every phone receives), data/tasks.json (tasks; "counter" names what completes them),
 * data/signin.json (price of a make-up sign-in, gold per sign-in, the award shown), data/goods.json,
 * data/messages.json, data/me.json (lottery, traffic and shop page urls), data/faq.json (the 常见问题 page).
 */
public class MeApi {

	static void register() {
		Routes.add("json/getcode.json", MeApi::getCode);
		Routes.add("json/phoneauth.json", MeApi::phoneAuth);
		Routes.add("json/userinfo.json", r -> r.ok(UserApi.userInfo(UserApi.user(r))));
		Routes.add("json/getuserinfo.json", r -> {
			JsonObject u = UserApi.user(r);
			r.ok(personInfo(u, Json.i(u, "uid")));
		});
		Routes.add("json/userfortune.json", MeApi::fortune);
		Routes.add("json/changenickname.json", MeApi::changeNickname);
		Routes.add("json/changeheadicon.json", MeApi::changeHeadIcon);
		Routes.add("json/task.json", MeApi::tasks);
		Routes.add("json/taskaward.json", MeApi::taskAward);
		Routes.add("json/reporttask.json", r -> {
			bump("task." + r.p("taskid", "0"), Json.i(UserApi.user(r), "uid"));
			r.ok("");
		});
		Routes.add("json/signin.json", MeApi::signIn);
		Routes.add("json/signininfo.json", MeApi::signInfo);
		Routes.add("json/receivesigninaward.json", r -> {
			// a gold award (type 1) is paid at once and answered with the new balance; others are kept for the form
			JsonObject u = UserApi.user(r);
			JsonObject award = Store.get().obj("signin").getAsJsonObject("award");
			if ("1".equals(r.p("awardtype", r.p("awardType", "")))) {
				addGold(u, Json.i(award, "resCount"), 0);
			}
			keep(r, "signinAwards", Json.i(u, "currency"));
		});
		Routes.add("json/goodslist.json", MeApi::goodsList);
		Routes.add("json/buygoods.json", MeApi::buyGoods);
		Routes.add("json/savemodelling.json", MeApi::saveModelling);
		Routes.add("json/feedback.json", MeApi::feedback);
		Routes.add("json/myfeedback.json", MeApi::myFeedback);
		Routes.add("json/checkfeedback.json", MeApi::checkFeedback);
		Routes.add("json/reportfeedback.json", r -> keep(r, "feedbackReports", ""));
		Routes.add("json/reportpageant.json", r -> keep(r, "pageantReports", ""));
		Routes.add("json/systemmsg.json", r -> r.ok(Store.get().arr("messages")));
		Routes.add("json/myhot.json", MeApi::myHot);
		Routes.add("json/mycommentlist.json", MeApi::myComments);
		Routes.add("json/lotterypageurl.json", r -> r.ok(Json.s(Store.get().obj("me"), "lotteryUrl")));
		Routes.add("json/receivelotteryinfo.json", r -> keep(r, "lotteryInfo", ""));
		Routes.add("json/mobiletraffic/portal.json", r -> r.ok(Json.o("url", Json.s(Store.get().obj("me"), "trafficUrl"))));
		Routes.add("json/duiba/pageurl.json", r -> r.ok(Json.s(Store.get().obj("me"), "shopUrl")));
		Routes.add("json/subscribeauth.json", r -> keep(r, "subscribeAuth", ""));
		Routes.add("json/clientlog.json", r -> keep(r, "clientlogs", ""));
		Routes.add("json/profile/checkprofile.json", r -> r.ok(Json.o("isUpdate", false)));
		Routes.add("json/vivacitys.json", MeApi::channelList);
		Routes.add("/spider/do_not_delete/task_info/help-android.html", MeApi::faq);
	}

	/** The 常见问题 page: the questions and answers of data/faq.json ([{question, answer}]). */
	static void faq(Req r) {
		StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>常见问题</title></head><body>");
		for (JsonElement e : Store.get().arr("faq")) {
			b.append("<h3>").append(ContentApi.esc(Json.s(e.getAsJsonObject(), "question"))).append("</h3><p>")
					.append(ContentApi.esc(Json.s(e.getAsJsonObject(), "answer"))).append("</p>");
		}
		r.text("text/html;charset=UTF-8", b.append("</body></html>").toString());
	}

	/**
	 * vivacitys.json: the news channels (type 1) of data/channels.json and the city channels of data/cities.json,
	 * each flagged "vivaCity" (the client keeps them as its channel list and picks the cities from it).
	 */
	static void channelList(Req r) {
		JsonArray out = new JsonArray();
		for (JsonElement e : Store.get().arr("channels")) {
			JsonObject c = e.getAsJsonObject();
			if (Json.i(c, "type") == 1 && Json.i(c, "isVivaCity") != 1) {
				JsonObject copy = c.deepCopy();
				copy.remove("default");
				copy.addProperty("vivaCity", false);
				out.add(copy);
			}
		}
		for (JsonElement e : Store.get().arr("cities")) {
			JsonObject c = e.getAsJsonObject().deepCopy();
			c.addProperty("vivaCity", true);
			out.add(c);
		}
		r.ok(out);
	}

	/** Keeps the request's parameters (and body) in list name and answers code 0 with data. */
	static void keep(Req r, String name, Object data) {
		JsonObject o = new JsonObject();
		for (Map.Entry<String, String> e : r.params.entrySet()) {
			o.addProperty(e.getKey(), e.getValue());
		}
		o.addProperty("time", System.currentTimeMillis());
		Store.get().list(name).add(o);
		r.ok(data);
	}

	static String today() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/** Counts one more of counter for uid, in all and for today. */
	static void bump(String counter, int uid) {
		bump(counter, uid, 1);
	}

	static void bump(String counter, int uid, int n) {
		Store.get().count(counter, String.valueOf(uid), n);
		Store.get().count(counter + ".day", uid + "/" + today(), n);
	}

	static void addGold(JsonObject u, int gold, int exp) {
		synchronized (u) {
			u.addProperty("currency", Json.i(u, "currency") + gold);
			int e = Json.i(u, "experience") + exp;
			u.addProperty("experience", e);
			u.addProperty("lvl", 1 + e / 100);
		}
	}

	// ---- phone login ----

	static boolean phoneOk(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}

	/** getcode.json: phoneno -> a code is "sent" (data/sms.json "code"); -6304 for a number that can't get one. */
	static void getCode(Req r) {
		String phone = r.p("phoneno");
		if (!phoneOk(phone)) {
			r.env(-6304, "获取验证码失败", "");
			return;
		}
		Store.get().map("smscodes").put(phone, new JsonPrimitive(Json.s(Store.get().obj("sms"), "code")));
		r.ok("");
	}

	/** phoneauth.json: phoneno, phonecode -> 0 when the code sent to that number matches, else -6305. */
	static void phoneAuth(Req r) {
		String phone = r.p("phoneno");
		JsonElement sent = phone == null ? null : Store.get().map("smscodes").get(phone);
		if (sent == null || !sent.getAsString().equals(r.p("phonecode"))) {
			r.env(-6305, "验证码错误", "");
			return;
		}
		Store.get().map("smscodes").remove(phone);
		r.ok("");
	}

	// ---- profile ----

	/**
	 * What getuserinfo.json and community/communityuser.json tell of a user, seen by viewer:
	 * data{user{uid,nickName,headIcon,lvl,title,status,goods}, friends, background, currency, experience, signin,
	 * isSigned, isLimited, popularize}.
	 */
	static JsonObject personInfo(JsonObject u, int viewer) {
		int uid = Json.i(u, "uid");
		JsonObject user = ContentApi.communityUser(uid);
		user.addProperty("status", Json.i(u, "type"));
		return Json.o("user", user, "friends", CommunityApi.follows(viewer, uid) ? 1 : 0, "background", Json.s(u, "background"),
				"currency", Json.i(u, "currency"), "experience", Json.i(u, "experience"), "signin", signDays(uid),
				"isSigned", Store.get().map("signins." + uid).containsKey(today()), "isLimited", 0, "popularize", "",
				"fans", CommunityApi.fansOf(uid).size(), "follows", CommunityApi.followsOf(uid).size());
	}

	/** userfortune.json -> data{currency, experience, lvl, signin, isLimited}. */
	static void fortune(Req r) {
		JsonObject u = UserApi.user(r);
		r.ok(Json.o("currency", Json.i(u, "currency"), "experience", Json.i(u, "experience"), "lvl", Json.i(u, "lvl"),
				"signin", signDays(Json.i(u, "uid")), "isLimited", 0));
	}

	/** changenickname.json: nickname -> data{nickName, taskInfo{status}}. */
	static void changeNickname(Req r) {
		JsonObject u = UserApi.user(r);
		String name = r.p("nickname", "").trim();
		if (name.length() == 0) {
			r.env(-1, "昵称不能为空", "");
			return;
		}
		for (JsonObject other : Store.get().users()) {
			if (other != u && name.equals(Json.s(other, "nickName"))) {
				r.env(-1, "昵称已存在", "");
				return;
			}
		}
		u.addProperty("nickName", name);
		bump("nickname", Json.i(u, "uid"));
		r.ok(Json.o("nickName", name, "taskInfo", Json.o("status", 1)));
	}

	/** changeheadicon.json: an uploaded picture (multipart or raw body) or url= -> data{headIcon}. */
	static void changeHeadIcon(Req r) {
		JsonObject u = UserApi.user(r);
		String url = upload(r);
		if (url == null) {
			url = r.p("url");
		}
		if (url == null || url.length() == 0) {
			r.env(-1, "上传失败", "");
			return;
		}
		u.addProperty("headIcon", url);
		bump("headicon", Json.i(u, "uid"));
		r.ok(Json.o("headIcon", url, "taskInfo", Json.o("status", 1)));
	}

	/** The URL of a picture the request uploads (a multipart file, or a body that is not a form), or null. */
	static String upload(Req r) {
		byte[] data = null;
		if (!r.files.isEmpty()) {
			data = r.files.values().iterator().next();
		} else if (r.body.length > 0) {
			String type = r.ex.getRequestHeaders().getFirst("Content-Type");
			if (type == null || !type.contains("form-urlencoded") && !type.startsWith("multipart/")) {
				data = r.body;
			}
		}
		return data == null || data.length == 0 ? null : Files.keep(data);
	}

	// ---- tasks ----

	/** How far a user got in a task: its counter, today's for daily tasks (category 1). */
	static int progress(JsonObject t, int uid) {
		int n = 0;
		for (String counter : new String[] { Json.s(t, "counter"), "task." + Json.s(t, "id") }) {
			if (counter.length() > 0) {
				n += Json.i(t, "category") == 1 ? Store.get().count(counter + ".day", uid + "/" + today(), 0)
						: Store.get().count(counter, String.valueOf(uid), 0);
			}
		}
		return n;
	}

	static String awardKey(JsonObject t, int uid) {
		return uid + "/" + Json.s(t, "id") + (Json.i(t, "category") == 1 ? "/" + today() : "");
	}

	static JsonObject taskState(JsonObject t, int uid) {
		JsonObject o = t.deepCopy();
		o.remove("counter");
		int done = Math.min(progress(t, uid), Json.i(t, "completeCondition"));
		o.addProperty("completeCount", done);
		o.addProperty("status", done >= Json.i(t, "completeCondition") ? 1 : 0);
		o.addProperty("awardStatus", Store.get().map("taskAwards").containsKey(awardKey(t, uid)) ? 1 : 0);
		return o;
	}

	/** task.json -> data{currency, dailyTasks[], bountyTasks[]}. */
	static void tasks(Req r) {
		JsonObject u = UserApi.user(r);
		int uid = Json.i(u, "uid");
		JsonArray daily = new JsonArray(), bounty = new JsonArray();
		for (JsonElement e : Store.get().arr("tasks")) {
			JsonObject t = e.getAsJsonObject();
			(Json.i(t, "category") == 1 ? daily : bounty).add(taskState(t, uid));
		}
		r.ok(Json.o("currency", Json.i(u, "currency"), "dailyTasks", daily, "bountyTasks", bounty));
	}

	/** taskaward.json: taskid, category -> data{currency, awardCount}; -7203 already taken, -7204 not finished. */
	static void taskAward(Req r) {
		JsonObject u = UserApi.user(r);
		int uid = Json.i(u, "uid");
		JsonObject t = Store.get().byId("tasks", r.p("taskid", ""));
		if (t == null) {
			r.env(-1, "任务不存在", "");
			return;
		}
		JsonObject s = taskState(t, uid);
		if (Json.i(s, "awardStatus") == 1) {
			r.env(-7203, "奖励已领取", "");
			return;
		}
		if (Json.i(s, "status") != 1) {
			r.env(-7204, "任务未完成", "");
			return;
		}
		Store.get().map("taskAwards").put(awardKey(t, uid), new JsonPrimitive(System.currentTimeMillis()));
		addGold(u, Json.i(t, "awardCount"), Json.i(t, "awardCount"));
		r.ok(Json.o("currency", Json.i(u, "currency"), "awardCount", Json.i(t, "awardCount")));
	}

	// ---- sign-in ----

	/** Days signed in a row up to today (or yesterday when today is not signed yet). */
	static int signDays(int uid) {
		Map<String, JsonElement> m = Store.get().map("signins." + uid);
		Calendar c = Calendar.getInstance();
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		if (!m.containsKey(f.format(c.getTime()))) {
			c.add(Calendar.DAY_OF_MONTH, -1);
		}
		int n = 0;
		while (m.containsKey(f.format(c.getTime()))) {
			n++;
			c.add(Calendar.DAY_OF_MONTH, -1);
		}
		return n;
	}

	/**
	 * signin.json: date=yyyyMMdd (today, or an earlier day of this month at data/signin.json "price" gold) ->
	 * data: the gold left; without date: data{signin, currency, experience, lvl}. -6201 already signed,
	 * -7401 not enough gold for a make-up, -7402 a day not signable.
	 */
	static void signIn(Req r) {
		JsonObject u = UserApi.user(r);
		int uid = Json.i(u, "uid");
		JsonObject conf = Store.get().obj("signin");
		String today = today();
		String date = r.p("date", today);
		Map<String, JsonElement> m = Store.get().map("signins." + uid);
		if (!date.matches("\\d{8}") || date.compareTo(today) > 0 || !date.substring(0, 6).equals(today.substring(0, 6))) {
			r.env(-7402, "该日期不能签到", "");
			return;
		}
		if (m.containsKey(date)) {
			r.env(-6201, "已经签到", "");
			return;
		}
		if (!date.equals(today)) {
			int price = Json.i(conf, "price");
			if (Json.i(u, "currency") < price) {
				r.env(-7401, "金币不足", "");
				return;
			}
			addGold(u, -price, 0);
		}
		m.put(date, new JsonPrimitive(System.currentTimeMillis()));
		addGold(u, Json.i(conf, "gold"), Json.i(conf, "experience"));
		bump("signin", uid);
		if (r.p("date", null) != null) {
			r.ok(String.valueOf(Json.i(u, "currency")));
		} else {
			r.ok(Json.o("signin", String.valueOf(signDays(uid)), "currency", String.valueOf(Json.i(u, "currency")),
					"experience", String.valueOf(Json.i(u, "experience")), "lvl", String.valueOf(Json.i(u, "lvl"))));
		}
	}

	/** signininfo.json -> data{price, received, today, currency, us[{day,status}] (this month), sav}. */
	static void signInfo(Req r) {
		JsonObject u = UserApi.user(r);
		int uid = Json.i(u, "uid");
		JsonObject conf = Store.get().obj("signin");
		Map<String, JsonElement> m = Store.get().map("signins." + uid);
		Calendar c = Calendar.getInstance();
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		JsonArray us = new JsonArray();
		for (int d = 1; d <= days; d++) {
			c.set(Calendar.DAY_OF_MONTH, d);
			String day = f.format(c.getTime());
			us.add(Json.o("day", day, "status", m.containsKey(day) ? 1 : 0));
		}
		r.ok(Json.o("price", Json.i(conf, "price"), "received", Store.get().list("signinAwards").size() > 0 ? 1 : 0,
				"today", Integer.parseInt(today()), "currency", Json.i(u, "currency"), "us", us, "sav", conf.get("award")));
	}

	// ---- goods ----

	static List<JsonElement> owned(int uid) {
		return new java.util.ArrayList<JsonElement>(Store.get().map("goods." + uid).values());
	}

	/** goodslist.json -> data{haveGoods[], notHaveGoods[]} of data/goods.json. */
	static void goodsList(Req r) {
		int uid = Json.i(UserApi.user(r), "uid");
		Map<String, JsonElement> mine = Store.get().map("goods." + uid);
		JsonArray have = new JsonArray(), not = new JsonArray();
		for (JsonElement e : Store.get().arr("goods")) {
			(mine.containsKey(Json.s(e.getAsJsonObject(), "id")) ? have : not).add(e.deepCopy());
		}
		r.ok(Json.o("haveGoods", have, "notHaveGoods", not));
	}

	/** buygoods.json: goodids, issave, saveids -> data: gold left, "-1" not enough gold, "-2" already owned. */
	static void buyGoods(Req r) {
		JsonObject u = UserApi.user(r);
		int uid = Json.i(u, "uid");
		Map<String, JsonElement> mine = Store.get().map("goods." + uid);
		int cost = 0;
		List<JsonObject> buy = new java.util.ArrayList<JsonObject>();
		for (String id : r.p("goodids", "").split(",")) {
			JsonObject g = Store.get().byId("goods", id.trim());
			if (g == null) {
				continue;
			}
			if (mine.containsKey(Json.s(g, "id"))) {
				r.ok("-2");
				return;
			}
			buy.add(g);
			cost += Json.i(g, "price");
		}
		if (buy.isEmpty()) {
			r.env(-1, "商品不存在", "");
			return;
		}
		synchronized (u) {
			if (Json.i(u, "currency") < cost) {
				r.ok("-1");
				return;
			}
			addGold(u, -cost, 0);
		}
		for (JsonObject g : buy) {
			mine.put(Json.s(g, "id"), g);
		}
		if ("1".equals(r.p("issave"))) {
			wear(uid, r.p("saveids", ""));
		}
		r.ok(String.valueOf(Json.i(u, "currency")));
	}

	/** Puts on the owned goods of ids (one a type). */
	static void wear(int uid, String ids) {
		Map<String, JsonElement> mine = Store.get().map("goods." + uid);
		Map<String, JsonElement> worn = Store.get().map("worn." + uid);
		worn.clear();
		for (String id : ids.split(",")) {
			JsonElement g = mine.get(id.trim());
			if (g != null) {
				worn.put(Json.s(g.getAsJsonObject(), "type"), g);
			}
		}
	}

	/** savemodelling.json: goodids -> data: how many goods the account owns; "0" when one is not owned. */
	static void saveModelling(Req r) {
		int uid = Json.i(UserApi.user(r), "uid");
		Map<String, JsonElement> mine = Store.get().map("goods." + uid);
		for (String id : r.p("goodids", "").split(",")) {
			if (id.trim().length() > 0 && !mine.containsKey(id.trim())) {
				r.ok("0");
				return;
			}
		}
		wear(uid, r.p("goodids", ""));
		r.ok(String.valueOf(mine.size()));
	}

	// ---- feedback ----

	/** feedback.json (POST): content, device, telno, os, imei, wireless[, contact]; answered at once with data/me.json's reply. */
	static void feedback(Req r) {
		int uid = Json.i(UserApi.user(r), "uid");
		String content = r.p("content", "").trim();
		if (content.length() == 0) {
			r.env(-1, "反馈内容不能为空", "");
			return;
		}
		Store.get().list("feedback").add(Json.o("id", Store.get().newId(), "uid", uid, "content", content, "contact", r.p("contact", ""),
				"device", r.p("device", ""), "os", r.p("os", ""), "createAt", System.currentTimeMillis(),
				"replyContent", Json.s(Store.get().obj("me"), "feedbackReply"), "replyAt", System.currentTimeMillis() / 1000));
		r.env(0, "提交成功", "");
	}

	static JsonArray feedbackOf(int uid) {
		JsonArray out = new JsonArray();
		List<JsonObject> all = Store.get().list("feedback");
		synchronized (all) {
			for (JsonObject f : all) {
				if (Json.i(f, "uid") == uid) {
					out.add(Json.o("id", Json.l(f, "id"), "content", Json.s(f, "content"), "createAt", Json.l(f, "createAt"),
							"replyContent", Json.s(f, "replyContent"), "replyAt", Json.l(f, "replyAt")));
				}
			}
		}
		return out;
	}

	static void myFeedback(Req r) {
		int uid = Json.i(UserApi.user(r), "uid");
		Store.get().map("feedbackSeen").put(String.valueOf(uid), new JsonPrimitive(feedbackOf(uid).size()));
		r.ok(feedbackOf(uid));
	}

	/** checkfeedback.json -> data: how many replies the user has not seen. */
	static void checkFeedback(Req r) {
		int uid = Json.i(UserApi.user(r), "uid");
		JsonElement seen = Store.get().map("feedbackSeen").get(String.valueOf(uid));
		r.ok(feedbackOf(uid).size() - (seen == null ? 0 : seen.getAsInt()));
	}

	// ---- contribution and my comments ----

	/** myhot.json -> MyContributeModel from what the user did. */
	static void myHot(Req r) {
		JsonObject u = UserApi.user(r);
		String uid = Json.s(u, "uid");
		Store st = Store.get();
		int reads = st.count("reads", uid, 0), shares = st.count("shares", uid, 0), heat = st.count("heatByUser", uid, 0);
		int collects = st.map("collect." + uid).size(), comments = 0;
		List<JsonObject> all = st.list("comments");
		synchronized (all) {
			for (JsonObject c : all) {
				if (uid.equals(Json.s(c, "uid"))) {
					comments++;
				}
			}
		}
		int total = reads + collects * 2 + shares * 3 + comments * 2 + heat;
		r.ok(Json.o("id", Json.i(u, "uid"), "sid", Json.s(u, "sid"), "readCount", reads, "readContr", reads, "collectCount", collects,
				"collectContr", collects * 2, "shareCount", shares, "shareContr", shares * 3, "commentCount", comments,
				"commentContr", comments * 2, "heatCount", heat, "heatContr", heat, "todayContr", total, "totelContr", total));
	}

	/** mycommentlist.json: pageindex (offset), pagesize -> data[{nickname,createdAt,content,title,url,type,sname,aid,tagId}]. */
	static void myComments(Req r) {
		String uid = Json.s(UserApi.user(r), "uid");
		JsonArray mine = new JsonArray();
		List<JsonObject> all = Store.get().list("comments");
		synchronized (all) {
			for (JsonObject c : all) {
				if (uid.equals(Json.s(c, "uid"))) {
					mine.add(Json.o("nickname", Json.s(c, "nickname"), "createdAt", Json.l(c, "createdAt"), "content", Json.s(c, "content"),
							"title", Json.s(c, "title"), "url", ContentApi.articleUrl(Json.s(c, "itemId")), "type", Json.s(c, "type"),
							"sname", Json.s(c, "sname"), "aid", Json.s(c, "itemId"), "tagId", Json.s(c, "tagid")));
				}
			}
		}
		JsonArray newest = new JsonArray();
		for (int i = mine.size() - 1; i >= 0; i--) {
			newest.add(mine.get(i));
		}
		r.ok(Json.slice(newest, r.i("pageindex", 0), r.i("pagesize", 0)));
	}
}
