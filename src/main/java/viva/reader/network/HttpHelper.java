/*
 * Builds request URLs for the app's JSON backend and turns the responses into Result objects.
 * Almost every public method follows one path: it starts from an endpoint constant, appends the
 * shared query string from HttpReq.buildPublicParams, adds call-specific parameters, sends the
 * request through the HttpReq held in mHttpReq (GET or POST), then reads "code", "message" and
 * "data" from the JSON, often through parserResult. Most endpoint constants derive from HOSTURL or
 * H5URL, and isRelease chooses between them when the class loads. Requests block the calling
 * thread, except in reportShare and reportRead. A few methods call Weibo directly, download images
 * into file caches, or send multipart forms through postForm.
 */
package viva.reader.network;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.activity.ComicPageActivity;
import viva.reader.ad.util.GetAd;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.db.SqlLiteUtil;
import viva.reader.meta.DaoliangMessage;
import viva.reader.meta.Login;
import viva.reader.meta.MediaDiscoverModel;
import viva.reader.meta.article.CommentListNewModel;
import viva.reader.meta.article.GalleryModel;
import viva.reader.meta.article.NewsModel;
import viva.reader.meta.brand.Brand;
import viva.reader.meta.brand.MagazineItem;
import viva.reader.meta.comic.ChapterDetailModel;
import viva.reader.meta.comic.ComicDetailModel;
import viva.reader.meta.comic.ComicListModel;
import viva.reader.meta.community.CommunityCommentInfo;
import viva.reader.meta.community.CommunityMessageList;
import viva.reader.meta.community.Community_master_Bean;
import viva.reader.meta.guidance.Subscription;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.meta.me.MessageCenterModel;
import viva.reader.meta.me.MyContributeModel;
import viva.reader.meta.me.MyLuckyGuyModel;
import viva.reader.meta.me.MySignMeta;
import viva.reader.meta.me.MyTrafficParkModel;
import viva.reader.meta.me.MycommentlistModel;
import viva.reader.meta.me.RecommendSoftModel;
import viva.reader.meta.me.UpdateInfoModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.meta.me.VShoppingModel;
import viva.reader.meta.me.feedback.CheckFeedBackModel;
import viva.reader.meta.me.feedback.FeedBackModel;
import viva.reader.meta.me.sub.Sub_Model;
import viva.reader.meta.search.SearchAdModel;
import viva.reader.meta.search.SearchKeyModel;
import viva.reader.meta.search.SearchResultModel;
import viva.reader.meta.topic.TopicBlock;
import viva.reader.meta.topic.TopicInfo;
import viva.reader.meta.vote.VoteTitleModel;
import viva.reader.util.AppUtil;
import viva.reader.util.CommonUtils;
import viva.reader.util.DeviceUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.Log;
import viva.reader.util.MD5;
import viva.reader.util.NetHelper;
import viva.reader.util.VivaLog;

public class HttpHelper {

	/**
	 * Log tag used by every warning and debug line in this class; it is the fully qualified class
	 * name.
	 */
	public static final String TAG = HttpHelper.class.getName();

	/**
	 * Multipart boundary parameter sent in the Content-Type header by addPostHeader. A body
	 * delimiter is "--" followed by this value, which is why LINE and ENDLINE carry four dashes
	 * where this constant starts with two.
	 */
	public static final String BOUNDARY = "--WebKitFormBoundaryE19zNvXGzXaLvS5C";
	/**
	 * Written before every multipart part. The leading CRLF ends the previous part's body, and the
	 * trailing CRLF ends the delimiter line, so a part's headers follow directly.
	 */
	public static final String LINE = "\r\n----WebKitFormBoundaryE19zNvXGzXaLvS5C\r\n";
	public static final String ENTER = "\r\n";
	/**
	 * Closing delimiter. It is the same as LINE but has "--" after the boundary, which tells the
	 * server that no more parts follow. postForm writes it once, after all fields and files.
	 */
	public static final String ENDLINE = "\r\n----WebKitFormBoundaryE19zNvXGzXaLvS5C--\r\n";

	/**
	 * Compile-time switch that HOSTURL and H5URL read. Because it is true, every URL built from
	 * them points at the release hosts.
	 */
	public static final boolean isRelease = true;
	private static final String HOSTURL_TEST_7 = "http://203.0.113.20/x1-interface-lifetimes";
	public static final String URL_PREFIX_TEST = "http://203.0.113.20/x1-interface-lifetimes";
	private static final String HOSTURL_RELEASE = "http://203.0.113.10/x1-interface-v5";
	/**
	 * Base for URL_PREFIX, COMICSHAREURL and URL_ZHUANTI_PREFIX. All three are computed once
	 * during static initialisation, so changing isRelease takes effect only on a new build.
	 */
	private static final String HOSTURL = isRelease ? HOSTURL_RELEASE : HOSTURL_TEST_7;

	private static final String H5URL_TEST = "http://h5-test.example/";

	private static final String H5URL_RELEASE = "http://h5.example/";
	/**
	 * Base for web pages opened in a WebView, such as URL_TOPIC_LIST_WEBVIEW. It is chosen by the
	 * same isRelease flag as HOSTURL.
	 */
	public static final String H5URL = isRelease ? H5URL_RELEASE : H5URL_TEST;
	public static final String COMICSHAREURL_SUFFIX = "/vhtml/comicshare.vhtml?";
	/**
	 * Share page for comics. getComicShare appends the comic and chapter parameters directly, so
	 * this must keep its trailing "?".
	 */
	public static final String COMICSHAREURL = HOSTURL + COMICSHAREURL_SUFFIX;

	/**
	 * Common prefix of the backend's JSON endpoints. Each endpoint constant below ends in "?" so
	 * that a builder can append the query string from buildPublicParams directly.
	 */
	public static final String URL_PREFIX = HOSTURL + "/json/";

	public static final String URL_GET_NEWS = URL_PREFIX + "getnews.json?";

	private static final String URL_GET_MAGAZIEN_NEWSMODEL = URL_PREFIX + "latestmagarticles.json?";

	public static final String URL_LOG = URL_PREFIX + "log.jsp?";

	private static final String URL_REPORT_READ = URL_PREFIX + "reportread.json?";
	private static final String URL_REPORT_SHARE = URL_PREFIX + "reportshare.json?";

	public static final String URL_MYCOLLECTION = URL_PREFIX + "mycollect.json?";

	public static final String URL_DATALIST = URL_PREFIX + "newdatalist.json?";

	public static final String URL_SUBMIT_VOTE = URL_PREFIX + "submitvote.json?";

	public static final String URL_GETVOTE = URL_PREFIX + "getvote.json?";

	public static final String URL_HEAD_MAG = URL_PREFIX + "headmag.json?";

	public static final String URL_SPECIAL = URL_PREFIX + "special.json?";

	public static final String URL_MEDIA = URL_PREFIX + "selfmedia.json?";
	
	public static final String URL_MEDIA_RECOMMEND = URL_PREFIX + "selfmediarecommend.json?";
	
	public static final String URL_MEDIA_LIST = URL_PREFIX + "selfmedialist.json?";
	
	private static final String URL_SUBMIT_AUTH = URL_PREFIX + "subscribeauth.json?";
	
	public static final String URL_LUCYGUY = URL_PREFIX + "lotterypageurl.json?";

	public static final String URL_AWARD = URL_PREFIX + "receivelotteryinfo.json?";

	public static final String URL_SUBSCRIBE = URL_PREFIX + "subscribe.json?";

	public static final String URL_GUIDANCE = URL_PREFIX + "login.json?";

	public static final String URL_DISCOVER = URL_PREFIX + "discovery.json?";

	public static final String URL_UPDATA = URL_PREFIX + "upgrade.json?";

	public static final String URL_DAOLIANG = URL_PREFIX + "viewsconf.json?";

	public static final String URL_COMMIT_COMMENT = URL_PREFIX + "comment.json?";

	public static final String URL_COMMIT_FEEDBACK = URL_PREFIX + "feedback.json?";

	public static final String URL_FEEDBACK = URL_PREFIX + "myfeedback.json?";

	public static final String URL_CHECK_FEEDBACK = URL_PREFIX + "checkfeedback.json?";

	public static final String URL_GET_COMMENT_LIST = URL_PREFIX + "commentlist.json?";

	public static final String URL_COLLECT = URL_PREFIX + "collect.json?";

	public static final String URL_HEAT = URL_PREFIX + "heat.json?";

	public static final String URL_GET_GALLERY = URL_PREFIX + "gallery.json?";

	public static final String URL_MAGDETAIL = URL_PREFIX + "magdetail.json?";

	public static final String URL_MAGLIST = URL_PREFIX + "maglist.json?";

	public static final String URL_GET_PHONE_CODE = URL_PREFIX + "getcode.json?";

	public static final String URL_GET_PHONE_LOGIN = URL_PREFIX + "phoneauth.json?";

	public static final String URL_NEW_USER_INFO = URL_PREFIX + "getuserinfo.json?";

	public static final String URL_ME_SUBSCRIBE = URL_PREFIX + "usersubscribe.json?";

	public static final String URL_CHANGE_NICKNAME = URL_PREFIX + "changenickname.json?";

	public static final String URL_CHANGE_IMAGE = URL_PREFIX + "changeheadicon.json?";

	public static final String URL_CITY_LIST = URL_PREFIX + "vivacitys.json?";

	/**
	 * External Weibo endpoint that getSinaImage calls. It does not use URL_PREFIX, and it takes an
	 * access token and user id instead of the public parameters.
	 */
	public static final String URL_SINA_IMAGE = "https://api.weibo.com/2/users/show.json?";

	public static final String URL_SYSTEMMSG = URL_PREFIX + "systemmsg.json?";
	
	public static final String URL_MYCONTRIBUTE = URL_PREFIX + "myhot.json?";
	
	public static final String URL_RECOMMENTD_SOFT = URL_PREFIX + "apprecommend.json?";
    
	public static final String URL_TRAFFIC_PRAK = URL_PREFIX + "mobiletraffic/portal.json?";
	
	public static final String URL_SIGN_AWARD = URL_PREFIX + "receivesigninaward.json?";
	
	public static final String URL_MYPAGEANT = URL_PREFIX + "mypageant.json?";
	
	public static final String URL_SIGNATURE = URL_PREFIX + "signin.json?";
	
	public static final String URL_EXP_GOLD = URL_PREFIX + "userfortune.json?";
	
	public static final String URL_SINA_API_UPLOAD = "https://upload.api.weibo.com/2/statuses/upload.json";
	
	public static final String URL_SINA_API_UPDATE = "https://api.weibo.com/2/statuses/update.json";
	
	public static final String URL_SINA_WB_LOGOUT = "https://api.weibo.com/oauth2/revokeoauth2?";
	
	public static final String URL_BRAND = URL_PREFIX + "brand.json?";
	
	public static final String URL_SIGN = URL_PREFIX + "signininfo.json?";
	
	public static final String URL_ME = URL_PREFIX + "userinfo.json?";

	/**
	 * Builds the same path as URL_MYPAGEANT. getWonderfulPartyList uses this one and
	 * getMypageantList uses the other.
	 */
	public static final String URL_WONDERFUL_PARTY = URL_PREFIX + "mypageant.json?";

