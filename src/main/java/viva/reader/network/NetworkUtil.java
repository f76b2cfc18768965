/*
 * Static helpers that check connectivity through ConnectivityManager, warn the user with a toast
 * when offline, read a stream into a string and POST a file's raw bytes over HttpURLConnection.
 * postFile reads the whole file into memory and writes it as the request body. It then turns the
 * response stream into text with readString.
 */
package viva.reader.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import viva.jcwb.R;
import viva.reader.app.VivaApplication;
import viva.reader.util.BytesUtil;
import viva.reader.util.Log;

public class NetworkUtil {
	private static final String TAG = NetworkUtil.class.getSimpleName();

	public static boolean isNetConnected(Context context) {
		// 没有 context 时视为已联网
		boolean connected = true;
		if (context != null) {
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// No active network gives null, which counts as not connected.
			NetworkInfo ni = connMgr.getActiveNetworkInfo();
			connected = ni != null && ni.isConnected();
		}
		return connected;
	}

	/**
	 * Looks only at the Wi-Fi network's state, not at whether it is the active network. The
	 * context must be non-null here, unlike in isNetConnected.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiNetInfo != null && wifiNetInfo.getState() == NetworkInfo.State.CONNECTED) {
			return true;
		}
		return false;
	}

	/**
	 * 判断当前是否有网络，没有网络提示用户
	 * @return 有网络返回true，否则返回false
	 */
	public static boolean showToastIfNetDisable(Context context) {
		if (!NetworkUtil.isNetConnected(context)) {
			// The toast uses the application context. A null context passes the check and returns
			// true.
			Toast.makeText(VivaApplication.getAppContext(),
					R.string.guidance_network_error, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * The whole response is decoded once with the platform default charset. Returns null on
	 * IOException. The stream is not closed here.
	 */
	public static String readString(InputStream in) {
		BufferedInputStream bis = new BufferedInputStream(in);
		ByteArrayOutputStream sBuffer = new ByteArrayOutputStream();

		// A 10 KB read buffer; the output buffer grows to hold the whole body.
		byte[] buf = new byte[1024 * 10];
		int len;
		String ret = null;
		try {
			while ((len = bis.read(buf)) != -1) {
				sBuffer.write(buf, 0, len);
			}
			// If an IOException occurs, any data read so far is dropped and null is returned.
			ret = sBuffer.toString();
		} catch (IOException e) {
		}
		return ret;
	}


	private static final int HTTP_REQUEST_TIMEOUT = 30000;
	private static final int HTTP_CONNECT_TIMEOUT = 30000;

	/**
	 * 以 POST 方式上传文件内容
	 * @param requestUrl
	 *            请求地址
	 * @param zipedFile
	 *            要上传的文件
	 * @return 服务器响应内容，失败时为 null
	 */
	public static String postFile(String requestUrl, File zipedFile) {
		// Both timeouts are 30000 milliseconds, the unit HttpURLConnection uses.
		return postFile(requestUrl, zipedFile, HTTP_CONNECT_TIMEOUT,
				HTTP_REQUEST_TIMEOUT);
	}

	public static String postFile(String requestUrl, File zipedFile,
			int conTimeout, int readTimeout) {
		String responseContent = null;
		// A missing path or a directory skips the request and returns null.
		if (zipedFile.exists() && zipedFile.isFile()) {
			HttpURLConnection connection = null;
			FileInputStream is = null;
			InputStream read = null;

			try {
				URL url = new URL(requestUrl);
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setConnectTimeout(conTimeout);
				connection.setReadTimeout(readTimeout);
				// The whole file is read into one array of this length before anything is sent.
				int length = (int) zipedFile.length();
				connection.addRequestProperty("content-type",
						"application/octet-stream");
				is = new FileInputStream(zipedFile);
				byte[] fileBytes = BytesUtil.readBytes(is, length);
				// If readBytes returns null, nothing is sent and the result stays null.
				if(fileBytes != null) {
					OutputStream os = new BufferedOutputStream(connection.getOutputStream());
					os.write(fileBytes);
					os.flush();
					// Getting the input stream sends the request and waits for the reply. An error
					// status such as 404 makes it throw IOException, which is caught below, so the
					// result is null.
					read = connection.getInputStream();
					responseContent = readString(read);
				}
			} catch (FileNotFoundException e) {
				Log.w(TAG, e);
			} catch (MalformedURLException e) {
				Log.w(TAG, e);
			} catch (IOException e) {
				Log.w(TAG, e);
			} finally {
				// Cleanup runs in every outcome, and each resource is closed only if it was
				// opened.
				try {
					if (read != null) {
						read.close();
					}
					if (connection != null) {
						connection.disconnect();
					}
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
					Log.w(TAG, e);
				}
			}
		}
		return responseContent;
	}
}
