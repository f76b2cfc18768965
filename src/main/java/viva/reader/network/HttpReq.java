/*
 * Builds query and form parameter strings for the app's API and performs GET and POST requests
 * over HttpURLConnection, returning parsed JSONObjects. getGetResult and getPostResult first
 * derive a cache id from the URL and params and may answer from FileUtil's cache. On a cache miss
 * they call getHttpData, then processResponse parses the bytes and writes the raw response to the
 * cache under that id. Network and parse failures come back as errorResult's code -1 object rather
 * than exceptions, except the cache-only GET, which returns null. The static builders read shared
 * app state: version, channel, login id, session id, device id and location.
 */
package viva.reader.network;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

import viva.reader.app.AppConfig;
import viva.reader.app.VivaApplication;
import viva.reader.db.DAOFactory;
import viva.reader.meta.Login;
import viva.reader.meta.me.AuthorizeModel;
import viva.reader.meta.me.UserInfoModel;
import viva.reader.util.BytesUtil;
import viva.reader.util.DeviceUtil;
import viva.reader.util.FileUtil;
import viva.reader.util.Log;
import viva.reader.util.MD5;
import viva.reader.util.NetHelper;

/**
 * 网络连接器，通用的HTTP请求接口访问方式.
 */
public class HttpReq {

	public static final String TAG = HttpReq.class.getName();

    public static final String HOSTURL = "http://api.reader.example/";
    public static final String URL_PREFIX =  HOSTURL + "x1-interface-v5/json/";
    /**
     * Any URL containing this prefix gets a null cache id, so its responses are never read from or
     * written to the cache.
     */
    public static final String URL_DATALIST = URL_PREFIX + "newdatalist.json?";
    public static final String URL_GUIDANCE = URL_PREFIX + "login.json?";

    /**
     * Used only by getHttpData to obtain a connection through NetHelper.
     */
    private Context mContext;
    public HttpReq(Context context){
    	this.mContext = context;
    }
    
    /**
     * get方式请求，无缓存时走网络
     * @param url
     * @param useCache 是否优先读取缓存
     */
    public JSONObject getGetResult(String url,boolean useCache){
    	// Passes http as true, so a cache miss always falls through to the network.
    	return getGetResult(url, useCache, true);
    }
    
    /**
     * Get 方式请求，忽略返回结果
     * @param url
     */
    public void requestURL(String url){
    	// The response bytes are discarded; the empty params are ignored because a body is written
    	// only for POST.
    	getHttpData(url, "GET", "");
    }

    /**
     * post方式请求，可优先读取缓存，请求结果会写入缓存
     * @param url 地址
     * @param params post参数
     * @param useCache 是否优先读取缓存
     * @return
     */
    public JSONObject getPostResult(String url, String params , boolean useCache) {
        Log.w(TAG, "request Post url = " + url);
    	// The params are part of the cache id, so different POST bodies to the same URL are cached
    	// separately.
    	String cacheId = getCacheId(url, params);
        if (useCache){
        	byte[] data = FileUtil.instance().getXml(cacheId);
        	if (data != null){
        		try {
        			return new JSONObject(new String(data,"UTF-8"));
        		} catch (UnsupportedEncodingException e) {
        			Log.w(TAG, e);
        		} catch (JSONException e) {
        			Log.w(TAG, e);
        		}
        		// A cache entry that exists but cannot be decoded yields the error object; it does
        		// not fall back to the network.
        		return errorResult();
        	}
        }
        // Null here means no connection, a failed connect, a non-200 status or an I/O error inside
        // getHttpData.
        byte[] data = getHttpData(url, "POST" ,params);
    	if (data == null){
    		return errorResult();
    	}
    	try {
    		return processResponse(data,cacheId);
    	} catch (IOException e) {
    		Log.w(TAG, e);
    	} catch (JSONException e){
    		Log.w(TAG, e);
    	}
    	return errorResult();
    }
    