	public static final String URL_HOTARTICLE = URL_PREFIX + "hotarticle.json?";
	
	public static final String URL_BRAND_BY_SORT = URL_PREFIX + "brandbysort.json?";
	
	public static final String URL_VSHOPPING = URL_PREFIX + "duiba/pageurl.json?";

	public static final String URL_SEARCH = URL_PREFIX + "search.json?";

	public static final String URL_SEARCH_KEY = URL_PREFIX + "searchtag.json?";

	public static final String URL_SEARCH_AD = URL_PREFIX + "searchad.json?";

	public static final String URL_MY_COMMENT = URL_PREFIX + "mycommentlist.json?";

	public static final String URL_SENDEXCEPTION = URL_PREFIX + "clientlog.json?";

	/**
	 * Prefix for server-rendered share pages under /vhtml/ on the main host. COMICSHAREURL builds
	 * the same path by hand.
	 */
	public static final String URL_ZHUANTI_PREFIX = HOSTURL + "/vhtml/";

	public static final String URL_ZHUANTI_SHARE = URL_ZHUANTI_PREFIX + "specialshare.vhtml?";

	public static final String URL_TOPIC_LIST_WEBVIEW = H5URL + "h5/special/index.html?";

	/**
	 * This field and the other community and profile URLs below are static but not final, so other
	 * code can reassign them while the app runs, and every later request from this class uses the
	 * new value.
	 */
	public static String URL_MYRANK = URL_PREFIX + "community/myrank.json?";

	/**
	 * Same endpoint path as URL_AWARD, which getAwardid uses.
	 */
	public static final String URL_RECEIVE_GIFT = URL_PREFIX + "receivelotteryinfo.json?";

	public static final String URL_WONDERFUL_PART_DATA = URL_PREFIX + "reportpageant.json?";

	public static String URL_FOLLOW = URL_PREFIX + "community/follow.json?";

	public static String URL_VFRIENDSLIT = URL_PREFIX + "community/friends.json?";

	public static String URL_VDARENLIST = URL_PREFIX + "community/userexpert.json?";

	public static String URL_VFANSLIST = URL_PREFIX + "community/fans.json?";

	public static String URL_OTHER_INFO = URL_PREFIX + "community/communityuser.json?";

	public static String URL_SQUARE = URL_PREFIX + "community/square.json?";

	public static String URL_FRIENDS = URL_PREFIX + "community/communitymessagelist.json?";

	public static String URL_HOMEPAGE = URL_PREFIX + "community/mymessagelist.json?";

	public static String URL_LIKE = URL_PREFIX + "community/fire.json?";

	public static String URL_COMMENTS = URL_PREFIX + "community/secondcomments.json?";

	public static String URL_RECOMMEND_BG = URL_PREFIX + "community/backgrounds.json?";

	public static String URL_CHANGE_BG = URL_PREFIX + "community/changebackground.json?";

	public static final String URL_GET_MY_TASK = URL_PREFIX + "task.json?";
	
	public static final String URL_TASK_REPORT = URL_PREFIX + "reporttask.json?";

	public static final String URL_TASK_AWARD = URL_PREFIX + "taskaward.json?";
	
	public static String URL_CHECK_PROFILE = URL_PREFIX + "profile/checkprofile.json?";

	public static final String URL_COMICHEAT = URL_PREFIX + "comic/comicheat.json?";

	public static final String URL_COMICLIST = URL_PREFIX + "comic/comiclist.json?";

	public static final String URL_COMICDETAIL = URL_PREFIX + "comic/comicdetail.json?";

	public static final String URL_CHAPTERDETAIL = URL_PREFIX + "comic/chapterdetail.json?";

	public static final String URL_COMICDOWNLOAD = "http://a.app.qq.com/o/simple.jsp?pkgname=com.u17.comic.phone";
	
	public static final String URL_MY_LOGIN = URL_PREFIX + "user/mylogin.json?";
	
	public static final String URL_PINGBACK = "http://pingback.example/log/interface/ping_back.jsp";

	// 查询反馈结果
	public static final String URL_CHECK_FEEDBACK_ALREADY = URL_PREFIX + "reportfeedback.json?";

	public static final String URL_PROPERTY_BUY = URL_PREFIX + "buygoods.json?";

	// 查询道具
	public static final String URL_PROPERTY_RETRIEVE = URL_PREFIX + "goodslist.json?";

	// 更换形象
	public static final String URL_PROPERTY_WEAR = URL_PREFIX + "savemodelling.json?";

	/**
	 * Builds one entry for collect's detail list in the form "type-id=flag=tagid", where flag is 0
	 * when ifcollected is true and 1 otherwise. Example: id "12", type "3", ifcollected true and
	 * tagid "7" give "3-12=0=7".
	 */
	public static String buildCollectDetail(String id, String type, boolean ifcollected, String tagid) {
		StringBuilder sbDetail = new StringBuilder();
		sbDetail.append(type).append("-").append(id);
		sbDetail.append("=").append((ifcollected) ? 0 : 1);
		sbDetail.append("=").append(tagid);
		return sbDetail.toString();
	}

	/**
	 * Cache key for login data. It is the MD5 of the literal "login_" followed by the stored login
	 * id as text. For login id 42 the key is md5("login_") + "42", so each account gets a distinct
	 * key with the same prefix.
	 */
	public static String getLoginCacheId() {
		return MD5.md5("login_") + Login.getLoginId(VivaApplication.getAppContext());
	}

	/**
	 * One file part for postForm. The class is an inner class, not a static one, so it can only be
	 * created through an HttpHelper instance, as commitSinaWbShare does.
	 */
	class FormFile {
		/** 上传文件的数据 */
		File file;
		/** 文件名称 */
		String filename;
		/** 请求参数名称 */
		String name;
		/** 内容类型 */
		String contentType = "application/octet-stream";

		public FormFile(File f, String name, String filename) {
			this.file = f;
			this.name = name;
			this.filename = filename;
		}

		/**
		 * Returns the part header: the opening delimiter, a Content-Disposition line naming the
		 * form field and file name, the content type, and the blank line after which postForm
		 * streams the raw file bytes.
		 */
		public String getDesc() throws UnsupportedEncodingException {
			return LINE + "Content-Disposition: form-data;name=\"" + name + "\";filename=\"" + filename + "\"" + ENTER + "Content-Type: " + contentType + ENTER + ENTER;
		}
	}

	/**
	 * The context used for device data, broadcasts and network connections. Each helper creates
	 * its own HttpReq around this context, so two helpers do not share a request object.
	 */
	private Context mContext;
	private HttpReq mHttpReq;

	/**
	 * Uses the application-wide context, so this helper can be built off the UI without an
	 * activity.
	 */
	public HttpHelper() {
		mContext = VivaApplication.getAppContext();
		mHttpReq = new HttpReq(mContext);
	}

	public HttpHelper(Context context) {
		mContext = context;
		mHttpReq = new HttpReq(mContext);
	}

