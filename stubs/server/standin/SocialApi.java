package standin;

import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * WeChat's and Weibo's HTTPS APIs that the sign-in, log-out and share paths call (reached through HttpsTunnel):
 * WeChat sns/oauth2/access_token, sns/oauth2/refresh_token, sns/auth, sns/userinfo; Weibo 2/users/show.json,
 * oauth2/revokeoauth2, 2/statuses/update.json and upload.json. Content: data/social.json (the apps with their
 * secrets, the stand-in accounts). A WeChat code is one the SDK stand-in hands out ("wx.<appid>.code<n>"), good
 * once, for the app that asked; a Weibo token is the SDK stand-in's "wb.<appkey>.<uid>". Everything sent is kept:
 * lists "wechat" and "weibo" (path and parameters), "weibo_statuses", "weibo_revoked"; maps "wx_tokens" and
 * "wx_refresh" (token -> appid, openid), "wx_codes" (used codes).
 */
public class SocialApi {

	static void register() {
		Routes.add("/sns/oauth2/access_token", SocialApi::wxToken);
		Routes.add("/sns/oauth2/refresh_token", SocialApi::wxRefresh);
		Routes.add("/sns/auth", SocialApi::wxAuth);
		Routes.add("/sns/userinfo", SocialApi::wxUserInfo);
		Routes.add("/2/users/show.json", SocialApi::wbUser);
		Routes.add("/oauth2/revokeoauth2", SocialApi::wbRevoke);
		Routes.add("/2/statuses/update.json", SocialApi::wbStatus);
		Routes.add("/2/statuses/upload.json", SocialApi::wbStatus);
	}

	private static void keep(String list, Req r) {
		JsonObject o = Json.o("path", r.path, "time", System.currentTimeMillis());
		for (Map.Entry<String, String> e : r.params.entrySet()) {
			o.addProperty(e.getKey(), e.getValue());
		}
		Store.get().list(list).add(o);
	}

	// ---- WeChat ----

	private static JsonObject wechat() {
		return Store.get().obj("social").getAsJsonObject("wechat");
	}

	private static void wxError(Req r, int code, String msg) {
		r.json(Json.o("errcode", code, "errmsg", msg));
	}

	/** The app's secret, or null for an app id WeChat doesn't know. */
	private static String secret(String appid) {
		JsonObject app = Json.find(wechat().getAsJsonArray("apps"), "appid", appid);
		return app == null ? null : Json.s(app, "secret");
	}

	/** The stand-in WeChat user's openid for the app (one per app, as WeChat gives). */
	static String openid(String appid) {
		String unionid = Json.s(wechat().getAsJsonObject("user"), "unionid");
		return "o" + Integer.toHexString((appid + "|" + unionid).hashCode()) + "standin";
	}

	/** sns/oauth2/access_token: appid, secret, code, grant_type=authorization_code. */
	static void wxToken(Req r) {
		keep("wechat", r);
		String appid = r.p("appid", "");
		String secret = secret(appid);
		String code = r.p("code", "");
		if (secret == null) {
			wxError(r, 40013, "invalid appid");
		} else if (!secret.equals(r.p("secret"))) {
			wxError(r, 40125, "invalid appsecret");
		} else if (!"authorization_code".equals(r.p("grant_type"))) {
			wxError(r, 40002, "invalid grant_type");
		} else if (!code.matches("wx\\." + java.util.regex.Pattern.quote(appid) + "\\.code[0-9]+")) {
			wxError(r, 40029, "invalid code");
		} else if (Store.get().map("wx_codes").put(code, Json.el(appid)) != null) {
			wxError(r, 40163, "code been used");
		} else {
			String refresh = "wxrt." + Store.get().newId();
			Store.get().map("wx_refresh").put(refresh, Json.o("appid", appid, "openid", openid(appid)));
			r.json(issue(appid, refresh));
		}
	}

	/** A new access token for the app's user (expires_in 7200 s, scope snsapi_userinfo). */
	private static JsonObject issue(String appid, String refresh) {
		String token = "wxat." + Store.get().newId();
		Store.get().map("wx_tokens").put(token, Json.o("appid", appid, "openid", openid(appid),
				"expires", System.currentTimeMillis() + 7200 * 1000L));
		return Json.o("access_token", token, "expires_in", 7200, "refresh_token", refresh, "openid", openid(appid),
				"scope", "snsapi_userinfo", "unionid", Json.s(wechat().getAsJsonObject("user"), "unionid"));
	}

	/** sns/oauth2/refresh_token: appid, grant_type=refresh_token, refresh_token. */
	static void wxRefresh(Req r) {
		keep("wechat", r);
		JsonElement known = Store.get().map("wx_refresh").get(r.p("refresh_token", ""));
		if (secret(r.p("appid", "")) == null) {
			wxError(r, 40013, "invalid appid");
		} else if (known == null || !r.p("appid").equals(Json.s(known.getAsJsonObject(), "appid"))) {
			wxError(r, 40030, "invalid refresh_token");
		} else {
			r.json(issue(r.p("appid"), r.p("refresh_token")));
		}
	}