    /**
     * 根据url+params获取缓存id
     * @param url
     * @param params
     * @return
     */
    private static String getCacheId(String url , String params){
        // Builds a key that stays stable across sessions and requests. For example, with session
        // id ABC, "…/foo.json?a=1&sid=ABC&t=123" becomes "foo.json?a=1&sid=ABC&t=123", then
        // "foo.json_a=1&sid=ABC&t=123", then "foo.json_a=1&t=123", then "foo.json_a=1", which is
        // hashed with MD5.
        String cacheId;
        // A null id makes processResponse skip saving and makes the cache lookup miss.
        if (url.contains(URL_DATALIST)){
        	cacheId = null;
        }else if (url.contains("http://203.0.113.10/x1-interface-v5/json/discovery.json?")) {
        	/**
        	 * 发现页按返回数据中的uid单独缓存.
        	 */
        	cacheId = "-1";
        }else {
        	// This is passed to String.replace, which matches it literally; the t and latlng
        	// patterns go through replaceAll as regular expressions.
        	String regexSID = "&sid=" + Login.getSessionId(VivaApplication.getAppContext());
        	String regexT = "&t=\\d*";
        	// The dots are unescaped, so they match any character between the digit runs.
        	String regexLatlng = "&latlng=\\d*.\\d*,\\d*.\\d*";
        	// Only the text after the last '/' counts, so the host and path prefix do not affect
        	// the key.
        	int markIndex = url.lastIndexOf('/');
        	String cacheUrl = url.substring(markIndex + 1).replace('?', '_').replace(regexSID, "")
        			.replaceAll(regexT, "").replaceAll(regexLatlng, "");
        	if(params != null){
        		// The session parameter is stripped from the body too, so a new session id does
        		// not invalidate cached POST results.
        		cacheUrl += "_" + params.replace(regexSID, "");
        	}
        	cacheId = MD5.md5(cacheUrl);
        }
        return cacheId;
    }

    /**
     * get方式请求，返回json对象后处理
     * @param url
     * @param useCache
     * @param http
     * @return
     */
    public JSONObject getGetResult(String url , boolean useCache,boolean http){
    	String cacheId = getCacheId(url, null);
    	System.out.println(url);
    	Log.d(TAG, "request url==" + url);
    	if (useCache){
	        byte[] data = FileUtil.instance().getXml(cacheId);
	        if (data != null) {
	        	try {
	        		return new JSONObject(new String(data,"UTF-8"));
	        	} catch (UnsupportedEncodingException e) {
	        		Log.w(TAG, e);
	        	} catch (JSONException e) {
	        		Log.w(TAG, e);
	        	}
	        	return errorResult();
	        }
    		// With http false, a cache miss returns null instead of the error object, letting
    		// callers tell "not cached" apart from a failure. When useCache is false, http is
    		// ignored.
    		if (!http){
    			return null;
    		}
    	}
        byte[] data = getHttpData(url, "GET", null);
    	if (data == null){
    		return errorResult();
    	}
    	try {
    		return processResponse(data,cacheId);
    	} catch (IOException e) {
    		Log.w(TAG, e);
    	} catch (JSONException e){
    		Log.w(TAG, e);
    	}
    	return errorResult();
    }
    
    /**
     * 返回错误对象 code -1
     * @return
     */
    private JSONObject errorResult(){
    	// A new object is built on each call, so callers may modify the result.
    	JSONObject jsonObject = new JSONObject();
    	try {
			jsonObject.put("code", -1);
			jsonObject.put("message", "网络错误");
		} catch (JSONException e) {
			Log.w(TAG, e);
		}
    	return jsonObject;
    }

