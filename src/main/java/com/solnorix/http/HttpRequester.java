/*
 * Performs a blocking GET against the ad API and returns the body as text. request copies the
 * caller's parameters and lets NetworkUtils.getUrl join them onto the address. toAscii then
 * escapes the characters a URL cannot hold, and read decodes the body as UTF-8. Only an HTTP 200
 * yields text: any other status or exception gives null. A non-blank body is also written to the
 * cache when a cacheKey is given. Each call opens and disconnects its own connection, so calls
 * share no state.
 */
package com.solnorix.http;

import android.content.Context;

import com.solnorix.utils.FileUtils;
import com.solnorix.utils.NetworkUtils;
import com.solnorix.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 广告接口请求：参数拼接到地址上以GET方式请求，返回响应字符串
 */
public class HttpRequester {
	/**
	 * Ten seconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 10 * 1000;

	/**
	 * @param cacheKey 非空时把响应保存到同名缓存文件
	 * @return 响应字符串，失败时返回null
	 */
	public static String request(Context context, String url, List<NameValuePair> params, String cacheKey) {
		if (StringUtils.getInstance().isNullOrEmpty(url)) {
			return null;
		}
		// Builds a new list so the caller's list is never modified. A null params leaves this list
		// empty.
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		if (params != null) {
			pairs.addAll(params);
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(toAscii(NetworkUtils.getUrl(url, pairs))).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestProperty("User-Agent", "VIVAANDROID");
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			String body = read(connection.getInputStream());
			// Blank bodies are not written, so an empty response never replaces what is cached
			// under the key. RefreshManager passes "" to skip caching entirely.
			if (!StringUtils.getInstance().isNullOrEmpty(cacheKey) && !StringUtils.getInstance().isNullOrEmpty(body)) {
				FileUtils.saveStringToCache(context, cacheKey, body);
			}
			return body;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * 参数值未编码（如中文地区、带空格的机型），发送前转义地址中不能出现的字符，已有的%xx保持不变
	 */
	static String toAscii(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			// Percent-encodes control characters and space (up to 0x20), DEL and above, and the
			// listed punctuation as their UTF-8 bytes. A space becomes %20 and 'é' becomes %C3%A9.
			// '%' passes through unchanged, which is why existing %xx escapes survive.
			if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
				for (byte b : String.valueOf(c).getBytes("UTF-8")) {
					sb.append('%').append(String.format("%02X", b & 0xff));
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	static String read(InputStream in) throws java.io.IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// Decodes only after the whole body is buffered, so a multibyte character split across
			// two 4096-byte reads still decodes intact.
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}
}