	// 汇总反馈结果查询
	public void sendFeedBackData(String sid) {
		StringBuilder psb = new StringBuilder();
		// Unlike most calls, this URL does not use buildPublicParams. Only uid, sid and id are
		// appended, and "uid=" goes straight after the "?" ending the endpoint constant.
		psb.append(URL_CHECK_FEEDBACK_ALREADY).append("uid=" + VivaApplication.getUser(mContext).getUid()).append("&sid=").append(VivaApplication.getUser(mContext).getSid()).append("&id=").append(sid);

		// The response is parsed into a local Result only to read its code and message, and the
		// method returns nothing. A missing response raises the JSONException from parserResult,
		// and that exception is only logged.
		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		Result<SearchResultModel> res = new Result<SearchResultModel>();
		try {
			parserResult(res, data);
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
	}

	public void sendFeedADS(String bid) {
	}

	// 绑定新浪用户信息
	public Result<AuthorizeModel> getSinaImage(AuthorizeModel model) {
		// Builds a Weibo users/show query from the model's token and share id. The backend's
		// public parameters are not sent to this external API.
		StringBuilder sb = new StringBuilder();
		sb.append(URL_SINA_IMAGE);
		sb.append("access_token=").append(model.getToken()).append("&uid=").append(model.getShare_id());

		Result<AuthorizeModel> result = new Result<AuthorizeModel>();

		try {

			// Opens the connection through NetHelper and parses it with HttpReq.processResponse,
			// bypassing getGetResult. Any failure, including a missing field, lands in the catch
			// below, and the result is then returned with no data and no code.
			JSONObject json = mHttpReq.processResponse(NetHelper.getHttpConnection(mContext, sb.toString()));

			String nickname = json.getString("name");
			String image = json.getString("avatar_large");
			// The same AuthorizeModel object is filled with the Weibo nickname and large avatar
			// and then returned as the result's data.
			model.setName(nickname);
			model.setImage(image);
			result.setData(model);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public String buildPublicParams() {
		return buildPublicParams(null, false);
	}

	/**
	 * Both overloads go through HttpReq.buildPublicParams. The no-argument form passes a null
	 * model and isWeiBo false, which is the combination every endpoint method in this class uses.
	 */
	private String buildPublicParams(AuthorizeModel authorizeModel, boolean isWeiBo) {
		return HttpReq.buildPublicParams(mContext, authorizeModel, isWeiBo);
	}

	// 更新检查
	public Result<UpdateInfoModel> checkUpdata() {
		// Update check. Only the "data" object is read. The response code and message are never
		// copied into the Result.
		StringBuilder psb = new StringBuilder();
		psb.append(URL_UPDATA).append(buildPublicParams());
		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		Result<UpdateInfoModel> res = new Result<UpdateInfoModel>();
		try {
			// Unlike most methods here, this one checks for null first, so a failed request yields
			// an empty Result instead of a logged exception.
			if (data != null && data.has("data")) {
				res.setData(new UpdateInfoModel(data.getJSONObject("data")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}

	/* signin */
	public Result<Login> login(AuthorizeModel authorizeModel, boolean isSinaREG) {
		// Login request. The query string depends on whether this is the first launch. It always
		// ends with the login parameters from HttpReq and the profile_detail list of interest
		// tags.
		StringBuilder psb = new StringBuilder();
		psb.append(URL_MY_LOGIN);
		boolean isFirstToApp = Login.getIsFirstToApp(mContext);
		// The three branches differ only in the first-launch handling for login types other than
		// 2, 3, 4 and 5. Every branch appends the same buildLoginParams output.
		if (isFirstToApp) { 
			int loginType = authorizeModel.getType();
			// On first launch, any login type outside 2 to 5 is rewritten to 1 on the caller's
			// AuthorizeModel before the parameters are built. The caller therefore sees the
			// changed type after the call returns.
			if (loginType != 3 && loginType != 2 && loginType != 5 && loginType != 4) {
				authorizeModel.setType(1);
				// Looks for the database file named "VMAGDATABASE". If SqlLiteUtil can open it as
				// an older-format database, the request is marked with isnew=true.
				File dbFile = mContext.getDatabasePath("VMAGDATABASE");
				if (dbFile != null) {
					String oldDbPath = dbFile.getPath();
					if (oldDbPath != null) {
						SQLiteDatabase oldDb = SqlLiteUtil.instance().getDBFrom4X(oldDbPath);
						if (oldDb != null) {
							// Written before the login parameters and ending in "&", so the query
							// stays well-formed once buildLoginParams follows. The database is
							// closed straight away because only its existence matters here.
							psb.append("isnew=true&");
							SqlLiteUtil.instance().closeDB(oldDb);
						}
					}
				}
				psb.append(HttpReq.buildLoginParams(mContext, authorizeModel, isSinaREG));
			} else {
				psb.append(HttpReq.buildLoginParams(mContext, authorizeModel, isSinaREG));
			}
		} else {
			psb.append(HttpReq.buildLoginParams(mContext, authorizeModel, isSinaREG));
		}
		// Read from the stored login state before this login's response is processed, so the value
		// reflects the previous session. A login id of 0 selects the fixed default tag list below.
		int uid = Login.getLoginId(mContext);
		// 添加用户兴趣标签
		psb.append("&profile_detail=");
		// With no stored login, the fixed "6=0,2=0,3=0" list is sent. Otherwise the list comes
		// from CommonUtils.getAllSubMd5.
		if(uid==0){
			psb.append("6=0,2=0,3=0");
		}else{
			psb.append(CommonUtils.getCommonInstance().getAllSubMd5());
		}
		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		// login parameters carry credentials, so only the endpoint is logged
		Log.d("login", URL_MY_LOGIN);
		Result<Login> res = new Result<Login>();
		try {
			// Code and message are filled first. A Login object is built from "data" only when
			// that key is present, and the Login constructor receives the caller's model and the
			// isSinaREG flag.
			parserResult(res, data);
			if (data.has("data")) {
				res.setData(new Login(data.getJSONObject("data"), mContext, authorizeModel, isSinaREG));
			}
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		// These three follow-up calls run after every login attempt, whatever the code: ad user
		// info refresh, task data fetch and profile check.
		GetAd.instance().setUserInfo();
		CommonUtils.getCommonInstance().getTaskData(mContext);
		CommonUtils.getCommonInstance().checkProfile();
		return res;
	}

	// 订阅
	public Result<Boolean> submitSub(ArrayList<Subscription> subscriptions) {
		// Subscription update with type=0. Each entry in detail is "type-id=flag", where flag is 0
		// for an item already subscribed and 1 otherwise.
		StringBuilder psb = new StringBuilder();
		psb.append(URL_SUBSCRIBE);
		psb.append(buildPublicParams());
		psb.append("&type=").append(0);
		psb.append("&detail=");

		// Example: a subscribed item of type 1 and id 5, and an unsubscribed item of type 2 and id
		// 9, give "&detail=1-5=0,2-9=1," before the last comma is removed.
		for (Subscription subModel : subscriptions) {
			psb.append(subModel.getType()).append("-").append(subModel.getId()).append("=");
			if (subModel.isIssubscribed()) {
				psb.append("0,");
			} else {
				psb.append("1,");
			}
		}
		// Drops the comma after the final entry.
		psb.deleteCharAt(psb.length() - 1);
		VivaLog.d(TAG, psb.toString());
		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		VivaLog.d(TAG, String.valueOf(data));
		Result<Boolean> res = new Result<Boolean>();
		try {
			parserResult(res, data);
			// The Boolean data only mirrors the code: true when the server returns 0, false for
			// any other code. If the response is missing, parserResult throws before this point
			// and the data stays unset.
			if (res.getCode() == 0) {
				res.setData(true);
			} else {
				res.setData(false);
			}
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		return res;
	}

	/**
	 * Variant with type=2, used for city subscriptions (see the single-item overload). ifAutoAdd
	 * decides the vivacitystatus flag and whether the local city flag is set.
	 */
	public Result<Boolean> submitSub(ArrayList<Subscription> subscriptions, boolean ifAutoAdd) {
		StringBuilder psb = new StringBuilder();
		psb.append(URL_SUBSCRIBE);
		psb.append(buildPublicParams());
		psb.append("&type=").append(2);
		psb.append("&detail=");
		for (Subscription subModel : subscriptions) {
			psb.append(subModel.getType()).append("-").append(subModel.getId()).append("=");
			if (subModel.isIssubscribed()) {
				psb.append("0,");
			} else if (subscriptions.size() > 1) {
				psb.append("2,");
			} else {
				psb.append("1,");
			}
		}
		psb.deleteCharAt(psb.length() - 1);

		// When ifAutoAdd is false, the local city flag is set to 1 before the request is sent, so
		// it stays set even if the request fails.
		if (ifAutoAdd) {
			psb.append("&vivacitystatus=0");
		} else {
			CommonUtils.getCommonInstance().setCityFlag(1);
			psb.append("&vivacitystatus=1");
		}
		VivaLog.d(TAG, psb.toString());
		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		VivaLog.d(TAG, data.toString());
		Result<Boolean> res = new Result<Boolean>();
		try {
			parserResult(res, data);
			if (res.getCode() == 0) {
				res.setData(true);
			} else {
				res.setData(false);
			}
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		return res;
	}

	/**
	 * Single-item subscription. Entries whose getIsVivaCity() is 1 are sent through the list
	 * overload with ifAutoAdd false. All other entries use the type=0 request built here.
	 */
	public Result<Boolean> submitSub(Subscription subscription) {
		StringBuilder psb = new StringBuilder();
		psb.append(URL_SUBSCRIBE);
		psb.append(buildPublicParams());
		psb.append("&type=").append(0);
		Result<Boolean> res;
		// The city branch builds its own URL inside the list overload, so the partial URL in psb
		// is not used on this path.
		if (subscription.getIsVivaCity() == 1) {
			ArrayList<Subscription> subs = new ArrayList<Subscription>();
			subs.add(subscription);
			res = submitSub(subs, false);
		} else {
			// Builds the single "type-id=flag" entry with the same flag rule as the list overload:
			// 0 when already subscribed, 1 otherwise.
			psb.append("&detail=");
			psb.append(subscription.getType()).append("-").append(subscription.getId()).append("=");
			if (subscription.isIssubscribed()) {
				psb.append("0,");
			} else {
				psb.append("1,");
			}
			// Removes the comma added above, leaving exactly one entry in detail.
			psb.deleteCharAt(psb.length() - 1);
			JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
			Log.d("sub========", psb.toString());
			res = new Result<Boolean>();
			try {
				parserResult(res, data);
				if (res.getCode() == 0) {
					res.setData(true);
				} else {
					res.setData(false);
				}
			} catch (JSONException e) {
				Log.w(TAG, e);
			}
		}
		return res;
	}

	/**
	 * Fetches one vote by id and wraps the "data" object in a VoteTitleModel.
	 */
	public Result<VoteTitleModel> getVote(String voteid) {
		StringBuilder psb = new StringBuilder();
		String paramsStr = buildPublicParams();
		psb.append(URL_GETVOTE).append(paramsStr);
		psb.append("&id=").append(voteid);
		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		Result<VoteTitleModel> res = new Result<VoteTitleModel>();
		try {
			parserResult(res, data);
			// getJSONObject throws when "data" is absent. The result then keeps the code and
			// message already parsed, but has no data.
			res.setData(new VoteTitleModel(data.getJSONObject("data")));
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		return res;
	}

	/**
	 * Sent as a POST. The public parameters stay in the URL, and the caller's para string goes
	 * into the body after a leading "&".
	 */
	public Result<Void> submitAuth(String para) {
		JSONObject data;
		StringBuilder psb = new StringBuilder();
		psb.append("&").append(para);
		data = mHttpReq.getPostResult(URL_SUBMIT_AUTH + buildPublicParams(), psb.toString(), false);
		Result<Void> res = new Result<Void>();
		try {
			parserResult(res, data);
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		return res;
	}

	// 查询提交结果
	public Result<CheckFeedBackModel> checkFeedback() {
		// CheckFeedBackModel is built from the whole response object, not from its "data" field.
		StringBuilder psb = new StringBuilder();
		String paramsStr = buildPublicParams();
		psb.append(URL_CHECK_FEEDBACK).append(paramsStr);
		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		Result<CheckFeedBackModel> res = new Result<CheckFeedBackModel>();
		try {
			parserResult(res, data);
			res.setData(new CheckFeedBackModel(data));
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		return res;
	}

	// 回显
	public Result<ArrayList<FeedBackModel>> feedback() {
		// Returns the user's earlier feedback entries, one FeedBackModel per element of the "data"
		// array.
		StringBuilder psb = new StringBuilder();
		String params = buildPublicParams();
		psb.append(URL_FEEDBACK).append(params);
		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		Result<ArrayList<FeedBackModel>> res = new Result<ArrayList<FeedBackModel>>();
		try {
			parserResult(res, data);
			// The list is attached only when "data" exists. If an element fails to parse, the
			// exception skips setData, so the caller gets no partial list.
			if (data.has("data")) {
				JSONArray jsonArray = data.getJSONArray("data");
				ArrayList<FeedBackModel> fBackModels = new ArrayList<FeedBackModel>();
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						FeedBackModel fBackModel = new FeedBackModel(jsonArray.getJSONObject(i));
						fBackModels.add(fBackModel);
					}
					res.setData(fBackModels);
				}
			}
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		return res;
	}

	/**
	 * The isCache flag is passed to HttpReq.getGetResult unchanged. The response is read as a
	 * TopicInfo with no change template.
	 */
	public Result<TopicInfo> getWonderfulPartyList(boolean isCache) {
		StringBuilder psb = new StringBuilder();
		String params = buildPublicParams();
		psb.append(URL_WONDERFUL_PARTY).append(params);
		// A missing response raises JSONException in parserResult, so the data.has call below is
		// never reached with a null object.
		JSONObject data = mHttpReq.getGetResult(psb.toString(), isCache);
		Result<TopicInfo> res = new Result<TopicInfo>();
		try {
			parserResult(res, data);
			if (data.has("data")) {
				JSONObject jsonObject = data.getJSONObject("data");
				if (jsonObject != null) {
					res.setData(new TopicInfo(jsonObject, null, false));
				}

			}
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		return res;
	}

	/**
	 * Hot articles are requested with category, type and id fixed at -1 and a fixed 1280*720
	 * resolution, the same query as getMeInfo and getMessage.
	 */
	public Result<TopicInfo> getHotArticle(TopicBlock.ChangeTemplate changeTemplate) {
		StringBuilder psb = new StringBuilder();
		String params = buildPublicParams();
		psb.append(URL_HOTARTICLE).append(params);
		psb.append("&category=").append(-1);
		psb.append("&type=").append(-1);
		psb.append("&id=").append(-1);
		psb.append("&resolution=").append("1280*720");
		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		// Writes the raw response to the ODP log through FileUtil before parsing. A null response
		// is logged as "null".
		FileUtil.instance().writeOdpLog("ODP", "json content = " + data);
		Result<TopicInfo> res = new Result<TopicInfo>();
		try {
			parserResult(res, data);
			if (data.has("data")) {
				JSONObject jsonObject = data.getJSONObject("data");
				if (jsonObject != null) {
					res.setData(new TopicInfo(jsonObject, changeTemplate, false));
				}

			}
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		return res;
	}

	public Result<UserInfoModel> getMeInfo() {
		StringBuilder psb = new StringBuilder();
		String params = buildPublicParams();
		psb.append(URL_ME).append(params);
		psb.append("&category=").append(-1);
		psb.append("&type=").append(-1);
		psb.append("&id=").append(-1);
		psb.append("&resolution=").append("1280*720");
		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		Result<UserInfoModel> res = new Result<UserInfoModel>();
		try {
			parserResult(res, data);
			if (data.has("data")) {
				res.setData(new UserInfoModel(data.getJSONObject("data")));
			}
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		return res;
	}
	
	/**
	 * Builds the same URL as getMeInfo without sending it. Any parameter changed in one of the two
	 * methods has to be changed in the other so that both produce the same request.
	 */
	public String getMeInfoUrl() {
		StringBuilder psb = new StringBuilder();
		String params = buildPublicParams();
		psb.append(URL_ME).append(params);
		psb.append("&category=").append(-1);
		psb.append("&type=").append(-1);
		psb.append("&id=").append(-1);
		psb.append("&resolution=").append("1280*720");
		return psb.toString();
	}

	/**
	 * Fetches the recommended apps list. Each array element becomes one RecommendSoftModel.
	 */
	public Result<ArrayList<RecommendSoftModel>> getRecommendSoftList() {
		StringBuilder psb = new StringBuilder();
		String params = buildPublicParams();
		psb.append(URL_RECOMMENTD_SOFT).append(params);
		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		Result<ArrayList<RecommendSoftModel>> res = new Result<ArrayList<RecommendSoftModel>>();
		try {
			parserResult(res, data);
			if (data.has("data")) {
				JSONArray jsonArray = data.getJSONArray("data");
				ArrayList<RecommendSoftModel> mRecommendModels = new ArrayList<RecommendSoftModel>();
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						RecommendSoftModel mRecommendModel = new RecommendSoftModel(jsonArray.getJSONObject(i));
						mRecommendModels.add(mRecommendModel);
					}
					res.setData(mRecommendModels);
				}
			}
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		return res;
	}

	// 获取我的收藏
	public Result<TopicInfo> getMyCollection(TopicBlock.ChangeTemplate changeTemplate, boolean ifget, boolean isforce) {
		// Collection page. ifget and isforce go to the three-argument getGetResult, and a null
		// response gives an empty Result instead of an exception.
		StringBuilder psb = new StringBuilder();
		String params = buildPublicParams();
		psb.append(URL_MYCOLLECTION).append(params);
		psb.append("&resolution=").append("1280*720");
		JSONObject data = mHttpReq.getGetResult(psb.toString(), ifget, isforce);
		Result<TopicInfo> res = new Result<TopicInfo>();
		try {
			// The null check comes before parserResult here, so no error code is set when there is
			// no response.
			if (data != null) {
				parserResult(res, data);
				if (data.has("data")) {
					JSONObject jsonObject = data.getJSONObject("data");
					if (jsonObject != null) {
						res.setData(new TopicInfo(jsonObject, changeTemplate, false));
					}

				}
			}
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		return res;
	}

	// 获取我的收藏(分页加载)
	public Result<TopicInfo> getMyCollectionTwo(TopicBlock.ChangeTemplate changeTemplate, boolean ifget, boolean isforce, int pageIndex, int pageSize) {
		// Paged version of getMyCollection. It sends pageindex and pagesize instead of the
		// resolution parameter and handles a null response the same way.
		StringBuilder psb = new StringBuilder();
		String params = buildPublicParams();
		psb.append(URL_MYCOLLECTION).append(params);
		String pageIndexStr = "&pageindex=" + pageIndex;
		String pageSizeStr = "&pagesize=" + pageSize;
		psb.append(pageIndexStr).append(pageSizeStr);
		JSONObject data = mHttpReq.getGetResult(psb.toString(), ifget, isforce);
		Result<TopicInfo> res = new Result<TopicInfo>();
		try {
			if (data != null) {
				parserResult(res, data);
				if (data.has("data")) {
					JSONObject jsonObject = data.getJSONObject("data");
					if (jsonObject != null) {
						res.setData(new TopicInfo(jsonObject, changeTemplate, false));
					}

				}
			}
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		return res;
	}

	// 消息中心
	public Result<ArrayList<MessageCenterModel>> getMessage() {
		// System messages, requested with the same fixed category, type, id and resolution values
		// as getMeInfo.
		StringBuilder psb = new StringBuilder();
		String params = buildPublicParams();
		psb.append(URL_SYSTEMMSG).append(params);
		psb.append("&category=").append(-1);
		psb.append("&type=").append(-1);
		psb.append("&id=").append(-1);
		psb.append("&resolution=").append("1280*720");
		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		Result<ArrayList<MessageCenterModel>> res = new Result<ArrayList<MessageCenterModel>>();
		try {
			parserResult(res, data);
			if (data.has("data")) {
				JSONArray jsonArray = data.getJSONArray("data");
				ArrayList<MessageCenterModel> mCenterModels = new ArrayList<MessageCenterModel>();
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						MessageCenterModel mCenterModel = new MessageCenterModel(jsonArray.getJSONObject(i));
						mCenterModels.add(mCenterModel);
					}
					res.setData(mCenterModels);
				}
			}
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		return res;
	}

	// 我的投稿
	public Result<MyContributeModel> getMyContribute() {
		// The user's own submitted articles, wrapped in a single MyContributeModel built from
		// "data".
		StringBuilder psb = new StringBuilder();
		String params = buildPublicParams();
		psb.append(URL_MYCONTRIBUTE).append(params);
		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		Result<MyContributeModel> res = new Result<MyContributeModel>();
		try {
			parserResult(res, data);
			if (data.has("data")) {
				res.setData(new MyContributeModel(data.getJSONObject("data")));
			}
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		return res;
	}

	/**
	 * Search tags. An empty list is created before the "data" check, but it is attached only when
	 * the key exists.
	 */
	public Result<ArrayList<SearchKeyModel>> getSearchKey() {
		StringBuilder psb = new StringBuilder();
		String params = buildPublicParams();
		psb.append(URL_SEARCH_KEY).append(params);
		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		Result<ArrayList<SearchKeyModel>> res = new Result<ArrayList<SearchKeyModel>>();
		try {
			parserResult(res, data);
			ArrayList<SearchKeyModel> searchKeyModels = new ArrayList<SearchKeyModel>();
			if (data.has("data")) {
				JSONArray array = data.getJSONArray("data");
				// getJSONArray throws if "data" is not an array, which skips setData below.
				for (int i = 0; i < array.length(); i++) {
					SearchKeyModel searchKeyModel = new SearchKeyModel(array.getJSONObject(i));
					searchKeyModels.add(searchKeyModel);
				}

				res.setData(searchKeyModels);
			}

		} catch (JSONException e) {
			Log.w(TAG, e);
		}

		return res;
	}

	/**
	 * Sent as a POST with type and keyword in the body. The keyword is appended exactly as the
	 * caller passed it.
	 */
	public Result<SearchResultModel> getSearchResult(int type, String key) {
		StringBuilder psb = new StringBuilder();
		psb.append("&type=").append(type);
		psb.append("&keyword=").append(key);
		JSONObject data = mHttpReq.getPostResult(URL_SEARCH + buildPublicParams(), psb.toString(), false);
		Result<SearchResultModel> res = new Result<SearchResultModel>();
		try {
			parserResult(res, data);
			if (data.has("data")) {
				// SearchResultModel also receives the helper's context.
				res.setData(new SearchResultModel(data.getJSONObject("data"), mContext));
			}
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		return res;
	}

	public Result<SearchAdModel> getSearchAd() {
		StringBuilder psb = new StringBuilder();
		String params = buildPublicParams();
		psb.append(URL_SEARCH_AD).append(params);
		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		Result<SearchAdModel> res = new Result<SearchAdModel>();
		try {
			parserResult(res, data);
			if (data.has("data")) {
				res.setData(new SearchAdModel(data.getJSONObject("data")));
			}
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		return res;
	}

	/**
	 * Same URL shape as sendFeedBackData: uid, sid and id without the public parameters. The
	 * channel number is sent as id, and the parsed result is dropped.
	 */
	public void sendWonderfulPartyData(String channelNo) {
		StringBuilder psb = new StringBuilder();
		psb.append(URL_WONDERFUL_PART_DATA).append("uid=" + VivaApplication.getUser(mContext).getUid()).append("&sid=").append(VivaApplication.getUser(mContext).getSid()).append("&id=")
				.append(channelNo);

		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		Result<SearchResultModel> res = new Result<SearchResultModel>();
		try {
			parserResult(res, data);
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
	}

	/**
	 * Feedback is sent as a POST. The body carries the message plus device details: brand and
	 * model, the device phone number, OS release, IMEI and connection type name.
	 */
	public Result<Void> CommitFeedBack(String content, String telno) {

		StringBuilder psb = new StringBuilder();
		// The "device" value is built as BRAND-MODEL. Example: brand "abc" and model "X1" give
		// "&device=abc-X1".
		psb.append("&content=").append(content).append("&device=").append((new StringBuilder(String.valueOf(Build.BRAND)).append("-").append(Build.MODEL)).toString()).append("&telno=").append(DeviceUtil.getTelno(mContext)).append("&os=").append(Build.VERSION.RELEASE).append("&imei=")
				.append(DeviceUtil.getIMEI(mContext)).append("&wireless=").append(DeviceUtil.getConnTypeName(mContext));
		// The contact value is added only when the caller supplies a non-empty one. It is separate
		// from the telno gathered from the device.
		if (!TextUtils.isEmpty(telno)) {
			psb.append("&contact=").append(telno);
		}
		JSONObject data = mHttpReq.getPostResult(URL_COMMIT_FEEDBACK + buildPublicParams(), psb.toString(), false);

		// Unlike parserResult, a missing response here returns null, so callers must tell null
		// apart from a Result holding an error code.
		if (data == null) {
			return null;
		}
		Result<Void> res = new Result<Void>();
		try {
			// Message and code are read in separate try blocks, so a missing message does not stop
			// the code from being set.
			res.setMsg(data.getString("message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			res.setCode((Integer) data.getInt("code"));
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		return res;
	}

	/**
	 * Content list for one subscription, covering the time window from ot to nt. Both values are
	 * sent as decimal strings.
	 */
	public Result<TopicInfo> getDataList(Subscription subscriptionModel, long ot, long nt) {
		StringBuilder psb = new StringBuilder();
		psb.append(URL_DATALIST).append(buildPublicParams());
		// Subscription id -5 is special-cased: its type parameter comes from the app-wide
		// mHotReaderTag instead of the subscription. Category still uses the subscription's own
		// type, so for id -5 with type 3 the request carries
		// type=<mHotReaderTag>&id=-5&category=3.
		if (subscriptionModel.getId() == -5) {
			psb.append("&type=").append(String.valueOf(VivaApplication.getInstance().mHotReaderTag));
		} else {
			psb.append("&type=").append(String.valueOf(subscriptionModel.getType()));
		}
		psb.append("&id=").append(subscriptionModel.getId());
		psb.append("&category=").append(String.valueOf(subscriptionModel.getType()));
		psb.append("&ot=").append(String.valueOf(ot));
		psb.append("&nt=").append(String.valueOf(nt));
		
		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);

		Result<TopicInfo> res = new Result<TopicInfo>();
		try {
			parserResult(res, data);
			if (data.has("data")) {
				res.setData(new TopicInfo(data.getJSONObject("data"), null, false));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return res;
	}
	// 获取个人自媒体
	public Result<TopicInfo> getSelfDataList(Subscription subscriptionModel, long ot, long nt) {
		// Self-media list. Its base parameters come from HttpReq.addTaskParams(mContext, -1, -1)
		// rather than buildPublicParams.
		StringBuilder psb = new StringBuilder();
		psb.append(URL_MEDIA).append(HttpReq.addTaskParams(mContext, -1, -1));
		psb.append("&id=").append(subscriptionModel.getId());
		psb.append("&ot=").append(String.valueOf(ot));
		psb.append("&nt=").append(String.valueOf(nt));

		// Adds appname=jcwb only when AppConfig.isJCWB() reports that build.
		if(AppConfig.isJCWB()){
			psb.append("&appname=jcwb");
		}

		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);

		Result<TopicInfo> res = new Result<TopicInfo>();
		try {
			parserResult(res, data);
			if (data.has("data")) {
				// The third TopicInfo argument is true only on this self-media path. The other
				// list methods pass false.
				res.setData(new TopicInfo(data.getJSONObject("data"), null, true));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Single-timestamp variant: it sends t instead of the ot/nt pair and has no special case for
	 * id -5.
	 */
	public Result<TopicInfo> getDataList(Subscription subscriptionModel, long timestamp) {
		StringBuilder psb = new StringBuilder();
		psb.append(URL_DATALIST).append(buildPublicParams());
		psb.append("&type=").append(String.valueOf(subscriptionModel.getType()));
		psb.append("&id=").append(subscriptionModel.getId());
		psb.append("&category=").append(String.valueOf(subscriptionModel.getType()));
		psb.append("&t=").append(String.valueOf(timestamp));

		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);

		Result<TopicInfo> res = new Result<TopicInfo>();
		try {
			parserResult(res, data);
			if (data.has("data")) {
				res.setData(new TopicInfo(data.getJSONObject("data"), null, false));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Same query as getDataList(Subscription, long), but getGetResult is called with true and
	 * false for its two flags. The method returns null, not an empty Result, when that call
	 * produces no data.
	 */
	public Result<TopicInfo> getDataListFromCache(Subscription subscriptionModel, long timestamp) {
		StringBuilder psb = new StringBuilder();
		psb.append(URL_DATALIST).append(buildPublicParams());
		psb.append("&type=").append(String.valueOf(subscriptionModel.getType()));
		psb.append("&id=").append(subscriptionModel.getId());
		psb.append("&category=").append(String.valueOf(subscriptionModel.getType()));
		psb.append("&t=").append(String.valueOf(timestamp));

		JSONObject data = mHttpReq.getGetResult(psb.toString(), true, false);

		Result<TopicInfo> res = null;
		if (data != null) {
			res = new Result<TopicInfo>();
			try {
				parserResult(res, data);
				if (data.has("data")) {
					res.setData(new TopicInfo(data.getJSONObject("data"), null, false));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return res;
	}

	/**
	 * Special-topic content. id and type are appended as passed, and the response is read as a
	 * TopicInfo with no template.
	 */
	public Result<TopicInfo> getSpecialList(String specialid, String type) {
		StringBuilder psb = new StringBuilder();

		psb.append(URL_SPECIAL);
		psb.append(buildPublicParams());
		psb.append("&id=").append(specialid);
		psb.append("&type=").append(type);

		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);

		Result<TopicInfo> res = new Result<TopicInfo>();
		try {
			parserResult(res, data);
			if (data.has("data")) {
				res.setData(new TopicInfo(data.getJSONObject("data"), null, false));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Uses the same endpoint path as URL_WONDERFUL_PARTY but adds the ichannelno parameter and
	 * always passes false for caching.
	 */
	public Result<TopicInfo> getMypageantList(String channelno) {
		StringBuilder psb = new StringBuilder();

		psb.append(URL_MYPAGEANT);
		psb.append(buildPublicParams());
		psb.append("&ichannelno=").append(channelno);

		Log.d(TAG, "mypageanturl===" + psb.toString());

		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);

		Result<TopicInfo> res = new Result<TopicInfo>();
		try {
			parserResult(res, data);
			if (data.has("data")) {
				res.setData(new TopicInfo(data.getJSONObject("data"), null, false));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return res;
	}
	
	/**
	 * Article detail. pushtype is 1 when isFrom is true and 0 otherwise, and a missing response
	 * returns null.
	 */
	public Result<NewsModel> getNews(String itemId, String type, String tagId, boolean isFrom) {
		StringBuilder psb = new StringBuilder();
		psb.append(URL_GET_NEWS).append(buildPublicParams());
		psb.append("&type=").append(type).append("&id=").append(itemId).append("&tagid=").append(tagId);
		if (isFrom) {
			psb.append("&pushtype=").append("1");
		} else {
			psb.append("&pushtype=").append("0");
		}
		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		if (data == null) {
			return null;
		}
		Result<NewsModel> res = new Result<NewsModel>();
		try {
			parserResult(res, data);
			if (data.has("data")) {
				res.setData(new NewsModel(data.getJSONObject("data")));
			}
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		return res;

	}

	/**
	 * Gallery detail, requested by type and id. A missing response returns null, and a response
	 * without "data" leaves the data unset.
	 */
	public Result<GalleryModel> getGallery(String itemId, String type, String tagId) {
		StringBuilder psb = new StringBuilder();
		psb.append(URL_GET_GALLERY).append(buildPublicParams());
		psb.append("&type=").append(type).append("&id=").append(itemId);
		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		if (data == null) {
			return null;
		}
		Result<GalleryModel> res = new Result<GalleryModel>();
		try {
			parserResult(res, data);
			res.setData(new GalleryModel(data.getJSONObject("data")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Magazine detail. The type parameter is sent only when it is not null, so a null type gives a
	 * request with id alone.
	 */
	public Result<MagazineItem> getMagDetail(String itemId, String type) {
		StringBuilder psb = new StringBuilder();
		psb.append(URL_MAGDETAIL).append(buildPublicParams());
		psb.append("&id=").append(itemId);
		if (type != null) {
			psb.append("&type=" + type);
		}
		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		if (data == null) {
			return null;
		}
		Result<MagazineItem> res = new Result<MagazineItem>();

		try {
			parserResult(res, data);

			res.setData(new MagazineItem(data.getJSONObject("data")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Brand detail, requested with the fixed resolution. The message is read in its own try block
	 * so that its absence does not stop the code and data from being parsed.
	 */
	public Result<Brand> getBrandById(String itemId) {
		StringBuilder psb = new StringBuilder();
		psb.append(URL_BRAND).append(buildPublicParams());
		psb.append("&resolution=").append("1280*720");
		psb.append("&id=").append(itemId);

		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		if (data == null) {
			return null;
		}
		Result<Brand> res = new Result<Brand>();

		try {
			res.setMsg(data.getString("message"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			res.setCode(data.getInt("code"));
			if (data.has("data")) {
				res.setData(new Brand(data.getJSONObject("data")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Magazine list. channelno is sent as id together with the page index and size. Parsing of the
	 * "data" array is left to getMagazineList.
	 */
	public Result<ArrayList<MagazineItem>> getMaglist(int channelno, int pageindex, int pagesize) {
		StringBuilder psb = new StringBuilder();
		psb.append(URL_MAGLIST).append(buildPublicParams());
		psb.append("&resolution=").append("1280*720");
		psb.append("&id=").append(channelno);
		psb.append("&pageindex=").append(pageindex);
		psb.append("&pagesize=").append(pagesize);

		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		if (data == null) {
			return null;
		}

		Result<ArrayList<MagazineItem>> res = new Result<ArrayList<MagazineItem>>();

		try {
			res.setMsg(data.getString("message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			res.setCode(data.getInt("code"));
			if (data.has("data")) {
				res.setData(getMagazineList(data));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Turns the "data" array into MagazineItem objects. If any element fails, the exception is
	 * logged and the items parsed before it are returned, so the list can be shorter than the
	 * array.
	 */
	private ArrayList<MagazineItem> getMagazineList(JSONObject jsonObject) {
		ArrayList<MagazineItem> magazineItems = new ArrayList<MagazineItem>();
		JSONArray array;
		try {
			array = jsonObject.getJSONArray("data");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					MagazineItem magazineItem = new MagazineItem(array.getJSONObject(i));
					magazineItems.add(magazineItem);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return magazineItems;
	}

	/**
	 * Comment list with paging. Only the code is read from the envelope; the message is not
	 * copied.
	 */
	public Result<CommentListNewModel> getCommentList(String itemId, String type, String start, String pageSize, int comtype) {
		StringBuilder psb = new StringBuilder();
		psb.append(URL_GET_COMMENT_LIST).append(buildPublicParams());
		psb.append("&type=").append(type).append("&id=").append(itemId);
		psb.append("&pageindex=").append(start).append("&pagesize=").append(pageSize);
		psb.append("&commentType=").append(comtype);
		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		if (data == null) {
			return null;
		}
		Result<CommentListNewModel> res = new Result<CommentListNewModel>();
		try {
			res.setCode(data.getInt("code"));
			// For comtype 4 the server's "data" is parsed as an array, and for every other type as
			// an object. The matching CommentListNewModel constructor is chosen to fit.
			if (comtype == 4) {
				res.setData(new CommentListNewModel(data.getJSONArray("data")));
			} else {
				res.setData(new CommentListNewModel(data.getJSONObject("data")));
			}
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		return res;
	}

	/**
	 * Same endpoint as getCommentList but without paging parameters. The data is always read as an
	 * object, so a comment type whose "data" is an array leaves the data unset.
	 */
	public Result<CommentListNewModel> getCommentCount(String itemId, String type, String comentType) {
		StringBuilder psb = new StringBuilder();
		psb.append(URL_GET_COMMENT_LIST).append(buildPublicParams());
		psb.append("&type=").append(type).append("&id=").append(itemId);
		psb.append("&commentType=").append(comentType);

		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		if (data == null) {
			return null;
		}
		Result<CommentListNewModel> res = new Result<CommentListNewModel>();
		try {
			res.setCode(data.getInt("code"));

			res.setData(new CommentListNewModel(data.getJSONObject("data")));
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		return res;
	}

	/**
	 * The user's subscriptions. A Sub_Model is built only from a non-empty "data" array, so an
	 * empty array yields a Result with data set to null.
	 */
	public Result<Sub_Model> getSubModel() {

		StringBuilder psb = new StringBuilder();
		psb.append(URL_ME_SUBSCRIBE).append(buildPublicParams());

		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		if (data == null) {
			return null;
		}

		Result<Sub_Model> res = new Result<Sub_Model>();
		Sub_Model sub_Model = null;
		try {
			res.setMsg(data.getString("message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			res.setCode(data.getInt("code"));
			JSONArray js = data.getJSONArray("data");
			if (js != null && js.length() > 0) {
				sub_Model = new Sub_Model(js);
			}
			res.setData(sub_Model);
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		return res;
	}

	/**
	 * DaoliangMessage settings. The message and the code/data pair are parsed in separate try
	 * blocks.
	 */
	public Result<DaoliangMessage> getDaoLiang() {
		StringBuilder psb = new StringBuilder();
		psb.append(URL_DAOLIANG).append(buildPublicParams());

		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		if (data == null) {
			return null;
		}

		Result<DaoliangMessage> res = new Result<DaoliangMessage>();

		try {
			res.setMsg(data.getString("message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			res.setCode((Integer) data.getInt("code"));
			JSONObject jb = data.getJSONObject("data");
			res.setData(new DaoliangMessage(jb));
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		return res;
	}

	/**
	 * MycommentlistModel is built from the whole response, so it can read paging fields that sit
	 * next to "data".
	 */
	public Result<MycommentlistModel> getMyCommentlist(String PageIndex, String PageSize) {

		StringBuilder psb = new StringBuilder();
		psb.append(URL_MY_COMMENT).append(buildPublicParams());
		psb.append("&pageindex=").append(PageIndex).append("&pagesize=").append(PageSize);

		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		if (data == null) {
			return null;
		}

		Result<MycommentlistModel> res = new Result<MycommentlistModel>();

		try {
			res.setCode(data.getInt("code"));
			res.setData(new MycommentlistModel(data));
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		return res;
	}

	/**
	 * "data" is read as a string and passed to MyLuckyGuyModel together with the response code.
	 */
	public Result<MyLuckyGuyModel> luckyGuy() {
		StringBuilder builder = new StringBuilder();
		builder.append(URL_LUCYGUY).append(buildPublicParams());
		JSONObject js = mHttpReq.getGetResult(builder.toString(), false);
		if (js == null) {
			return null;
		}
		Result<MyLuckyGuyModel> result = new Result<MyLuckyGuyModel>();
		try {
			result.setCode(js.getInt("code"));
			result.setData(new MyLuckyGuyModel(js.getString("data"), js.getInt("code")));
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		return result;
	}

	/**
	 * Claims a lottery award. Every value is appended as passed; the user id goes into the
	 * parameter named "letteryuid". Only the response code is kept.
	 */
	public Result<Void> getAwardid(String lotteryuid, String awardid, String awardtype, String userName, String telNO, String address, String receivetype, String token, String type) {
		StringBuilder builder = new StringBuilder();
		builder.append(URL_AWARD).append(buildPublicParams());
		builder.append("&awardid=").append(awardid);
		builder.append("&awardtype=").append(awardtype);
		builder.append("&letteryuid=").append(lotteryuid);
		builder.append("&receivetype=").append(receivetype);
		// userName and address come URL-encoded from the caller (AwardidInfoAcitivty).
		builder.append("&username=").append(userName);
		builder.append("&tel=").append(telNO);
		builder.append("&address=").append(address);
		builder.append("&token=").append(token);
		builder.append("&type=").append(type);
		JSONObject js = mHttpReq.getGetResult(builder.toString(), false);
		if (js == null) {
			return null;
		}
		Result<Void> result = new Result<Void>();
		try {
			result.setCode(js.getInt("code"));
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		return result;
	}

	/**
	 * optInt makes a missing "code" read as 0. The data parse alone can fail, and it leaves the
	 * code already set.
	 */
	public Result<MyTrafficParkModel> trafficPark(String token) {
		StringBuilder builder = new StringBuilder();
		builder.append(URL_TRAFFIC_PRAK).append(buildPublicParams());
		builder.append("&token=").append(token);
		JSONObject js = mHttpReq.getGetResult(builder.toString(), false);
		if (js == null) {
			return null;
		}
		Result<MyTrafficParkModel> result = new Result<MyTrafficParkModel>();
		result.setCode(js.optInt("code"));
		try {
			result.setData(new MyTrafficParkModel(js.getJSONObject("data"), js.optInt("code")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Every read uses opt methods, so no JSONException is possible. A missing code reads as 0 and
	 * a missing "data" as an empty string.
	 */
	public Result<VShoppingModel> getVshopping(String token, String type) {
		StringBuilder psb = new StringBuilder();
		psb.append(URL_VSHOPPING).append(buildPublicParams());
		psb.append("&token=").append(token);
		psb.append("&type=").append(type);
		JSONObject js = mHttpReq.getGetResult(psb.toString(), false);
		if (js == null) {
			return null;
		}
		Result<VShoppingModel> result = new Result<VShoppingModel>();
		result.setCode(js.optInt("code"));
		result.setData(new VShoppingModel(js.optInt("code"), js.optString("data")));
		return result;
	}

	/**
	 * Sign-in information. The method returns null both when the request fails and when the
	 * response has no "data" object. The code is never set on the returned Result.
	 */
	public Result<MySignMeta> getSignData() {

		StringBuilder bulider = new StringBuilder();
		bulider.append(URL_SIGN).append(buildPublicParams());
		JSONObject json = mHttpReq.getGetResult(bulider.toString(), false);
		if (json == null) {
			return null;
		}
		Result<MySignMeta> result = new Result<MySignMeta>();
		JSONObject j = json.optJSONObject("data");
		if (j == null) {
			return null;
		}
		result.setData(new MySignMeta(json.optJSONObject("data")));
		return result;
	}

	/**
	 * Claims a sign-in award. Every field is appended as passed, and the integer "data" is
	 * returned along with the code.
	 */
	public Result<Integer> signAward(String type, String token, String awardType, String userName, String userPhone, String address) {
		StringBuilder b = new StringBuilder();
		b.append(URL_SIGN_AWARD).append(buildPublicParams());
		b.append("&type=").append(type).append("&token=").append(token).append("&awardtype=").append(awardType).append("&username=").append(userName).append("&tel=").append(userPhone).append("&address=")
				.append(address);
		JSONObject json = mHttpReq.getGetResult(b.toString(), false);
		if (json == null) {
			return null;
		}
		Result<Integer> result = new Result<Integer>();
		try {
			result.setCode(json.getInt("code"));
			result.setData(json.getInt("data"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Latest articles of one magazine, read as a NewsModel from "data".
	 */
	public Result<NewsModel> getMagazineModel(String magazineId) {
		StringBuilder psb = new StringBuilder();
		psb.append(URL_GET_MAGAZIEN_NEWSMODEL).append(buildPublicParams());
		psb.append("&id=").append(magazineId);

		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		if (data == null) {
			return null;
		}

		Result<NewsModel> res = new Result<NewsModel>();

		try {
			parserResult(res, data);
			if (data.has("data")) {
				res.setData(new NewsModel(data.getJSONObject("data")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return res;

	}

	/**
	 * Fans list. The method returns null without sending anything when type or communityuid is -1,
	 * even though the time-window part of the URL has already been built.
	 */
	public Result<Community_master_Bean> getCommunityVFans(int type, long ot, long nt, int communityuid) {
		Result<Community_master_Bean> result = null;
		StringBuilder url = new StringBuilder();
		url.append(URL_VFANSLIST);
		url.append(buildPublicParams());
		url.append("&ot=").append(ot);
		url.append("&nt=").append(nt);
		url.append("&type=").append(type);
		if (type == -1 || communityuid == -1) {
			return result;
		}
		url.append("&communityuid=").append(communityuid);

		JSONObject json = mHttpReq.getGetResult(url.toString(), false);
		if (json == null) {
			return null;
		}

		result = new Result<Community_master_Bean>();
		try {
			result.setCode(json.getInt("code"));
			// optJSONObject checks for a "data" object without throwing, so a response carrying
			// only a code still yields a Result with that code.
			if (json.optJSONObject("data") != null) {
				result.setData(new Community_master_Bean(json.getJSONObject("data")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Friends list, with the same -1 short-circuit and optional "data" object as
	 * getCommunityVFans.
	 */
	public Result<Community_master_Bean> getCommunityFriends(int type, long ot, long nt, int communityuid) {
		Result<Community_master_Bean> result = null;
		StringBuilder builder = new StringBuilder();
		builder.append(URL_VFRIENDSLIT).append(buildPublicParams());
		builder.append("&ot=").append(ot);
		builder.append("&nt=").append(nt);
		builder.append("&type=").append(type);
		if (type == -1 || communityuid == -1) {
			return result;
		}
		builder.append("&communityuid=").append(communityuid);

		JSONObject json = mHttpReq.getGetResult(builder.toString(), false);
		if (json == null) {
			return null;
		}
		result = new Result<Community_master_Bean>();
		try {
			result.setCode(json.getInt("code"));
			if (json.optJSONObject("data") != null) {
				result.setData(new Community_master_Bean(json.getJSONObject("data")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Expert users list, paged. "data" is read as an array this time, and only when it is present.
	 */
	public Result<Community_master_Bean> getCommunityMaster(int startIndex, int pageSize) {
		StringBuilder psb = new StringBuilder();
		psb.append(URL_VDARENLIST).append(buildPublicParams());
		psb.append("&pageindex=").append(startIndex);
		psb.append("&pagesize=").append(pageSize);

		JSONObject json = mHttpReq.getGetResult(psb.toString(), false);
		if (json == null) {
			return null;
		}

		Result<Community_master_Bean> result = new Result<Community_master_Bean>();
		try {
			result.setCode(json.getInt("code"));
			if (json.optJSONArray("data") != null) {
				result.setData(new Community_master_Bean(json.getJSONArray("data")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Follow action. type and communityuid go to the server unchanged, and only the code and
	 * message are read back.
	 */
	public Result<Void> follow(int type, int communityId) {
		StringBuilder builder = new StringBuilder();
		builder.append(URL_FOLLOW).append(buildPublicParams());
		builder.append("&type=").append(type);
		builder.append("&communityuid=").append(communityId);
		JSONObject json = mHttpReq.getGetResult(builder.toString(), false);
		if (json == null) {
			return null;
		}
		Result<Void> result = new Result<Void>();
		try {
			parserResult(result, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * optInt makes a missing or non-numeric "data" read as 0.
	 */
	public Result<Integer> getRank() {
		StringBuilder builder = new StringBuilder();
		builder.append(URL_MYRANK).append(buildPublicParams());
		JSONObject json = mHttpReq.getGetResult(builder.toString(), false);
		if (json == null) {
			return null;
		}
		Result<Integer> result = new Result<Integer>();
		try {
			result.setCode(json.getInt("code"));
			result.setData(json.optInt("data"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Collect/uncollect in one request. Each detail string, typically from buildCollectDetail, is
	 * followed by a comma, and the last one keeps its comma. Example: "3-12=0=7" and "1-4=1=" give
	 * "&detail=3-12=0=7,1-4=1=,".
	 */
	public Result<Void> collect(String... detail) {
		StringBuilder psb = new StringBuilder();
		psb.append(URL_COLLECT).append(buildPublicParams());
		psb.append("&detail=");
		for (int i = 0; i < detail.length; i++) {
			psb.append(detail[i]);
			psb.append(",");
		}
		// There is no null check before parserResult, so a failed request produces a Result with
		// code -1 from parserResult.
		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		Result<Void> res = new Result<Void>();
		try {
			parserResult(res, data);
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		return res;
	}

	/**
	 * Sends a heat count for one item. The extra parameters are concatenated before being appended
	 * after the public parameters.
	 */
	public Result<Void> heat(String itemId, String type, String count) {
		String other = "&type=" + type + "&id=" + itemId + "&heatCount=" + count;
		StringBuilder psb = new StringBuilder();
		psb.append(URL_HEAT).append(buildPublicParams()).append(other);

		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		if (data == null) {
			return null;
		}
		Result<Void> res = new Result<Void>();
		try {
			parserResult(res, data);
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		return res;
	}

	public Result<String> commitComment(String itemId, String type, String userName, String commentContent, String title, String magazineId, String magazinePageIndex, String sname, int reportGrade,
			String tagid, int replyUid, String replyName, String reply_id) {
		// An empty or null tagid is sent as an empty value, so the tagid parameter is always
		// present.
		String tagId = TextUtils.isEmpty(tagid) ? "" : tagid;
		StringBuilder psb = new StringBuilder();
		psb.append("&type=").append(type).append("&id=").append(itemId);
		// Only the comment content and title are URL-encoded, using URLEncoder's single-argument
		// form, which uses the platform default charset. The other fields are appended as the
		// caller passed them.
		psb.append("&nickname=").append(userName).append("&content=").append(URLEncoder.encode(commentContent)).append("&title=").append(URLEncoder.encode(title)).append("&magId=").append(magazineId)
				.append("&pageNo=").append(magazinePageIndex).append("&sname=").append(sname).append("&grade=").append(reportGrade).append("&tagid=").append(tagId);

		psb.append("&reply_uid=").append(replyUid);
		psb.append("&reply_name=").append(replyName);
		psb.append("&reply_id=").append(reply_id);

		// Sent as a POST, with the public parameters kept in the query string. A missing response
		// returns null.
		JSONObject data = mHttpReq.getPostResult(URL_COMMIT_COMMENT + buildPublicParams(), psb.toString(), false);

		if (data == null) {
			return null;
		}
		Result<String> res = new Result<String>();
		try {
			res.setMsg(data.getString("message"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			res.setCode((Integer) data.getInt("code"));
			// The "data" string, read only after the code, is the result's payload. If it is
			// missing, the code is still set.
			res.setData(data.getString("data"));
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		return res;
	}

	/**
	 * Returns a local path for an ad image. With useCache it first asks FileUtil for a stored
	 * copy. Otherwise it downloads the bytes with AndroidHttpClient and saves them through
	 * FileUtil.saveAdPic.
	 */
	public String getAdPic(String url, boolean useCache) {
		if (useCache) {
			String filepath = FileUtil.instance().getAdPic(url);
			if (filepath != null) {
				return filepath; // 缓存中有，返回
			}
		}
		HttpGet get = new HttpGet(url);
		AndroidHttpClient client = NetHelper.getHttpClient(mContext);
		HttpEntity entity = null;
		try {
			HttpResponse response = client.execute(get);
			entity = response.getEntity();
			byte data[] = EntityUtils.toByteArray(entity);
			FileUtil.instance().saveAdPic(url, data);
		} catch (ClientProtocolException e) {
			Log.w(TAG, url + "--" + e);
		} catch (IOException e) {
			Log.w(TAG, e);
		} finally {
			// The client is closed on every path, including failures, and the entity is then
			// drained so that its stream is released.
			client.close();
			if (entity != null) {
				try {
					entity.consumeContent();
				} catch (IOException e) {
					Log.w(TAG, e);
				}
			}
		}
		// The path comes from a second FileUtil lookup, not from the download, so the method
		// returns whatever FileUtil reports after the save attempt.
		return FileUtil.instance().getAdPic(url);
	}

	/**
	 * Article images are cached under the news image directory, named by the MD5 of their URL, so
	 * the same URL always maps to the same file.
	 */
	public String getArticlePic(String url, boolean useCache) {

		String fileName = MD5.md5(url);
		File file = new File(FileUtil.instance().getNewsImgDir(), fileName);

		// A cached copy is used only when useCache is true and the file already exists. Otherwise
		// the image is downloaded again and overwrites any earlier file.
		if (useCache && file.exists()) {
			return file.getAbsolutePath();
		} else {
			HttpGet get = new HttpGet(url);
			HttpEntity entity = null;

			AndroidHttpClient client = NetHelper.getHttpClient(mContext);
			try {
				HttpResponse response = client.execute(get);
				entity = response.getEntity();
				byte data[] = EntityUtils.toByteArray(entity);
				// The file is written only when bytes were returned. An empty body still creates
				// or overwrites it with zero length.
				if (data != null) {
					FileUtil.saveFile(file, data, 0, data.length);
				}
			} catch (ClientProtocolException e) {
				Log.w(TAG, url + "--" + e);
			} catch (IOException e) {
				Log.w(TAG, e);
			} finally {
				// Cleanup runs on every path: the request is aborted, the client closed and the
				// entity drained, in that order.
				if (get != null) {
					get.abort();
				}

				if (client != null) {
					client.close();
				}

				if (entity != null) {
					try {
						entity.consumeContent();
					} catch (IOException e) {
						Log.w(TAG, e);
					}
				}
			}

			// The path is returned after the attempt whatever the outcome, so the file exists only
			// if it was saved now or before.
			return file.getAbsolutePath();
		}

	}

	/**
	 * Posts ad statistics to the log endpoint, with the caller's detail string as the body.
	 */
	public Result<Void> submitAdStatisticsData(String detail) {
		StringBuilder psb = new StringBuilder();
		psb.append("&detail=").append(detail);

		JSONObject data = mHttpReq.getPostResult(URL_LOG + buildPublicParams(), psb.toString(), false);

		Result<Void> res = new Result<Void>();

		try {
			parserResult(res, data);
		} catch (JSONException e) {
			Log.w(TAG, e);
		}

		return res;
	}

	/**
	 * para is appended directly after the public parameters, so it must carry its own "&"
	 * separators. Only the code and message are set; the Boolean data is never filled.
	 */
	public Result<Boolean> submitVote(String para) {
		StringBuilder psb = new StringBuilder();
		psb.append(URL_SUBMIT_VOTE).append(buildPublicParams());
		psb.append(para);

		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		Log.d("vote commit", psb.toString());
		Result<Boolean> res = new Result<Boolean>();
		try {
			parserResult(res, data);

		} catch (JSONException e) {
			Log.w(TAG, e);
		}

		return res;

	}

	// 上报分享
	public void reportShare(final String id, final String type) {
		// Reports a share. The URL is built on the calling thread, and the request runs on a new
		// thread whose response is only logged.
		String params = buildPublicParams();
		String idStr = "&id=" + id;
		String typeStr = "&type=" + type;
		final String url = URL_REPORT_SHARE + params + idStr + typeStr;
		new Thread() {
			public void run() {
				JSONObject data = mHttpReq.getGetResult(url, false);
				Log.i(TAG, "汇报分享行为,url=" + url + ",json=" + data);
			}
		}.start();
		// The share_ani_action broadcast with the section id goes out straight away, without
		// waiting for the report request to finish or succeed.
		Intent intent = new Intent("share_ani_action");
		intent.putExtra("section_id", id);
		mContext.sendBroadcast(intent);
	}

	// 上报阅读
	public void reportRead(final String id, final String type) {
		// Reports a read. The request is handed to AppUtil.startUnImportTask instead of a new
		// thread, and its response is only logged.
		String params = buildPublicParams();
		String idStr = "&id=" + id;
		String typeStr = "&type=" + type;
		final String url = URL_REPORT_READ + params + idStr + typeStr;
		AppUtil.startUnImportTask(new Runnable() {

			@Override
			public void run() {
				JSONObject data = mHttpReq.getGetResult(url, false);
				Log.i(TAG, "汇报阅读行为,url=" + url + ",json=" + data);
			}
		});
	}

	/**
	 * Shared envelope parser. A null response sets code -1 and throws, so callers skip their data
	 * parsing. getInt throws if "code" is missing. The message is copied only when present.
	 */
	private <T> void parserResult(Result<T> result, JSONObject data) throws JSONException {
		if (data == null) {
			result.setCode(-1);
			throw new JSONException("no response data");
		}
		result.setCode(data.getInt("code"));
		if (data.has("message")) {
			result.setMsg(data.getString("message"));
		}
	}

	/**
	 * Must run before the output stream is opened, because HttpURLConnection does not allow the
	 * method or request headers to change once it is connected.
	 */
	private void addPostHeader(HttpURLConnection urlConnection) throws ProtocolException {

		urlConnection.setDoInput(true);
		urlConnection.setDoOutput(true);
		urlConnection.setUseCaches(false);
		urlConnection.setRequestMethod("POST");
		urlConnection.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
		urlConnection.setRequestProperty("Charset", "UTF-8");

		// The boundary given here is BOUNDARY without the leading "--" that LINE and ENDLINE add,
		// as the multipart format requires.
		urlConnection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + BOUNDARY);
	}

	/**
	 * Sends a multipart POST over HTTPS: first a part for each text field, then a part for each
	 * file, then the closing delimiter, and finally parses the reply with HttpReq.processResponse.
	 * It returns null if an I/O error occurs and always disconnects.
	 */
	private JSONObject postForm(String urlPath, FormFile[] files, Map<String, String> params) {

		HttpsURLConnection conn = null;
		JSONObject res = null;
		try {
			conn = NetHelper.getHttpsConnection(VivaApplication.getAppContext(), urlPath);
			addPostHeader(conn); // 添加头

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			StringBuilder psb;
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					psb = new StringBuilder();
					psb.append(LINE);
					// writeBytes keeps only the low byte of each char, so field names and the
					// header text must be ASCII. Field values are written as UTF-8 bytes on the
					// next lines.
					psb.append("Content-Disposition: form-data; name=").append("\"").append(entry.getKey()).append("\"");
					psb.append(ENTER);
					psb.append(ENTER);

					dos.writeBytes(psb.toString());
					dos.write(entry.getValue().getBytes("UTF-8"));
				}
			}

			// 上传文件
			if (files != null) {

				for (FormFile file : files) {
					// The file part header comes from FormFile.getDesc. The file is then copied in
					// 4 KiB chunks, and the next LINE or ENDLINE ends the part.
					dos.writeBytes(file.getDesc());

					byte[] content = new byte[1024 * 4];
					FileInputStream fis = new FileInputStream(file.file);
					int len;
					while ((len = fis.read(content, 0, content.length)) != -1) {
						dos.write(content, 0, len);
					}
					dos.flush();
					fis.close();
				}
			}

			// 以之前定义好的boundary作为这个数据块的终结点，为了区分每个数据块。
			dos.writeBytes(ENDLINE);
			// 至此关闭写出流。
			dos.flush();
			// Closing the stream finishes the request body. Only then does processResponse read
			// the server's reply from the same connection.
			dos.close();

			res = mHttpReq.processResponse(conn);
		} catch (ClientProtocolException e) {
			Log.w(TAG, e);
		} catch (IOException e) {
			Log.w(TAG, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return res;

	}

	/**
	 * Posts a Weibo status. If the photo path names an existing file, the status goes through the
	 * multipart upload endpoint; otherwise it goes as a form POST to the text update endpoint.
	 * Success means the JSON reply has a non-empty "user" field.
	 */
	public boolean commitSinaWbShare(String token, String status, String photoFilePath) {
		boolean resultbool = false;
		byte[] data = null;
		boolean hasPic = false;
		if (!TextUtils.isEmpty(photoFilePath) && new File(photoFilePath).exists()) {
			hasPic = true;
		} else {
			hasPic = false;
		}

		if (hasPic) {

			Map<String, String> params = new HashMap<String, String>();
			params.put("access_token", token);
			params.put("status", status);
			// The form field is named "pic", and the file's own name is used as the uploaded file
			// name.
			FormFile[] files = new FormFile[] { new FormFile(new File(photoFilePath), "pic", new File(photoFilePath).getName()) };

			JSONObject jsonObject = postForm(URL_SINA_API_UPLOAD, files, params);

			if (jsonObject != null && !TextUtils.isEmpty(jsonObject.optString("user"))) {
				resultbool = true;
				Log.d(TAG, "weibo upload:" + jsonObject.toString());
			}
		} else {
			StringBuilder sb = new StringBuilder();
			// The status is URL-encoded here because the form body goes out as a single string,
			// unlike the multipart path, where the value is written raw.
			sb.append("access_token=").append(token).append("&status=").append(URLEncoder.encode(status));
			data = mHttpReq.getHttpData(URL_SINA_API_UPDATE, "POST", sb.toString());
			try {
				String result = null;
				if (data != null) {
					// The reply is decoded as UTF-8. A null or empty reply leaves resultbool false
					// without throwing.
					result = new String(data, "UTF-8");
				}
				if (!TextUtils.isEmpty(result)) {
					JSONObject jsonObject = new JSONObject(result);
					if (!TextUtils.isEmpty(jsonObject.optString("user"))) {
						resultbool = true;
						Log.d(TAG, "weibo update:" + jsonObject.toString());
					}
				}
			} catch (JSONException e) {
				Log.w(TAG, e);
			} catch (UnsupportedEncodingException e) {
				Log.w(TAG, e);
			}
		}

		return resultbool;
	}

	/**
	 * Revokes a Weibo token by GET over HTTPS and returns the parsed reply, or whatever
	 * processResponse gives when the request fails.
	 */
	public JSONObject logoutSinaWB(String token) {
		StringBuilder sb = new StringBuilder(URL_SINA_WB_LOGOUT);
		sb.append("access_token=").append(token);
		JSONObject jsonObject = mHttpReq.processResponse(NetHelper.getHttpsConnection(mContext, sb.toString()));

		return jsonObject;
	}
	
	/**
	 * Self-media discovery page. "data" holds a "count" and a "list" array. The model is built
	 * only when the list was found, and it carries the total count.
	 */
	public Result<MediaDiscoverModel> getWeMdiaList(String pageIndex,String pageSize){
		StringBuilder psb = new StringBuilder();
		psb.append(URL_MEDIA_LIST).append(buildPublicParams());
		psb.append("&pageindex=").append(pageIndex).append("&pagesize=").append(pageSize);

		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		if (data == null) {
			return null;
		}

		Result<MediaDiscoverModel> res = new Result<MediaDiscoverModel>();
		int count = 0;
		JSONArray jsonArray = null;
		try {
			res.setCode(data.getInt("code"));
			if (data.has("data")) {
				JSONObject  jSONObject = data.getJSONObject("data");
				count = jSONObject.getInt("count");
				jsonArray = jSONObject.getJSONArray("list");
			}
			if (jsonArray != null) {
				res.setData(new MediaDiscoverModel(jsonArray,count));
			}
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		return res;
	}

	/*****************
	 * 社区***************
	 ***************/
	public Result<CommunityMessageList> getCommunitySquare(long ot, long nt, int manual) {
		// Community square feed for the window from ot to nt. manual is passed to the server
		// unchanged.
		StringBuilder url = new StringBuilder();
		url.append(URL_SQUARE);
		url.append(buildPublicParams());
		url.append("&ot=").append(ot);
		url.append("&nt=").append(nt);
		url.append("&manual=").append(manual);
		JSONObject json = mHttpReq.getGetResult(url.toString(), false);

		if (json == null) {
			return null;
		}
		Result<CommunityMessageList> result = new Result<CommunityMessageList>();
		try {
			result.setCode(json.getInt("code"));
			// "data" holds an updateCount and a nested communityMessageListVo. A missing
			// updateCount reads as 0, and a missing nested object is passed to the model as null.
			int mNum = json.getJSONObject("data").optInt("updateCount");
			result.setData(new CommunityMessageList(json.getJSONObject("data").optJSONObject("communityMessageListVo"), mNum));
		} catch (JSONException e) {
			Log.w(TAG, e);
		}

		return result;
	}

	public Result<CommunityMessageList> getCommunityFriendes(long ot, long nt, int manual) {
		// Friends feed. Unlike the square feed, the model is built from the whole "data" object.
		StringBuilder url = new StringBuilder();
		url.append(URL_FRIENDS);
		url.append(buildPublicParams());
		url.append("&ot=").append(ot);
		url.append("&nt=").append(nt);
		url.append("&manual=").append(manual);
		JSONObject json = mHttpReq.getGetResult(url.toString(), false);
		if (json == null) {
			return null;
		}
		Result<CommunityMessageList> result = new Result<CommunityMessageList>();
		try {
			result.setCode(json.getInt("code"));

			result.setData(new CommunityMessageList(json.getJSONObject("data")));
		} catch (JSONException e) {
			Log.w(TAG, e);
		}

		return result;
	}

	public Result<CommunityMessageList> getCommunityHomePage(long ot, long nt, int type, int communityId) {
		StringBuilder url = new StringBuilder();
		url.append(URL_HOMEPAGE);
		url.append(buildPublicParams());
		url.append("&ot=").append(ot);
		url.append("&nt=").append(nt);
		url.append("&type=").append(type);
		// communityuid is sent only when type is 1. For other types the server decides whose page
		// to return.
		if (type == 1) {
			url.append("&communityuid=").append(communityId);
		}
		JSONObject json = mHttpReq.getGetResult(url.toString(), false);
		if (json == null) {
			return null;
		}
		Result<CommunityMessageList> result = new Result<CommunityMessageList>();
		try {
			result.setCode(json.getInt("code"));
			result.setData(new CommunityMessageList(json.getJSONObject("data")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Like action. optInt makes a missing code read as 0, which this method reports as success
	 * with data true.
	 */
	public Result<Boolean> subLike(String messageId) {
		StringBuilder url = new StringBuilder();
		url.append(URL_LIKE);
		url.append(buildPublicParams());
		url.append("&id=").append(messageId);
		JSONObject json = mHttpReq.getGetResult(url.toString(), false);
		if (json == null) {
			return null;
		}
		Result<Boolean> result = new Result<Boolean>();
		result.setCode(json.optInt("code"));
		if (result.getCode() == 0) {
			result.setData(true);
		} else {
			result.setData(false);
		}
		return result;
	}

	/**
	 * Second-level comments for one message, read from a "data" array.
	 */
	public Result<CommunityCommentInfo> getComments(String id) {
		StringBuilder url = new StringBuilder();
		url.append(URL_COMMENTS);
		url.append(buildPublicParams());
		url.append("&id=").append(id);
		JSONObject json = mHttpReq.getGetResult(url.toString(), false);
		if (json == null) {
			return null;
		}
		Result<CommunityCommentInfo> result = new Result<CommunityCommentInfo>();
		try {
			result.setCode(json.getInt("code"));
			result.setData(new CommunityCommentInfo(json.getJSONArray("data")));
		} catch (JSONException e) {
			Log.w(TAG, e);
		}

		return result;
	}

	/**
	 * comic
	 */

	public Result<ComicListModel> getComicList(int group, int pageIndex, int pageSize) {
		// Comic requests use their own parameter builders in HttpReq instead of buildPublicParams.
		// Data is attached only when the code is 0.
		StringBuilder psb = new StringBuilder();
		psb.append(URL_COMICLIST).append(HttpReq.addComicListParams(group, pageIndex, pageSize));

		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		if (data == null) {
			return null;
		}

		Result<ComicListModel> res = new Result<ComicListModel>();

		try {
			res.setCode(data.getInt("code"));
			if (res.getCode() == 0) {
				res.setData(new ComicListModel(data));
			}
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		return res;
	}

	/**
	 * Comic detail. On code 0 the model is built and the whole response is also written as an XML
	 * cache named from ComicPageActivity.LOCALXMLNAME plus the comic id.
	 */
	public Result<ComicDetailModel> getComicDetail(String comic_id) {
		StringBuilder psb = new StringBuilder();
		psb.append(URL_COMICDETAIL).append(HttpReq.addComicDetailParams(comic_id));

		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		if (data == null) {
			return null;
		}

		Result<ComicDetailModel> res = new Result<ComicDetailModel>();

		try {
			res.setCode(data.getInt("code"));
			if (res.getCode() == 0) {
				ComicDetailModel mComicDetailModel = new ComicDetailModel(data);
				res.setData(mComicDetailModel);
				String xmlName = ComicPageActivity.LOCALXMLNAME + comic_id;
				// The old cache entry is deleted before the new response is saved under the same
				// name, so after a successful fetch only this response is cached.
				FileUtil.instance().deleteComicCache(xmlName);
				FileUtil.instance().saveXml(ComicPageActivity.LOCALXMLNAME + comic_id, data.toString());
			}
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		return res;
	}

	/**
	 * Chapter detail. Data is attached only when the code is 0, and no cache is written.
	 */
	public Result<ChapterDetailModel> getChapterDetail(String comic_id, String chapter_id) {
		StringBuilder psb = new StringBuilder();
		psb.append(URL_CHAPTERDETAIL).append(HttpReq.addChapterDetailParams(comic_id, chapter_id));

		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		if (data == null) {
			return null;
		}

		Result<ChapterDetailModel> res = new Result<ChapterDetailModel>();

		try {
			res.setCode(data.getInt("code"));
			if (res.getCode() == 0) {
				res.setData(new ChapterDetailModel(data));
			}
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		return res;
	}

	/**
	 * Builds and returns the comic share URL as a String typed as Object, without sending any
	 * request.
	 */
	public Object getComicShare(String comic_id, String chapter_id) {
		StringBuilder psb = new StringBuilder();
		psb.append(COMICSHAREURL).append(HttpReq.addComicShareParams(comic_id, chapter_id));

		return psb.toString();

	}

	/**
	 * Sends a heat count for a comic, with comic_id in place of the type/id pair that heat uses.
	 */
	public Result<Void> heatComic(String itemId, String count) {
		String other = "&comic_id=" + itemId + "&heatCount=" + count;
		StringBuilder psb = new StringBuilder();
		psb.append(URL_COMICHEAT).append(buildPublicParams()).append(other);

		JSONObject data = mHttpReq.getGetResult(psb.toString(), false);
		if (data == null) {
			return null;
		}
		Result<Void> res = new Result<Void>();
		try {
			parserResult(res, data);
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
		return res;
	}

}
