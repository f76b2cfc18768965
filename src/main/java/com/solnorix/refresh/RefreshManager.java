/*
 * Sends ad reporting requests. uploadClickOrShow sends a GET to the /report path through
 * HttpRequester on the caller's thread. The request carries the cached common parameters plus
 * source, plan, pid, android id, ip and an event of show or click. thirdPartyRefresh fires one
 * monitoring link and reads only its status code. getRefreshData and startRefresh do nothing, so
 * their handlers receive no message.
 */
package com.solnorix.refresh;

import android.content.Context;
import android.os.Handler;

import com.solnorix.cache.CommonParams;
import com.solnorix.http.HttpRequester;
import com.solnorix.utils.AppInfo;
import com.solnorix.utils.StringUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 广告展示、点击上报及第三方监测
 */
public class RefreshManager {

	/**
	 * 不获取刷新数据：服务器下发的链接不在不可见的网页中加载，因此不向handler发送GET_REFRESH_DATA_SUCCESS
	 */
	public static void getRefreshData(Context context, Handler handler) {
	}

	/**
	 * 不加载刷新链接，不向handler发送CLICK_LOAD_WEBVIEW
	 */
	public static void startRefresh(Context context, RefreshData refreshData, Handler handler) {
	}

	/**
	 * 向广告服务器上报一次展示或点击，在调用者线程中同步请求
	 * @param isShow true为展示，false为点击
	 */
	public static void uploadClickOrShow(Context context, String planId, String pid, String source, String extra,
			boolean isShow, String androidId, String ip) {
		// Without a context or pid nothing is sent. Null planId, source, androidId or ip are still
		// added as pairs.
		if (context == null || StringUtils.getInstance().isNullOrEmpty(pid)) {
			return;
		}
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Copied pair by pair, because HttpRequester takes a NameValuePair list rather than a map.
		Iterator<Map.Entry<String, String>> iter = CommonParams.getInstance(context).getParams().entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		nameValuePairs.add(new BasicNameValuePair(AppInfo.SOURCE, source));
		nameValuePairs.add(new BasicNameValuePair(AppInfo.PLANID, planId));
		nameValuePairs.add(new BasicNameValuePair(AppInfo.PID, pid));
		nameValuePairs.add(new BasicNameValuePair(AppInfo.ANDROID_ID, androidId));
		nameValuePairs.add(new BasicNameValuePair(AppInfo.IP, ip));
		nameValuePairs.add(new BasicNameValuePair("event", isShow ? "show" : "click"));
		// The empty cacheKey makes HttpRequester skip caching. The returned body, or null on
		// failure, is discarded.
		HttpRequester.request(context, CommonParams.getInstance(context).buildUrl("/report"), nameValuePairs, "");
	}

	/**
	 * 请求第三方监测链接（imp_link、clk_link中的一项），只发出请求，不加载页面
	 */
	public static void thirdPartyRefresh(Context context, String url, String ip, String arg1, String arg2, Object arg3) {
		if (StringUtils.getInstance().isNullOrEmpty(url)) {
			return;
		}
		String link = url.trim();
		if (!link.startsWith("http")) {
			link = "http://" + link;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(link).openConnection();
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(10 * 1000);
			connection.setRequestProperty("User-Agent", "VIVAANDROID");
			// Asking for the response code is what sends the request. The body is never read.
			connection.getResponseCode();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