	/** The token's record when it is known, not expired and belongs to openid; else answers the error and null. */
	private static JsonObject token(Req r) {
		JsonElement t = Store.get().map("wx_tokens").get(r.p("access_token", ""));
		if (t == null) {
			wxError(r, 40001, "invalid credential, access_token is invalid or not latest");
			return null;
		}
		JsonObject o = t.getAsJsonObject();
		if (Json.l(o, "expires") < System.currentTimeMillis()) {
			wxError(r, 42001, "access_token expired");
			return null;
		}
		if (!Json.s(o, "openid").equals(r.p("openid"))) {
			wxError(r, 40003, "invalid openid");
			return null;
		}
		return o;
	}

	/** sns/auth: access_token, openid; errcode 0 when the token is good. */
	static void wxAuth(Req r) {
		keep("wechat", r);
		if (token(r) != null) {
			wxError(r, 0, "ok");
		}
	}

	/** sns/userinfo: access_token, openid -> the stand-in user's profile. */
	static void wxUserInfo(Req r) {
		keep("wechat", r);
		JsonObject t = token(r);
		if (t == null) {
			return;
		}
		JsonObject u = wechat().getAsJsonObject("user").deepCopy();
		u.addProperty("openid", Json.s(t, "openid"));
		u.addProperty("headimgurl", "http://wx.qlogo.example/img/wx" + Json.s(t, "openid") + ".png");
		u.add("privilege", new JsonArray());
		r.json(u);
	}

	// ---- Weibo ----

	/** The account whose token this is ("wb.<appkey>.<uid>" of a known app key and user), or null. */
	private static JsonObject weiboUser(String token) {
		JsonObject weibo = Store.get().obj("social").getAsJsonObject("weibo");
		String[] parts = token == null ? new String[0] : token.split("\\.");
		if (parts.length != 3 || !"wb".equals(parts[0]) || !weibo.getAsJsonArray("appkeys").contains(Json.el(parts[1]))) {
			return null;
		}
		JsonObject u = Json.find(weibo.getAsJsonArray("users"), "id", parts[2]);
		if (u == null) {
			return null;
		}
		u = u.deepCopy();
		String uid = Json.s(u, "id");
		u.addProperty("idstr", uid);
		u.addProperty("name", Json.s(u, "screen_name"));
		u.addProperty("profile_image_url", "http://tva1.sinaimg.example/img/wb" + uid + "_50.png");
		u.addProperty("avatar_large", "http://tva1.sinaimg.example/img/wb" + uid + "_180.png");
		u.addProperty("avatar_hd", "http://tva1.sinaimg.example/img/wb" + uid + "_hd.png");
		return u;
	}

	/** Weibo's error answer (HTTP 400 for a request the token doesn't allow). */
	private static void wbError(Req r, int code, String error) {
		byte[] body = Req.GSON.toJson(Json.o("error", error, "error_code", code, "request", r.path)).getBytes(java.nio.charset.StandardCharsets.UTF_8);
		r.status(400, "application/json;charset=UTF-8", body);
	}

	/** 2/users/show.json: access_token, uid (or screen_name) -> the user. */
	static void wbUser(Req r) {
		keep("weibo", r);
		JsonObject u = weiboUser(r.p("access_token"));
		if (u == null) {
			wbError(r, 21332, "invalid_access_token");
		} else if (!Json.s(u, "id").equals(r.p("uid", Json.s(u, "id"))) && !Json.s(u, "screen_name").equals(r.p("screen_name"))) {
			wbError(r, 20003, "User does not exists!");
		} else {
			r.json(u);
		}
	}

	/** oauth2/revokeoauth2: access_token -> {"result":"true"}; the revocation is kept in "weibo_revoked". */
	static void wbRevoke(Req r) {
		keep("weibo", r);
		if (weiboUser(r.p("access_token")) == null) {
			wbError(r, 21332, "invalid_access_token");
			return;
		}
		keep("weibo_revoked", r);
		r.json(Json.o("result", "true"));
	}

	/** 2/statuses/update.json (access_token, status) and upload.json (the same with a pic file) -> the status. */
	static void wbStatus(Req r) {
		keep("weibo", r);
		JsonObject u = weiboUser(r.p("access_token"));
		if (u == null) {
			wbError(r, 21332, "invalid_access_token");
			return;
		}
		long id = Store.get().newId();
		JsonObject s = Json.o("id", id, "idstr", String.valueOf(id), "text", r.p("status", ""), "created_at",
				new java.util.Date().toString(), "user", u);
		if (r.files.containsKey("pic")) {
			s.addProperty("thumbnail_pic", "http://tva1.sinaimg.example/img/st" + id + ".png");
		}
		Store.get().list("weibo_statuses").add(s);
		r.json(s);
	}
}
