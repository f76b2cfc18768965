/*
 * Fetches a byte range of a remote package with an HTTP Range request, creating a client for each
 * call and closing it afterward, and returns the response body as the bytes.
 */
package viva.reader.magazine.oldmag;

import android.net.http.AndroidHttpClient;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import viva.reader.app.VivaApplication;
import viva.reader.util.Log;
import viva.reader.util.NetHelper;

public class HttpVMagReader implements VMagReader {
	public static String TAG = HttpVMagReader.class.getSimpleName();
	private String uri;
	
	public HttpVMagReader(String uri) {
		if(uri == null) throw new NullPointerException("uri == null");
		this.uri = uri;
	}
	
	private HttpGet getHttpRequest(int offset, int length) {
		HttpGet httpRequest = new HttpGet(uri);
		// HTTP ranges include both ends, so offset 100 with length 50 becomes bytes=100-149.
		httpRequest.setHeader("Range", "bytes=" + offset + "-" + (offset + length - 1));
		return httpRequest;
	}

	@Override
	public byte[] getBytes(int offset, int length) {
		byte[] bytes = null;
		AndroidHttpClient httpclient = null;
		HttpGet request = null;
		HttpEntity entity = null;
		try {
			httpclient = NetHelper.getHttpClient(VivaApplication.getAppContext());
			request = getHttpRequest(offset, length);
			HttpResponse res = httpclient.execute(request);
			entity = res.getEntity();
			if (entity != null) {
				// The whole entity body is read into memory; no entity leaves the result null.
				bytes = EntityUtils.toByteArray(entity);
			}
		} catch (IOException e) {
			// Any I/O failure during the request or the read gives null, with the error logged.
			bytes = null;
			Log.w(TAG, e.toString());
		} finally {
			// On every path the entity is consumed, the client is closed and the request is
			// aborted, so no connection stays open after the call.
			if (entity != null) {
				try {
					entity.consumeContent();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (httpclient != null) {
				httpclient.close();
			}
			if (request != null) {
				request.abort();
			}
		}
		return bytes;
	}

}
