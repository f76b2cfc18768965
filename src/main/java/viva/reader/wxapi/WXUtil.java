/*
 * Wraps WeChat OAuth for the app: it picks the app id and secret by AppConfig.isJCWB(), caches one
 * registered IWXAPI, and chains HTTP calls whose results reach the caller only as Handler
 * messages. linkedWX trades an auth code for tokens, and on a nonzero errcode it falls back to
 * refreshWX with the stored user's refresh token. Both paths end in parseResult, which saves the
 * access token and openid to config. It then either signals WX_GET_OPENID_FINISH or continues
 * through getWXUserInfo to parseWXUserInfo, which delivers a filled WXUserInfo.
 */
package viva.reader.wxapi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import viva.jcwb.R;
import viva.reader.Config;
import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.network.VivaHttpRequest;
import viva.reader.network.VivaHttpRequest.OnHttpCallback;
import viva.reader.network.VivaHttpResponse;
import viva.reader.util.VivaGeneralUtil;

public class WXUtil {
	
	/**
	 * Created and registered on the first getWechatAPI call only; contexts passed on later calls
	 * are not used.
	 */
	static IWXAPI iWXAPI;

	public static final String APP_KEY_MD5 = AppConfig.APP_KEY_MD5;
	/**
	 * These four strings start out null and are loaded from string resources on first use.
	 */
	static String appId;	//微信appid
	static String app_secret;	//微信secret
	static String appId_JCWB;
	static String appSecret_JCWB;
	
	public static IWXAPI getWechatAPI(Context context) {
		if (iWXAPI == null) {
			iWXAPI = WXAPIFactory.createWXAPI(context, getWXAPP_ID(), true);
			iWXAPI.registerApp(getWXAPP_ID());
		}
		return iWXAPI;
	}
	
	public static String getWXAPP_ID() {
		if (AppConfig.isJCWB()) {
			return getWechatAPP_ID_JCWB();
		} else {
			return getWechatAPP_ID();
		}
	}
	
	/**
	 * The JCWB branch reads lifetime_wx_app_secret, which pairs with the lifetime_wx_appid
	 * returned by getWXAPP_ID in the same case.
	 */
	public static String getWXAPP_SECRET() {
		if (AppConfig.isJCWB()) {
			return getWechatAPP_SECRET_Life();
		} else {
			return getWechatAPP_SECRET();
		}
	}
	
	
	public static String getWechatAPP_ID() {
		// TextUtils.isEmpty is true for both null and empty strings, so the resource is read again
		// until a non-empty value is cached; VivaApplication.context must already be set.
		if (TextUtils.isEmpty(appId)) {
			appId = VivaApplication.context.getResources().getString(R.string.wx_appid);
		}
		return appId;
	}
	
	public static String getWechatAPP_SECRET() {
		if (TextUtils.isEmpty(app_secret)) {
			app_secret = VivaApplication.context.getResources().getString(R.string.wx_app_secret);
		}
		return app_secret;
	}
	
	public static String getWechatAPP_ID_JCWB() {
		if (TextUtils.isEmpty(appId_JCWB)) {
			appId_JCWB = VivaApplication.context.getResources().getString(R.string.lifetime_wx_appid);
		}
		return appId_JCWB;
	}
	
