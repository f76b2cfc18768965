/*
 * Opens HTTP and HTTPS connections and builds HTTP clients, sending traffic through a proxy when
 * the active network is mobile. The preferred APN name is read lazily from the telephony content
 * provider into the shared static sAPN by setAPNType. The two proxy helpers read that cache
 * together with the system default proxy. getConnection, getHttpsConnection and the deprecated
 * getHttpClient ask the ConnectivityManager for the active network type and only then decide
 * whether to apply a proxy.
 */
package viva.reader.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class NetHelper {
	/**
	 * Timeouts are in milliseconds; both constants are 30000, so callers get the same value
	 * whichever one they use.
	 */
	public final static int CONNECTION_TIMEOUT = 30000;
    public final static int CONNECTION_TIMEOUT_LONG = 30000;
	private static final String TAG = NetHelper.class.getSimpleName();
	/**
	 * Set as the user agent on the deprecated DefaultHttpClient.
	 */
	public static final String USER_AGENT = "WH";

	private static final Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");
	/**
	 * Cached APN name shared by both proxy helpers; while it is null, each proxy lookup queries
	 * the provider again.
	 */
	private static String sAPN = null;

	/**
	 * A null cursor stores "wifi", an empty cursor stores null and a row stores column 1 (the
	 * "apn" column). On an exception it logs and leaves sAPN unchanged.
	 */
	private static void setAPNType(Context context) {
		Cursor c = null;
		try {

			ContentResolver cr = context.getContentResolver();
			c = cr.query(PREFERRED_APN_URI,
					new String[] { "_id", "apn", "type" }, null, null, null);
			if (c == null) { 
				sAPN = "wifi";
			} else {
				c.moveToFirst();
				if (!c.isAfterLast()) {
					sAPN = c.getString(1);
				} else {
					sAPN = null;
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "====" + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Returns the cache without querying, so it stays null until a proxy helper has run.
	 */
	public static String getAPN() {
		return sAPN;
	}
	
	/**
	 * 获取当前网络连接类型
	 */
	public static String getNetType(Context context) {
		
		ConnectivityManager conMan = (ConnectivityManager) context
		                .getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo.State mobile = null;
		NetworkInfo.State wifi = null;
		// Each state is read only when the matching network info exists.
		if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
			mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
					.getState();
		}
		if (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
			wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.getState();
		}
		// Mobile is checked first: with both mobile and wifi CONNECTED the result is "mobile";
		// with neither connecting or connected it is "".
		if (mobile == NetworkInfo.State.CONNECTED
				|| mobile == NetworkInfo.State.CONNECTING) {
			return "mobile";
		} else if (wifi == NetworkInfo.State.CONNECTED
				|| wifi == NetworkInfo.State.CONNECTING){
			return "wifi";
		}else{
			return "";
		}
	}

	/**
	 * 针对于非wifi情况，获取Http代理
	 */
	public static HttpHost getHttpProxyHost(Context context) {
		HttpHost host = null;
		// Loads the APN cache on first use so the fallback below can read it.
		if (sAPN == null) {
			setAPNType(context);
		}
		String address;
		int port;
		try {
			// The address is taken from the system default proxy first, then from the
			// http.proxyHost and http.proxyPort properties, then from the APN name.
			address = android.net.Proxy.getDefaultHost();
			port = android.net.Proxy.getDefaultPort();
			if (address == null) {
				address = System.getProperty("http.proxyHost");
				String portStr = System.getProperty("http.proxyPort");
				// A missing port property means 80. A non-numeric one throws
				// NumberFormatException, which is logged, and null is returned.
				port = portStr == null ? 80 : Integer.parseInt(portStr);
			}
			// -1 marks a default proxy with no port; for example host "proxy", port -1 becomes
			// proxy:80.
			if (port == -1) {
				port = 80;
			}
			if (address != null) {
				host = new HttpHost(address, port);
			} else {
				// Only "cmwap" and "uinwap" get the fixed fallback here; getHttpProxy also accepts
				// "3gwap".
				if (sAPN != null
						&& (sAPN.equalsIgnoreCase("cmwap") || sAPN
								.equalsIgnoreCase("uinwap"))) {
					host = new HttpHost("10.0.0.172", 80);
				}
			}
			return host;
		} catch (Exception e) {
			Log.w(TAG, e);
		}

		return host;
	}

	/**
	 * Same lookup order as getHttpProxyHost, but it returns a java.net.Proxy for URLConnection.
	 * Null means connect directly.
	 */
	private static java.net.Proxy getHttpProxy(Context context) {
		if (sAPN == null) {
			setAPNType(context);
		}

		String address;
		int port;
		try {
			address = android.net.Proxy.getDefaultHost();
			port = android.net.Proxy.getDefaultPort();
			if (address == null) {
				address = System.getProperty("http.proxyHost");
				String portStr = System.getProperty("http.proxyPort");
				port = portStr == null ? 80 : Integer.parseInt(portStr);
			}
			if (port == -1) {
				port = 80;
			}
			if (address != null) {
				return new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(
						address, port));
			} else {
				if (sAPN != null
						&& (sAPN.equalsIgnoreCase("cmwap")
								|| sAPN.equalsIgnoreCase("uinwap") || sAPN
									.equalsIgnoreCase("3gwap"))) {
					return new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(
							"10.0.0.172", 80));
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static HttpURLConnection getConnection(Context context, String url, int conTimeout, int readTimeout) throws IOException {
		// The URL is built outside the try, so a malformed URL reaches the caller as an
		// IOException, while later failures only log and return null.
		URL urlObj = new URL(url);
		
		HttpURLConnection connection = null;
		try{
		
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			// A proxy is looked up only on mobile networks; wifi and others always connect
			// directly. With no active network, getType throws, is caught, and null is returned.
			if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
				java.net.Proxy proxy = getHttpProxy(context); 
				if (proxy!= null) {
					connection = (HttpURLConnection) urlObj.openConnection(proxy);
				} else {
					connection = (HttpURLConnection) urlObj.openConnection();
				}
			}else{
				connection = (HttpURLConnection) urlObj.openConnection();
			}
			
			// Timeouts are set on the unconnected instance, so they apply when the caller
			// connects.
			connection.setReadTimeout(readTimeout);
			connection.setConnectTimeout(conTimeout);
		}catch(Exception e){
			Log.w(TAG, e.getMessage());
		}
		return connection;
	}

	public static HttpURLConnection getHttpConnection(Context context, String url)
			throws IOException {
		return getConnection(context, url, CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
	}

	/**
	 * Returns null on any failure, including an http URL, because the cast to HttpsURLConnection
	 * then fails inside the try.
	 */
	public static HttpsURLConnection getHttpsConnection(Context context, String url) {
		HttpsURLConnection connection = null;
		try {
            //使用TLS安全连接      
           SSLContext sc = SSLContext.getInstance("TLS");     
           sc.init(null, null, new SecureRandom());      
           // The default socket factory is static, so this TLS context applies to every
           // HttpsURLConnection opened later in the process.
           HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			URL urlObj = new URL(url);
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			java.net.Proxy proxy = getHttpProxy(context);
			// The proxy is always computed but is used only when the active network is mobile.
			if(networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && proxy!= null){
				connection = (HttpsURLConnection) urlObj.openConnection(proxy);
			}else{
				connection = (HttpsURLConnection) urlObj.openConnection();	
			}
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			connection.setReadTimeout(CONNECTION_TIMEOUT);
		} catch (Exception e) {
			connection = null;
		}
		return connection;
	}

	@Deprecated
	public static DefaultHttpClient getHttpClient(Context context, int timeOut) {
		HttpParams params = new BasicHttpParams(); // 请求参数
		// timeOut sets only the connect timeout; the socket read timeout is always
		// CONNECTION_TIMEOUT.
		HttpConnectionParams.setConnectionTimeout(params, timeOut);
		HttpConnectionParams.setSoTimeout(params, CONNECTION_TIMEOUT);
		StringBuilder userAgentBuilder = new StringBuilder();
		String brand = Build.BRAND;
		userAgentBuilder.append(brand).append(" ");
		String model = Build.MODEL;
		model = model == null? "" : model;
		userAgentBuilder.append(model);
		
		HttpProtocolParams.setUserAgent(params, USER_AGENT);
		
		DefaultHttpClient httpclient = new DefaultHttpClient(params);
		
		int nType = -1;
		try {
		
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			// A missing active network gives -1, so no proxy is set.
			nType = networkInfo != null ?  networkInfo.getType(): -1;
			if(nType == ConnectivityManager.TYPE_MOBILE){
				HttpHost host = getHttpProxyHost(context);
				if (host != null) {
					httpclient.getParams().setParameter(
					ConnRoutePNames.DEFAULT_PROXY, host);
				}
			}
		}catch(Exception e){
			Log.w(TAG, "" + e);
		}
		return httpclient;
	}
	public static AndroidHttpClient getHttpClient(Context context){
		// Builds a new client each call with the user agent "VIVAANDROID"; the caller owns it.
		return AndroidHttpClient.newInstance("VIVAANDROID",context);
	
	}
}