    /**
     * 处理拿到的json对象
     * @param connection
     * @return
     */
    public JSONObject processResponse(HttpURLConnection connection) {
        // Returns null, not errorResult, on a null connection, a non-200 status, an empty body or
        // a read or parse failure. The finally block closes the stream and disconnects in every
        // case.
        InputStream is = null;
        try {
            if (connection == null)
                return null;
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;

            is = connection.getInputStream();
            int length = connection.getContentLength();
            byte[] data = BytesUtil.readBytes(is, length);
        	String jsonStr = new String(data,"UTF-8");
        	if (!TextUtils.isEmpty(jsonStr)){
            	return new JSONObject(jsonStr);
        	}else{
        		return null;
        	}
        } catch (IOException e){
        	Log.w(TAG, e);
        } catch (JSONException e) {
        	Log.w(TAG, e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                	Log.w(TAG, e);
                }
            }
            if (connection != null){
            	connection.disconnect();
            }
        }
        return null;
    }
    
    /**
     * Parsing happens before caching, so a body that is not valid JSON throws and is never saved.
     */
    private JSONObject processResponse(byte[] data, String cacheId) throws IOException,JSONException {
    	if (data == null){
    		return errorResult();
    	}
		String jsonStr = new String(data,"UTF-8");
    	JSONObject json = new JSONObject(jsonStr);
    	// Applies only to the sentinel id from getCacheId.
    	if ("-1".equals(cacheId)) {
    		if (json.has("code")){
    			int errorCode = json.optInt("code");
    			if (errorCode == -1205){
    				// With code -1205, data becomes a string, so optJSONObject returns null and
    				// the id stays "-1". The cache still receives the original bytes, so this edit
    				// affects only the returned object.
    				json.put("data", "");
    			}
    		}
    		JSONObject dataJson = json.optJSONObject("data");
    		if (dataJson != null){
	    		// optInt gives 0 when uid is absent. For example, uid 42 produces the key
	    		// md5("login_") + "42", and a missing uid produces md5("login_") + "0".
	    		int uid = dataJson.optInt("uid");
	    		cacheId = MD5.md5("login_") + uid;
    		}
    	}
        // The raw response bytes are stored, not the re-serialized JSON.
        if(cacheId != null){
            FileUtil.instance().saveXml(cacheId, data);
        }
        if(json != null){
        	Log.d(TAG,"json data===" + json.toString());
        }
    	return json;
    }

    /**
     * HTTP请求操作
     * @param url
     * @return data
     */
    public byte[] getHttpData(String url , String requestMethod , String params ) {
        // Returns the response body, decompressed if gzip, or null when there is no connection,
        // connect() throws, the status is not 200 or an IOException occurs.
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
        	connection = NetHelper.getHttpConnection(mContext ,url);
            if (connection == null) return null;
            connection.setRequestMethod(requestMethod);
            connection.setDoInput(true);
            /**关闭 keep-alive 连接*/
            System.setProperty("http.keepAlive", "false");
            /**请求压缩数据*/
            connection.setRequestProperty("Accept-Encoding", "gzip, deflate");
            if("POST".equals(requestMethod)){
            	// setDoOutput must be set before connect(); getOutputStream below depends on it.
            	connection.setDoOutput(true);
            	connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            }
            connection.setRequestProperty("Charset", "UTF-8");
            try {
				connection.connect();
            } catch (Exception e) {
				Log.d(TAG, url + "--" +e);
				e.printStackTrace();
				if (connection != null) {
					connection.disconnect();
	            }
				return null;
			}
            if("POST".equals(requestMethod)){
            	outputStream = connection.getOutputStream();
            	// With empty params the output stream is still opened, but nothing is written.
            	if(!TextUtils.isEmpty(params)){
            		outputStream.write(params.getBytes());
            		outputStream.flush();
            	}
            }
            // Reading the status code sends any written body and waits for the response.
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK){
                return null;
            }
            inputStream = connection.getInputStream();
            /* 解压 */
            String contentEncoding = connection.getContentEncoding(); 
			// Only an exact "gzip" Content-Encoding is wrapped; any other encoding is read as-is.
			if ("gzip".equals(contentEncoding)) { 
			  inputStream = new GZIPInputStream(inputStream);
			}
            int length = connection.getContentLength();
            return BytesUtil.readBytes(inputStream, length);
        } catch (ClientProtocolException e) {
        	Log.w(TAG, url + "--" + e);
        } catch (IOException e) {
        	Log.w(TAG, url + "--" + e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                	Log.w(TAG, e);
                }
            }
            if (outputStream != null) {
                try {
                	outputStream.close();
                } catch (IOException e) {
                	Log.w(TAG, e);
                }
            }
            if (connection != null) {
                // Disconnects even on success, which is fine because the bytes have already been
                // read into memory.
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * 获取广告信息
     *
     * @param context
     * @param type    广告类型
     * @return
     */
    public static String buildADParams(Context context, int type) {
        // Has no leading '&', so it can be used directly as a full query string. The uid and sid
        // come from the stored login state.
        StringBuilder sb = new StringBuilder();
        sb.append("platform=android&installversion=")
                .append(VivaApplication.sVersion)
                .append("&channelno=")
                .append(VivaApplication.sChannel)
                .append("&mid=")
                .append(DeviceUtil.getIMEI(context))
                .append("&uid=")
                .append(Login.getLoginId(context))
                .append("&sid=")
                .append(Login.getSessionId(context))
                .append("&type=")
                .append(type);
        return sb.toString();
    }

    /**
     * 获取公共参数
     * @param context
     * @param authorizeModel
     * @param isDiscover
     * @return
     *
     */
    public static String buildPublicParams(Context context ,AuthorizeModel authorizeModel , boolean isDiscover) {
        // With no authorizeModel it sends uid and sid. With a model it sends sign and type, plus
        // uid in some branches, and no sid.
        StringBuilder builder = new StringBuilder();
        builder.append("platform=android&installversion=")
                .append(VivaApplication.sVersion)
                .append("&channelno=")
                .append(VivaApplication.sChannel);
        builder.append("&mid=").append(DeviceUtil.getIMEI(context));

        if(AppConfig.isJCWB()) {
            builder.append("&appname=jcwb");
        }
        // When a location is known, latlng is added; getCacheId strips it, so location changes do
        // not split the cache.
        Location location = VivaApplication.getsLocation();
        if(location != null) {
        	double latitud = location.getLatitude();
			double longitud = location.getLongitude();
            builder.append("&latlng=").append(latitud).append(",").append(longitud);
        }
        if(authorizeModel == null){
            builder.append("&uid=").append(Login.getLoginId(context));
            builder.append("&sid=").append(Login.getSessionId(context));
        }else{
            //首次启动应用或该版本首次启动
            if(Login.getIsFirstToApp(context) || Login.getIsFirstToVersionApp(context)){
                // sign is 15 on the first app launch, on the first launch of this version, or for
                // discovery requests; otherwise it is 14.
                builder.append("&sign=15");
            }else {
                if ( isDiscover) {
                    builder.append("&sign=15");
                } else {
                    builder.append("&sign=14");
                }
            }
            /**未指定类型时从本地用户信息获取类型*/
            if(authorizeModel.getType() == -1 && authorizeModel.getShare_id() == null){
                UserInfoModel userModel = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
                int type = userModel.getUser_type();
                authorizeModel.setType(type);
                // User types 2, 3, 4 and 5 send the stored share id as uid; any other type sends
                // type=1 and no uid.
                if(type == 3 || type == 2 || type == 4 || type == 5){
                    builder.append("&uid=").append(userModel.getShare_id());
                    builder.append("&type=").append(userModel.getUser_type());
                }else {
                    builder.append("&type=").append(1);
                }

            }else {
                builder.append("&type=").append(authorizeModel.getType());
                // uid is added only when the model carries a share id.
                if(authorizeModel.getShare_id() != null){
                    builder.append("&uid=").append(authorizeModel.getShare_id());
                }
            }
        }
        return builder.toString();
    }

    /**
     * 获取登陆以及验证公共参数
     * @param context
     * @param authorizeModel
     * @param isDiscover
     * @return
     */
    public static String buildLoginParams(Context context ,AuthorizeModel authorizeModel ,boolean isDiscover ) {
        // Every branch ends with mid, sid and visitorid. When AppConfig.isJCWB() is true, "life"
        // is prefixed to the device id and to uid in most branches.
        StringBuilder builder = new StringBuilder();
        builder.append("platform=android&installversion=");
        builder.append(VivaApplication.sVersion);
        builder.append("&channelno=");
        builder.append(VivaApplication.sChannel);
        if(AppConfig.isJCWB()) {
            builder.append("&appname=jcwb");
        }
        // With no model, uid is the login id and type comes from the stored user record.
        if(authorizeModel == null){
            builder.append("&uid=").append(Login.getLoginId(context));
            UserInfoModel userModel = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
            int type = userModel.getUser_type();
            builder.append("&type=").append(type);
        }else{
            UserInfoModel userModel = DAOFactory.getUserDAO().getUser(Login.getLoginId(context));
            int type = userModel.getUser_type();
            //未指定类型时使用本地保存的用户信息
            if(authorizeModel.getType() == -1 && authorizeModel.getShare_id() == null ){
                authorizeModel.setType(type);
                String userId = userModel.getShare_id();
                if(AppConfig.isJCWB()) {
                    userId = "life" + userId;
                }
                // Types 2, 3 and 5 send the possibly prefixed share id plus the stored token with
                // isAuth=true.
                if((type == 3 || type == 2 || type == 5)){
                    builder.append("&uid=").append(userId);
                    builder.append("&type=").append(userModel.getUser_type());
                    builder.append("&token=").append(userModel.getLoginToken());
                    builder.append("&isAuth=").append(true);
                }else if(type == 4 ) {
                    builder.append("&uid=").append(userModel.getShare_id());
                    builder.append("&type=").append(userModel.getUser_type());
                    builder.append("&token=").append(userModel.getLoginToken());
                    builder.append("&isAuth=").append(true);
                }
                else {
                    builder.append("&type=").append(1);
                    builder.append("&isAuth=").append(false);
                }
            }else {//使用传入的授权信息
                String userId = authorizeModel.getShare_id();
                if(AppConfig.isJCWB()) {
                    userId = "life" + userId;
                }
                // An explicit type 4 uses the token from authorizeModel rather than the stored
                // one, and the share id without the prefix.
                if(authorizeModel.getType() == 4 ) {
                    builder.append("&uid=").append(authorizeModel.getShare_id());
                    builder.append("&type=").append(authorizeModel.getType());
                    builder.append("&token=").append(authorizeModel.getToken());
                    builder.append("&isAuth=").append(true);
                }else {
                    builder.append("&type=").append(authorizeModel.getType());
                    // For other explicit types, uid and isAuth are added only when a share id is
                    // present; otherwise isAuth is omitted entirely.
                    if(!TextUtils.isEmpty(authorizeModel.getShare_id())){
                        builder.append("&uid=").append(userId);
                        builder.append("&isAuth=").append(true);
                    }
                }
            }
        }

        String id = DeviceUtil.getIMEI(context);
        if(AppConfig.isJCWB()) {
            id = "life" + id;
        }
        builder.append("&mid=").append(id);
        builder.append("&sid=").append(Login.getSessionId(context));
        builder.append("&visitorid=").append(Login.getLoginId(context));
        return builder.toString();
    }

    /**
     * 构建手机号验证相关参数
     * @param context
     * @param isAdd 是否附带sid
     * @param isCheck 是否附带mid
     * @param phoneNum
     * @param code
     * @param token
     * @return
     */
    public static String addPhoneParams(Context context, boolean isAdd, boolean isCheck, String phoneNum, String code,String token) {
        // isCheck controls mid and isAdd controls sid. Phone number and code are appended only
        // when non-empty.
        StringBuilder builder = new StringBuilder();
        builder.append("platform=android&installversion=");
        builder.append(VivaApplication.sVersion);
        builder.append("&channelno=");
        builder.append(VivaApplication.sChannel);
        builder.append("&uid=").append(Login.getLoginId(context));
        if(AppConfig.isJCWB()) {
            builder.append("&appname=jcwb");
        }
        if (isCheck){
        	builder.append("&mid=").append(DeviceUtil.getIMEI(context));
        }
        if(isAdd){
        	builder.append("&sid=").append(Login.getSessionId(context));
        }
        // With no sid, with mid requested and with no code, the request carries type 4 token
        // authorization and the visitor id.
        if(!isAdd && isCheck && TextUtils.isEmpty(code)){
            builder.append("&type=").append(4);
            builder.append("&token=").append(token);
            builder.append("&isAuth=").append(true);
            builder.append("&visitorid=").append(Login.getLoginId(context));
        }
		if (!TextUtils.isEmpty(phoneNum)){
			builder.append("&phoneno=").append(phoneNum);
		}
		if (!TextUtils.isEmpty(code)){
			builder.append("&phonecode=").append(code);
		}
		return builder.toString();
	}
	/**
	 * taskid and category are added only for a positive taskId. The uid and mid come from the
	 * application context, not from the context argument.
	 */
	public static String addTaskParams(Context context, int taskId, int category) {
		StringBuilder builder = new StringBuilder();
		builder.append("platform=android&installversion=");
		builder.append(VivaApplication.sVersion);
		builder.append("&channelno=");
		builder.append(VivaApplication.sChannel);
		builder.append("&uid=").append(Login.getLoginId(VivaApplication.getAppContext()));
		builder.append("&mid=").append(DeviceUtil.getIMEI(VivaApplication.getAppContext()));
		if (taskId > 0) {
			builder.append("&taskid=").append(taskId);
			builder.append("&category=").append(category);
		}
		return builder.toString();
	}

	/**
	 * The result starts with '&' because the base params do, and the paging values are appended
	 * unchanged.
	 */
	public static String addComicListParams(int group, int pageindex, int pagesize){
		StringBuilder builder = new StringBuilder();
		builder.append(getComicBaseParams());
		builder.append("&group=").append(group);
		builder.append("&pageindex=").append(pageindex);
		builder.append("&pagesize=").append(pagesize);
		return builder.toString();
	}
	public static String addComicDetailParams(String id) {
		StringBuilder builder = new StringBuilder();
		builder.append(getComicBaseParams());
		builder.append("&comic_id=").append(id);
		return builder.toString();
	}
	/**
	 * The string begins with '&uid=', not with platform, so it is meant to be appended after
	 * existing query text.
	 */
	public static String getComicBaseParams() {
		StringBuilder builder = new StringBuilder();
		builder.append("&uid=").append(Login.getLoginId(VivaApplication.getAppContext())).append("&platform=android&installversion=")
				.append(VivaApplication.sVersion).append("&channelno=")
				.append(VivaApplication.sChannel).append("&sid=").append(Login.getSessionId(VivaApplication.getAppContext()));

		return builder.toString();
	}
	/**
	 * Declared as Object, but the value is the built String, so callers must convert it.
	 */
	public static Object addChapterDetailParams(String comic_id , String chapter_id) {
		StringBuilder builder = new StringBuilder();
		builder.append(getComicBaseParams());
		builder.append("&comic_id=")
				.append(comic_id)
				.append("&chapter_id=")
                .append(chapter_id);
		return builder.toString();
	}
    public static Object addComicShareParams(String comic_id , String chapter_id){
        StringBuilder builder = new StringBuilder();
        // Starts with '&' and, unlike the other comic builders, carries no uid.
        builder.append("&platform=android&installversion=").append(VivaApplication.sVersion).append("&channelno=")
                .append(VivaApplication.sChannel).append("&sid=").append(Login.getSessionId(VivaApplication.getAppContext()))
                .append("&comic_id=").append(comic_id).append("&chapter_id=").append(chapter_id);
        return builder.toString();
    }
}