	public static String getWechatAPP_SECRET_Life() {
		if (TextUtils.isEmpty(appSecret_JCWB)) {
			appSecret_JCWB =VivaApplication.context.getResources().getString(R.string.lifetime_wx_app_secret);
		}
		return appSecret_JCWB;
	}
	
	
	/**
	 * parseResult fills the token fields, and parseWXUserInfo later adds nickName and headImgUrl
	 * and overwrites openid.
	 */
	public static class WXUserInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		
		public int	expires_in;
		public String	scope;
		public String	refresh_token;
		public String	openid;
		public String	access_token;
		public String nickName;//昵称
		public String headImgUrl;
		
		
		public String toString() {
			// Fields are separated by tabs; only expires_in has an '=' between its label and its
			// value.
			String string = "expires_in="+expires_in+"\t access_token"+access_token
					+"\t refresh_token"+refresh_token+"\t openid"+openid
					+"\t scope"+scope+"\t nickName"+nickName+"\t headImgUrl"+headImgUrl;
			return string;
		}
		
	};
	
	
	/**
	 * 通过code获取access_token，出错时刷新access_token，
	 * 之后按需拉取微信用户信息
	 */
	public static void linkedWX(String code, final Handler handler ,final boolean isGetAccess ) {
		// Exchanges the one-time authorization code for access and refresh tokens using the id and
		// secret for the current app variant.
		final String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="+getWXAPP_ID()+"&secret="+getWXAPP_SECRET()+"&code="+code+"&grant_type=authorization_code";
		final VivaHttpRequest request = new VivaHttpRequest(url,VivaHttpRequest.GET);
		request.setOnHttpResponse(new OnHttpCallback() {
			public void OnHttpCallback(VivaHttpResponse response) {
				// A 200 response with an empty body, or a body that is not JSON, sends no message
				// to the handler at all.
				if(response.getResponseCode()==200){
					byte[] body = response.getBytes();
					if(body!=null&&body.length>0){
						String data = new String(body);
						try {
							JSONObject object = new JSONObject(data);
							// A normal token reply has no errcode, and an errcode of 0 is treated
							// the same way; any other errcode switches to the refresh flow.
							if (object.has("errcode")) {
								int errcode = object.getInt("errcode");
								if (errcode == 0) {
									parseResult(data, handler,isGetAccess);
								}else {
									// Looks up the logged-in user's stored record to reuse its
									// saved refresh token.
									UserInfoModel model = DAOFactory.getUserDAO().getUser(Login.getLoginId(VivaApplication.getAppContext()));
									refreshWX(model.getRefreshToken(), handler ,isGetAccess);
								}
								
							}else {
								//获取用户access_token
								parseResult(data, handler,isGetAccess);
							}
						}catch (JSONException e) {
						}
					}
				}else{//获取失败
					handler.sendEmptyMessage(Config.WX_PARSE_USERINFO_ERRO);
				}
				
			}
		});
		VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
	}
	
	/**
	 * 刷新access_token（如果需要）
	 */
	public static void refreshWX(String refresh_token,final Handler handler,final boolean isGetAccessToken){
		// The refresh call sends only the app id and refresh token, with no secret, and its reply
		// has the same shape as the code exchange.
		final String refreshUrl="https://api.weixin.qq.com/sns/oauth2/refresh_token?appid="+getWXAPP_ID()+"&grant_type=refresh_token&refresh_token="+refresh_token;
		final VivaHttpRequest request = new VivaHttpRequest(refreshUrl,VivaHttpRequest.GET);
		request.setOnHttpResponse(new OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				if(response.getResponseCode()==200){
					byte[] body = response.getBytes();
					if(body!=null&&body.length>0){
						String data = new String(body);
						// No errcode check is made here; an error reply lacks expires_in, so
						// parseResult throws and reports WX_PARSE_USERINFO_ERRO.
						parseResult(data, handler,isGetAccessToken);
					}else{//获取失败
						handler.sendEmptyMessage(Config.WX_PARSE_USERINFO_ERRO);
					}

				}else{//获取失败
					handler.sendEmptyMessage(Config.WX_PARSE_USERINFO_ERRO);
				}
				
			}
		});
		VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
		
	}
	
	/**
	 * 通过code获取access_token解析
	 */
	public static void parseResult(String data, Handler handler,boolean isGetAccess) {
		// All five fields are required: any missing one throws before config is touched and
		// becomes WX_PARSE_USERINFO_ERRO.
		WXUserInfo info = new WXUserInfo();
		
		try {
			JSONObject object = new JSONObject(data.toString());
			info.expires_in = object.getInt("expires_in");
			info.access_token = object.getString("access_token");
			info.refresh_token = object.getString("refresh_token");
			info.openid = object.getString("openid");
			info.scope = object.getString("scope");
			// Both branches below run after this, so the token and openid are saved whether or not
			// the profile is fetched.
			VivaApplication.config.setWxAccessToken(info.access_token);
			VivaApplication.config.setWxOpenId(info.openid);
			// When true, the flow stops once the openid is known; when false, it goes on to fetch
			// the nickname and avatar.
			if (isGetAccess) {
				handler.sendEmptyMessage(Config.WX_GET_OPENID_FINISH);
			}else {
			getWXUserInfo(info, handler);
			}
		} catch (JSONException e) {
			handler.sendEmptyMessage(Config.WX_PARSE_USERINFO_ERRO);
		}
	}
	
	/**
	 * 检验授权凭证（access_token）是否有效
	 * @access_token 调用接口凭证
	 * @openid 普通用户标识，对该公众帐号唯一
	 */
	public static void checkWXAccessToken(String ACCESS_TOKEN,String OPENID,final Handler handler) {
		// A reply with a parsable errcode sends nothing whatever its value; message 12 is sent
		// only for a non-200 status, an empty body, or JSON without errcode.
		String url = "https://api.weixin.qq.com/sns/auth?access_token="+ACCESS_TOKEN+"&openid="+OPENID;
		VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
		request.setOnHttpResponse(new OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				if(response.getResponseCode()==200){
					byte[] body = response.getBytes();
					if(null!=body&&body.length>0){
						String data = new String(body);
						if(!TextUtils.isEmpty(data)){
							try {
								JSONObject object = new JSONObject(data);
								object.getInt("errcode");
							} catch (JSONException e) {
								handler.sendEmptyMessage(12);
							}
							
						}else{
							handler.sendEmptyMessage(12);
						}
					}else {
						handler.sendEmptyMessage(12);
					}
				}else {
					handler.sendEmptyMessage(12);
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
	}
	
	/**
	 * 检验授权凭证（access_token）是否有效
	 * @access_token 调用接口凭证
	 * @openid 普通用户标识，对该公众帐号唯一
	 */
	public static void checkWXShareAccessToken(String ACCESS_TOKEN,String OPENID,final Handler handler) {
		// Each path sends exactly one message: WX_CHECK_TOKEN_OK only when errcode is 0, and
		// WX_CHECK_TOKEN_ERR for a nonzero or missing errcode, bad JSON, an empty body or a
		// non-200 status.
		String url = "https://api.weixin.qq.com/sns/auth?access_token="+ACCESS_TOKEN+"&openid="+OPENID;
		VivaHttpRequest request = new VivaHttpRequest(url, VivaHttpRequest.GET);
		request.setOnHttpResponse(new OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				int respCode = response.getResponseCode();
				if(respCode==200){
					byte[] body = response.getBytes();
					if(null!=body&&body.length>0){
						String data = new String(body);
						if(!TextUtils.isEmpty(data)){
							int access = -1;
							try {
								JSONObject object = new JSONObject(data);
								access = object.getInt("errcode");
								if (access==0) {
									handler.sendEmptyMessage(Config.WX_CHECK_TOKEN_OK);
								}else {
									handler.sendEmptyMessage(Config.WX_CHECK_TOKEN_ERR);
								}
							} catch (JSONException e) {
								handler.sendEmptyMessage(Config.WX_CHECK_TOKEN_ERR);
							}
							
						}else{
							handler.sendEmptyMessage(Config.WX_CHECK_TOKEN_ERR);
						}
					}else {
						handler.sendEmptyMessage(Config.WX_CHECK_TOKEN_ERR);
					}
				}else {
					handler.sendEmptyMessage(Config.WX_CHECK_TOKEN_ERR);
				}
			}
		});
		VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
	}
	
	/**
	 * 获取微信用户信息
	 */
	public static void getWXUserInfo(final WXUserInfo userInfo,final Handler handler){
		// The same WXUserInfo object from parseResult is passed on, so the final message carries
		// the tokens and the profile together.
		String access_token = userInfo.access_token;
		String openid = userInfo.openid;
		String infoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token="+access_token+"&openid="+openid;
		final VivaHttpRequest request = new VivaHttpRequest(infoUrl,VivaHttpRequest.GET);
		request.setOnHttpResponse(new OnHttpCallback() {
			@Override
			public void OnHttpCallback(VivaHttpResponse response) {
				if(response.getResponseCode()==200){
					byte[] body = response.getBytes();
					if(body!=null&&body.length>0){
						String data = new String(body);
						parseWXUserInfo(userInfo, data,handler);
					}else{//获取失败
						handler.sendEmptyMessage(Config.WX_PARSE_USERINFO_ERRO);
					}
				}else{//获取失败
					handler.sendEmptyMessage(Config.WX_PARSE_USERINFO_ERRO);
				}
				
			}
		});
		VivaGeneralUtil.sendHttpRequest(VivaApplication.getAppContext(), request);
	}
	
	/**
	 * 解析微信用户信息
	 */
	public static void parseWXUserInfo(WXUserInfo userInfo,String jsonData,final Handler handler){
		try {
			// If nickname or headimgurl is missing, getString throws and the caller gets
			// WX_PARSE_USERINFO_ERRO instead of partial data.
			JSONObject object = new JSONObject(jsonData);
			userInfo.openid = object.getString("openid");
			userInfo.nickName = object.getString("nickname");
			userInfo.headImgUrl = object.getString("headimgurl");
			// obtainMessage takes a pooled Message already targeted at this handler; the filled
			// WXUserInfo rides in obj.
			Message msg = handler.obtainMessage();
			msg.what = Config.WX_PARSE_USERINFO_FINISH;
			msg.obj = userInfo;
			handler.sendMessage(msg);
		} catch (JSONException e) {
			handler.sendEmptyMessage(Config.WX_PARSE_USERINFO_ERRO);
		}
	}
	
}
