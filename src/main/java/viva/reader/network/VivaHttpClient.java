/*
 * Sends HTTP and HTTPS requests through HttpURLConnection and wraps the status, headers and body
 * in a VivaHttpResponse. The four sending methods share one path: turn the request URL into a URL,
 * open a connection, apply timeouts, method, Accept headers and the request's own headers, log the
 * outgoing request, write a POST body, read the status, read the body only for codes below 400,
 * log the reply and store the header fields. Accept headers, timeouts and buffer size are instance
 * state set through the setters and read on every call. When the request asks for a stream, the
 * open input stream goes into the response and the finally blocks skip all closing, so the caller
 * then owns the stream and the connection.
 */
package viva.reader.network;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import viva.reader.util.UploadCallback;
import viva.reader.util.VivaLog;

public class VivaHttpClient
{
	private final String fTag = "VivaHttpClient";
	/**
	 * Separator placed between the lines of each multi-line debug log entry built by the send
	 * methods.
	 */
	private final String fCR = System.getProperties().getProperty("line.separator");
	private static final String SCHENE_NAME_HTTPS = "https";
	/**
	 * Fallback sizes and timeouts in bytes and milliseconds: 8 * 1024 = 8192 bytes, 10 s to
	 * connect, 60 s per read.
	 */
	public static final int DEFAULT_BUFFER_SIZE = 8 * 1024;
	public static final int DEFAULT_CONNECT_TIMEOUT = 10000;
	public static final int DEFAULT_READ_TIMEOUT = 60000;
	private String mAcceptLanguage;
	private String mAcceptCharset;
	private int mBufferSize = DEFAULT_BUFFER_SIZE;
	private int mConnectTimeout = DEFAULT_CONNECT_TIMEOUT;
	private int mReadTimeout = DEFAULT_READ_TIMEOUT;
	/**
	 * Used only by the two-argument send, and only for plain "http" URLs when the caller passes
	 * true.
	 */
	private static final Proxy PROXY_CMWAP = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
	/**
	 * Installed on every HTTPS connection this class opens; each check is passed to the platform's
	 * default verifier when it runs, so the result matches HttpsURLConnection's own default.
	 */
	private final HostnameVerifier mHostnameVerifier = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};
	
	/**
	 * System.setProperty is process-wide, so this turns off keep-alive for every URL connection in
	 * the process, not only this client's, and each new instance sets it again.
	 */
	public VivaHttpClient()
	{
		System.setProperty("http.keepAlive", "false");
	}
	
	private URL getURLOfSpecificSymbol(String _url)
	{
		URL url = null;
		String s = _url.trim();
		int p1 = s.indexOf("://");
		if (p1 == -1)
		{
			url = null;
		}
		else 
		{
			String protocol = s.substring(0, p1);
			String s2 = s.substring(p1 + 3);
			p1 = s2.indexOf("/");
			if (p1 < 0)
			{
				p1 = s2.length();
			}
			String hostAndPort = s2.substring(0, p1);
			String file = s2.substring(p1);
			String host;
			int port = -1;
			p1 = hostAndPort.indexOf(":");
			if (p1 == -1)
			{
				host = hostAndPort;
			}
			else 
			{
				host = hostAndPort.substring(0, p1);
				// Splits at the first ':' in the host part, so the port is whatever follows it.
				port = Integer.parseInt(hostAndPort.substring(p1 + 1));
			}

			try 
			{
				url = new URL(protocol, host, port, file);
			}
			catch (MalformedURLException e)
			{
				VivaLog.e(fTag, e.toString());
			}
		}
		return url;
	}
	
	/**
	 * Three cases: any HTTPS URL gets the shared hostname verifier, a plain http URL with the flag
	 * set goes through the fixed proxy and asks for any content type, everything else connects
	 * directly. The returned connection is not yet connected, so the caller may still set
	 * properties.
	 */
	private HttpURLConnection openConnection(URL url, boolean shouldUseCMWAP) throws IOException
	{
		HttpURLConnection huc = null;;
		if (SCHENE_NAME_HTTPS.equals(url.getProtocol().toLowerCase()))
		{
			HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
			https.setHostnameVerifier(mHostnameVerifier);
			huc = https;
		}
		else if ("http".equals(url.getProtocol().toLowerCase()) && shouldUseCMWAP)
		{
			huc = (HttpURLConnection) url.openConnection(PROXY_CMWAP);
			huc.setRequestProperty("Accept", "*/*");
		}
		else
		{
			huc = (HttpURLConnection) url.openConnection();
		}		
		return huc;
	}
	
	/**
	 * The language and charset values are read on each send; null or empty means the header is
	 * left off. The charset is also used to decode the request body for logging.
	 */
	public void setDefaultAcceptLanguage(String acceptLanguage)
	{
		mAcceptLanguage = acceptLanguage;
	}

	public void setDefaultAcceptCharset(String acceptCharset)
	{
		mAcceptCharset = acceptCharset;
	}

	/**
	 * Per-request timeouts of 0 fall back to these values, so changing them affects only later
	 * sends that leave their own timeout at 0.
	 */
	public void setDefaultConnectTimeout(int connectTimeout)
	{
		mConnectTimeout = connectTimeout;
	}

	public void setDefaultReadTimeout(int readTimeout)
	{
		mReadTimeout = readTimeout;
	}
	
	/**
	 * Sets both the read buffer length and the length passed to each read call for response
	 * bodies.
	 */
	public void setDefaultBufferSize(int bufferSize)
	{
		mBufferSize = bufferSize;
	}

	/**
	 * Returns null without opening anything when the URL cannot be split. For codes of 400 and
	 * above no body is read, so the response holds only the code and headers. This is the only
	 * method that records the server's Content-Length on the response.
	 */
	public VivaHttpResponse send(VivaHttpRequest request,boolean shouldUseCMWAP) throws IOException
	{
		VivaHttpResponse response = null;
		
		HttpURLConnection huc = null;
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		OutputStream os = null;
		try
		{
			URL mUrl = getURLOfSpecificSymbol(request.getUrl());
			if(mUrl == null){
				return null;
			}
			huc = openConnection(mUrl, shouldUseCMWAP);
			// A request timeout of 0 means "use the client default", e.g. 0 becomes 10000 ms
			// unless the setter changed it.
			huc.setConnectTimeout(request.getConnectTimeout() == 0 ? mConnectTimeout : request.getConnectTimeout());
			huc.setReadTimeout(request.getReadTimeout() == 0 ? mReadTimeout : request.getReadTimeout());
			huc.setRequestMethod(request.getRequestMethod());
			huc.setDoInput(true);
			byte[] bytes = null;
			//POST
			if (VivaHttpRequest.POST.equals(huc.getRequestMethod()))
			{
				// Must be set before the connection is opened; the body is written later only if
				// getBody returned non-null. Content-Length is added only for a non-empty body.
				huc.setDoOutput(true);
				bytes = request.getBody();
				if (bytes != null && bytes.length > 0)
				{
					huc.setRequestProperty("Content-Length", String.valueOf(bytes.length));
				}
			}
			if (!TextUtils.isEmpty(mAcceptCharset))
			{
				huc.setRequestProperty("Accept-Charset", mAcceptCharset);
			}
			if (!TextUtils.isEmpty(mAcceptLanguage))
			{
				huc.setRequestProperty("Accept-Language", mAcceptLanguage);
			}
			// Set after the Accept headers, so a request header with the same name replaces them,
			// since setRequestProperty overwrites.
			Map<String, String> hs = request.getHeaders();
			if (hs != null && !hs.isEmpty())
			{
				for (Map.Entry<String, String> h : hs.entrySet())
				{
					huc.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			StringBuffer sb = new StringBuffer();
			sb.append("send.url = ").append(huc.getURL().toString()).append(", requestMethod = ").append(huc.getRequestMethod()).append(", connectTimeout = ").append(huc.getConnectTimeout()).append(", readTimeout = ").append(huc.getReadTimeout());
			// Read before the body is written; HttpURLConnection refuses to return request
			// properties once it is connected.
			Map<String, List<String>> hs1 = huc.getRequestProperties();
			if (!hs1.isEmpty())
			{
				sb.append(fCR);
			}
			Iterator<Map.Entry<String, List<String>>> it1 = hs1.entrySet().iterator();
			while (it1.hasNext())
			{
				Map.Entry<String, List<String>> h = it1.next();
				sb.append("    ");
				if (h.getKey() != null)
				{
					sb.append(h.getKey()).append(": ");
				}
				// All values of one header are joined with no separator in the log line.
				Iterator<String> it = h.getValue().iterator();
				while (it.hasNext())
				{
					String v = it.next();
					sb.append(v);
				}
				sb.append(fCR);
			}
			// An empty but non-null body is still logged with length "0.00 B". Decoding with an
			// unknown charset name throws UnsupportedEncodingException, an IOException, before
			// anything is sent.
			if (bytes != null)
			{
				sb.append(fCR);
				sb.append("bytes.length = ").append(formatSize(bytes.length)).append(", bytes = ").append(TextUtils.isEmpty(mAcceptCharset) ? new String(bytes) : new String(bytes, mAcceptCharset));
			}
			VivaLog.d(fTag, sb.toString());
			sb.setLength(0);
			if (bytes != null)
			{
				// Getting the output stream opens the connection, so no request property can be
				// changed after this point.
				os = huc.getOutputStream();
				os.write(bytes);
				os.flush();
			}
			response = new VivaHttpResponse();
			// Sends the request if not yet sent and blocks until the status line arrives or the
			// read timeout passes.
			int responseCode = huc.getResponseCode();
			response.setResponseCode(responseCode);
			byte[] result = null;
			// Only codes below 400 reach getInputStream, which would throw for error statuses; the
			// error body is not read.
			if (HttpURLConnection.HTTP_BAD_REQUEST > responseCode)
			{
				//Content-Length
				response.setContentLength(huc.getContentLength());
				is = huc.getInputStream();
				if(!request.isNeedStream()){
				baos = new ByteArrayOutputStream();
				final byte[] buffer = new byte[mBufferSize];
				int read = 0;
				// Reads until end of stream in pieces of up to mBufferSize bytes; e.g. 20000 bytes
				// with an 8192 buffer takes at least three reads.
				while ((read = is.read(buffer, 0, mBufferSize)) != -1)
				{
					baos.write(buffer, 0, read);
				}
				baos.flush();
				result = baos.toByteArray();
				response.setBytes(result);
				}else{
					response.setInputStream(is);
				}
			}
			// Read after the body; the entry for the status line has a null key, hence the null
			// check when logging.
			Map<String, List<String>> hfs = huc.getHeaderFields();
			sb.setLength(0);
			sb.append("send.responseCode = ").append(responseCode).append(", url = ").append(huc.getURL().toString());
			if (!hfs.isEmpty())
			{
				sb.append(fCR);
			}
			Iterator<Map.Entry<String, List<String>>> it2 = hfs.entrySet().iterator();
			while (it2.hasNext())
			{
				Map.Entry<String, List<String>> h = it2.next();
				sb.append("    ");
				if (h.getKey() != null)
				{
					sb.append(h.getKey()).append(": ");
				}
				Iterator<String> it = h.getValue().iterator();
				while (it.hasNext())
				{
					String v = it.next();
					sb.append(v);
				}
				sb.append(fCR);
			}
			if (result != null)
			{
				sb.append(fCR);
				// The whole body is decoded with the platform default charset for the log,
				// whatever its content type.
				sb.append("result.length = " + formatSize(result.length) + ", result = " + new String(result));
			}
			VivaLog.d(fTag, sb.toString());
			sb.setLength(0);
			response.setHeaderFields(hfs);
		}
		finally
		{
			// In stream mode nothing is closed or disconnected here, including the request output
			// stream.
			if(!request.isNeedStream()){
			if (os != null)
			{
				os.close();
			}
			if (baos != null)
			{
				baos.close();
			}
			if (is != null)
			{
				is.close();
			}
			if (huc != null)
			{
				huc.disconnect();
			}
			}
		}
		return response;
	}

	/**
	 * Unlike the two-argument send, an unparseable URL makes parseURL throw instead of returning
	 * null, no proxy is ever used, and the response gets no content length.
	 */
	public VivaHttpResponse send(VivaHttpRequest request) throws IOException
	{
		VivaHttpResponse response = null;
		HttpURLConnection huc = null;
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		OutputStream os = null;
		try
		{
			URL url= parseURL(request.getUrl());
			if (SCHENE_NAME_HTTPS.equals(url.getProtocol().toLowerCase()))
			{
				HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
				https.setHostnameVerifier(mHostnameVerifier);
				huc = https;
			}
			else
			{
				huc = (HttpURLConnection) url.openConnection();
			}
			huc.setConnectTimeout(request.getConnectTimeout() == 0 ? mConnectTimeout : request.getConnectTimeout());
			huc.setReadTimeout(request.getReadTimeout() == 0 ? mReadTimeout : request.getReadTimeout());
			huc.setRequestMethod(request.getRequestMethod());
			huc.setDoInput(true);
			byte[] bytes = null;
			//POST
			if (VivaHttpRequest.POST.equals(huc.getRequestMethod()))
			{
				huc.setDoOutput(true);
				bytes = request.getBody();
				if (bytes != null && bytes.length > 0)
				{
					huc.setRequestProperty("Content-Length", String.valueOf(bytes.length));
				}
			}
			if (!TextUtils.isEmpty(mAcceptCharset))
			{
				huc.setRequestProperty("Accept-Charset", mAcceptCharset);
			}
			if (!TextUtils.isEmpty(mAcceptLanguage))
			{
				huc.setRequestProperty("Accept-Language", mAcceptLanguage);
			}
			Map<String, String> hs = request.getHeaders();
			if (hs != null && !hs.isEmpty())
			{
				for (Map.Entry<String, String> h : hs.entrySet())
				{
					huc.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			StringBuffer sb = new StringBuffer();
			sb.append("send.url = ").append(huc.getURL().toString()).append(", requestMethod = ").append(huc.getRequestMethod()).append(", connectTimeout = ").append(huc.getConnectTimeout()).append(", readTimeout = ").append(huc.getReadTimeout());
			Map<String, List<String>> hs1 = huc.getRequestProperties();
			if (!hs1.isEmpty())
			{
				sb.append(fCR);
			}
			for (Map.Entry<String, List<String>> h : hs1.entrySet())
			{
				sb.append("    ");
				if (h.getKey() != null)
				{
					sb.append(h.getKey()).append(": ");
				}
				Iterator<String> it = h.getValue().iterator();
				while (it.hasNext())
				{
					String v = it.next();
					sb.append(v);
				}
				sb.append(fCR);
			}
			if (bytes != null)
			{
				sb.append(fCR);
				sb.append("bytes.length = ").append(formatSize(bytes.length)).append(", bytes = ").append(TextUtils.isEmpty(mAcceptCharset) ? new String(bytes) : new String(bytes, mAcceptCharset));
			}
			VivaLog.d(fTag, sb.toString());
			sb.setLength(0);
			if (bytes != null)
			{
				os = huc.getOutputStream();
				os.write(bytes);
				os.flush();
			}
			response = new VivaHttpResponse();
			int responseCode = huc.getResponseCode();
			response.setResponseCode(responseCode);
			byte[] result = null;
			if (HttpURLConnection.HTTP_BAD_REQUEST > responseCode)
			{
				is = huc.getInputStream();
				if(!request.isNeedStream()){
				baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[mBufferSize];
				int read = 0;
				while ((read = is.read(buffer, 0, buffer.length)) != -1)
				{
					baos.write(buffer, 0, read);
				}
				baos.flush();
				result = baos.toByteArray();
				response.setBytes(result);
				}else{
					response.setInputStream(is);
				}
			}
			Map<String, List<String>> hfs = huc.getHeaderFields();
			sb.setLength(0);
			sb.append("send.responseCode = ").append(responseCode).append(", url = ").append(huc.getURL().toString());
			if (!hfs.isEmpty())
			{
				sb.append(fCR);
			}
			for (Map.Entry<String, List<String>> h : hfs.entrySet())
			{
				sb.append("    ");
				if (h.getKey() != null)
				{
					sb.append(h.getKey()).append(": ");
				}
				Iterator<String> it = h.getValue().iterator();
				while (it.hasNext())
				{
					String v = it.next();
					sb.append(v);
				}
				sb.append(fCR);
			}
			if (result != null)
			{
				sb.append(fCR);
				// When there is no Content-Type entry, the body is logged unmasked.
				String contents = new String(result);
				// only text content is logged; anything else is masked
				if(hfs != null && hfs.containsKey("Content-Type")){
					for (String v : hfs.get("Content-Type"))
					{
						// The prefix check is case-sensitive: "text/html; charset=utf-8" is
						// logged, while "application/json" or "Text/html" is masked; one masked
						// value among several is enough.
						boolean noText = v != null ? !v.startsWith("text/") : false;
						int length = v != null ? v.length() : 0;
						if (noText || v == null || length == 0)
						{
							contents = "[..................]";	
							break;
						}
					}
				}
				sb.append("result.length = " + formatSize(result.length) + ", result = " + contents);
			}
			VivaLog.d(fTag, sb.toString());
			sb.setLength(0);
			response.setHeaderFields(hfs);
		}
		finally
		{
			if(!request.isNeedStream()){
			if (os != null)
			{
				os.close();
			}
			if (baos != null)
			{
				baos.close();
			}
			if (is != null)
			{
				is.close();
			}
			if (huc != null)
			{
				huc.disconnect();
			}
			}
		}
		return response;
	}
	
	/**
	 * Reads the response body only to count it: the bytes are discarded and the response gets no
	 * body. After each read it pauses 50 ms and reports the running total with -1 as the total,
	 * e.g. 8192, 16384, 20000 for a 20000-byte body read in full buffers. Only onProgressUpdate of
	 * the callback is used here.
	 */
	public VivaHttpResponse downloadImagesUpdate(VivaHttpRequest request,DownloadCallback callback) throws IOException{
		VivaHttpResponse response = null;
		HttpURLConnection huc = null;
		InputStream is = null;
		OutputStream os = null;
		try
		{
			URL url = parseURL(request.getUrl());
			if (SCHENE_NAME_HTTPS.equals(url.getProtocol().toLowerCase()))
			{
				HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
				https.setHostnameVerifier(mHostnameVerifier);
				huc = https;
			}
			else
			{
				huc = (HttpURLConnection) url.openConnection();
			}
			huc.setConnectTimeout(request.getConnectTimeout() == 0 ? mConnectTimeout : request.getConnectTimeout());
			huc.setReadTimeout(request.getReadTimeout() == 0 ? mReadTimeout : request.getReadTimeout());
			huc.setRequestMethod(request.getRequestMethod());
			huc.setDoInput(true);
			byte[] bytes = null;
			//POST
			if (VivaHttpRequest.POST.equals(huc.getRequestMethod()))
			{
				huc.setDoOutput(true);
				bytes = request.getBody();
				if (bytes != null && bytes.length > 0)
				{
					huc.setRequestProperty("Content-Length", String.valueOf(bytes.length));
				}
			}
			if (!TextUtils.isEmpty(mAcceptCharset))
			{
				huc.setRequestProperty("Accept-Charset", mAcceptCharset);
			}
			if (!TextUtils.isEmpty(mAcceptLanguage))
			{
				huc.setRequestProperty("Accept-Language", mAcceptLanguage);
			}
			Map<String, String> hs = request.getHeaders();
			if (hs != null && !hs.isEmpty())
			{
				for (Map.Entry<String, String> h : hs.entrySet())
				{
					huc.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			StringBuffer sb = new StringBuffer();
			sb.append("send.url = ").append(huc.getURL().toString()).append(", requestMethod = ").append(huc.getRequestMethod()).append(", connectTimeout = ").append(huc.getConnectTimeout()).append(", readTimeout = ").append(huc.getReadTimeout());
			Map<String, List<String>> hs1 = huc.getRequestProperties();
			if (!hs1.isEmpty())
			{
				sb.append(fCR);
			}
			for (Map.Entry<String, List<String>> h : hs1.entrySet())
			{
				sb.append("    ");
				if (h.getKey() != null)
				{
					sb.append(h.getKey()).append(": ");
				}
				Iterator<String> it = h.getValue().iterator();
				while (it.hasNext())
				{
					String v = it.next();
					sb.append(v);
				}
				sb.append(fCR);
			}
			if (bytes != null)
			{
				sb.append(fCR);
				sb.append("bytes.length = ").append(formatSize(bytes.length)).append(", bytes = ").append(TextUtils.isEmpty(mAcceptCharset) ? new String(bytes) : new String(bytes, mAcceptCharset));
			}
			VivaLog.d(fTag, sb.toString());
			sb.setLength(0);
			if (bytes != null)
			{
				os = huc.getOutputStream();
				os.write(bytes);
				os.flush();
			}
			response = new VivaHttpResponse();
			int responseCode = huc.getResponseCode();
			response.setResponseCode(responseCode);
			if (HttpURLConnection.HTTP_BAD_REQUEST > responseCode)
			{
				is = huc.getInputStream();
				if(!request.isNeedStream()){
				byte[] buffer = new byte[mBufferSize];
				int read = 0;
				long totalSize = 0;
				while ((read = is.read(buffer, 0, buffer.length)) != -1)
				{
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Counts bytes actually returned by read, which may be less than the buffer
					// length.
					totalSize += read;
					callback.onProgressUpdate(totalSize, -1);
				}
				}else{
					response.setInputStream(is);
				}
			}
			Map<String, List<String>> hfs = huc.getHeaderFields();
			sb.setLength(0);
			sb.append("send.responseCode = ").append(responseCode).append(", url = ").append(huc.getURL().toString());
			if (!hfs.isEmpty())
			{
				sb.append(fCR);
			}
			for (Map.Entry<String, List<String>> h : hfs.entrySet())
			{
				sb.append("    ");
				if (h.getKey() != null)
				{
					sb.append(h.getKey()).append(": ");
				}
				Iterator<String> it = h.getValue().iterator();
				while (it.hasNext())
				{
					String v = it.next();
					sb.append(v);
				}
				sb.append(fCR);
			}
			VivaLog.d(fTag, sb.toString());
			sb.setLength(0);
			response.setHeaderFields(hfs);
			
		}
		finally
		{
			if(!request.isNeedStream()){
				if (os != null)
				{
					os.close();
				}
				if (is != null)
				{
					is.close();
				}
				if (huc != null)
				{
					huc.disconnect();
				}
				}
		}
		return response;
	}
	
	/**
	 * Writes the body in chunks of up to 12 KB, with a cancel check and a pause between chunks.
	 * Exceptions are logged and thrown on to the caller.
	 */
	public VivaHttpResponse sendImagesUpdate(VivaHttpRequest request,UploadCallback callback) throws IOException
	{
		VivaHttpResponse response = null;
		HttpURLConnection huc = null;
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		OutputStream os = null;
		try
		{
			// Same request set-up as the one-argument send; the difference is the chunked body
			// write below and the catch block that logs before rethrowing.
			URL url = parseURL(request.getUrl());
			if (SCHENE_NAME_HTTPS.equals(url.getProtocol().toLowerCase()))
			{
				HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
				https.setHostnameVerifier(mHostnameVerifier);
				huc = https;
			}
			else
			{
				huc = (HttpURLConnection) url.openConnection();
			}
			huc.setConnectTimeout(request.getConnectTimeout() == 0 ? mConnectTimeout : request.getConnectTimeout());
			huc.setReadTimeout(request.getReadTimeout() == 0 ? mReadTimeout : request.getReadTimeout());
			huc.setRequestMethod(request.getRequestMethod());
			huc.setDoInput(true);
			byte[] bytes = null;
			//POST
			if (VivaHttpRequest.POST.equals(huc.getRequestMethod()))
			{
				huc.setDoOutput(true);
				bytes = request.getBody();
				if (bytes != null && bytes.length > 0)
				{
					huc.setRequestProperty("Content-Length", String.valueOf(bytes.length));
				}
			}
			if (!TextUtils.isEmpty(mAcceptCharset))
			{
				huc.setRequestProperty("Accept-Charset", mAcceptCharset);
			}
			if (!TextUtils.isEmpty(mAcceptLanguage))
			{
				huc.setRequestProperty("Accept-Language", mAcceptLanguage);
			}
			Map<String, String> hs = request.getHeaders();
			if (hs != null && !hs.isEmpty())
			{
				for (Map.Entry<String, String> h : hs.entrySet())
				{
					huc.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			StringBuffer sb = new StringBuffer();
			sb.append("send.url = ").append(huc.getURL().toString()).append(", requestMethod = ").append(huc.getRequestMethod()).append(", connectTimeout = ").append(huc.getConnectTimeout()).append(", readTimeout = ").append(huc.getReadTimeout());
			Map<String, List<String>> hs1 = huc.getRequestProperties();
			if (!hs1.isEmpty())
			{
				sb.append(fCR);
			}
			Iterator<Map.Entry<String, List<String>>> it1 = hs1.entrySet().iterator();
			while (it1.hasNext())
			{
				Map.Entry<String, List<String>> h = it1.next();
				sb.append("    ");
				if (h.getKey() != null)
				{
					sb.append(h.getKey()).append(": ");
				}
				Iterator<String> it = h.getValue().iterator();
				while (it.hasNext())
				{
					String v = it.next();
					sb.append(v);
				}
				sb.append(fCR);
			}
			if (bytes != null)
			{
				sb.append(fCR);
				sb.append("bytes.length = ").append(formatSize(bytes.length)).append(", bytes = ").append(TextUtils.isEmpty(mAcceptCharset) ? new String(bytes) : new String(bytes, mAcceptCharset));
			}
			VivaLog.d(fTag, sb.toString());
			sb.setLength(0);
			if (bytes != null)
			{
				os = huc.getOutputStream();
				InputStream inputStream = new ByteArrayInputStream(bytes);
				// For a body of 30000 bytes the chunks are 12288, 12288 and 5424. An empty body
				// gives a zero-length buffer, read returns 0, the loop is skipped and only flush
				// runs.
				int bufferSize = Math.min(inputStream.available(), 3*4*1024);
				byte[] buffer = new byte[bufferSize];
				int read = 0;
				long writtenSize = 0L ;
				long needWriteByte = 0L ;
				Map<String, String> headers = hs ;
				String contentRange = null ;
				// Range must look like "bytes=start-end"; "bytes=100-5000" starts writtenSize at
				// 100 and sets needWriteByte to 5000. Without a Range header, no progress is
				// reported.
				if(headers != null && !headers.isEmpty() ){
					// Range header in the form "bytes=start-end"
					contentRange = headers.get("Range");
					if(!TextUtils.isEmpty(contentRange)){
						String[] splitBytes = contentRange.split("=");
						if(splitBytes.length > 1){
							String[] startAndEnd = splitBytes[1].split("-");
							writtenSize = Long.parseLong(startAndEnd[0]);
							needWriteByte = Long.parseLong(startAndEnd[1]);
						}
					}
				}
				read = inputStream.read(buffer, 0, bufferSize);
				VivaLog.d(fTag, "upload. start to write data");

				while (read > 0)
				{
					if (callback.getCancel()){
						VivaLog.d(fTag ,"upload is canceled!!! ");
						// The cancel path throws here so that the catch block below logs it and
						// throws it on to the caller.
						throw new IOException("upload is canceled");
					}
					// Writing bufferSize rather than read matches the data because a
					// ByteArrayInputStream returns exactly the requested length when that many
					// bytes remain.
					os.write(buffer, 0, bufferSize);
					writtenSize += bufferSize;
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// With "bytes=0-30000" and a 30000-byte body the totals 12288, 24576 and 30000
					// are all reported; totals past the end value are not.
					if(contentRange != null && writtenSize <= needWriteByte )
					callback.onProgressUpdate(writtenSize, -1);
					// After the last chunk available is 0, so the next read returns 0 and ends the
					// loop.
					int available = inputStream.available();
					bufferSize = Math.min(available, 3*4*1024);
					read = inputStream.read(buffer, 0, bufferSize);
				}
				os.flush();
				
			}
			VivaLog.d(fTag, "upload. end to write data");
			response = new VivaHttpResponse();
			int responseCode = huc.getResponseCode();
			response.setResponseCode(responseCode);
			byte[] result = null;
			if (HttpURLConnection.HTTP_BAD_REQUEST > responseCode)
			{
				is = huc.getInputStream();
				if(!request.isNeedStream()){
				baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[mBufferSize];
				int read = 0;
				while ((read = is.read(buffer, 0, buffer.length)) != -1)
				{
					baos.write(buffer, 0, read);
				}
				baos.flush();
				result = baos.toByteArray();
				response.setBytes(result);
				}else{
					response.setInputStream(is);}
				}
			Map<String, List<String>> hfs = huc.getHeaderFields();
			sb.setLength(0);
			sb.append("send.responseCode = ").append(responseCode).append(", url = ").append(huc.getURL().toString());
			// This method alone guards against a null header map before logging it.
			if (null !=hfs)
			{
				if(!hfs.isEmpty())
				{
					sb.append(fCR);
				}
				Iterator<Map.Entry<String, List<String>>> it2 = hfs.entrySet().iterator();
				while (it2.hasNext())
					{
						Map.Entry<String, List<String>> h = it2.next();
						sb.append("    ");
						if (h.getKey() != null)
						{	
							sb.append(h.getKey()).append(": ");
						}
						Iterator<String> it = h.getValue().iterator();
						while (it.hasNext())
						{
							String v = it.next();
							sb.append(v);
						}
						sb.append(fCR);
					}
			}
			if (result != null)
			{
				sb.append(fCR);
				String contents = new String(result);
				if(hfs != null && hfs.containsKey("Content-Type")){
					for (String v : hfs.get("Content-Type"))
					{
						boolean noText = v != null ? !v.startsWith("text/") : false;
						int length = v != null ? v.length() : 0;
						if (noText || v == null || length == 0)
						{
							contents = "[..................]";	
							break;
						}
					}
				}
				sb.append("result.length = " + formatSize(result.length) + ", result = " + contents);
			}
			VivaLog.d(fTag, sb.toString());
			
			sb.setLength(0);
			response.setHeaderFields(hfs);
			
		}
		catch (Exception e) {
			VivaLog.d(fTag ,e.toString());
			throw e;
		}
		finally
		{
			if(!request.isNeedStream()){
				if (os != null)
				{
					os.close();
				}
				if (baos != null)
				{
					baos.close();
				}
				if (is != null)
				{
					is.close();
				}
				if (huc != null)
				{
					huc.disconnect();
				}
				}
		}
		return response;
	}
	
	public static URL parseURL(String mUrl) throws MalformedURLException{
		URL url = null;
		if(mUrl != null){
			mUrl = mUrl.trim();
			int protocolEnd = mUrl.indexOf("://");
			// Searches for the path start only after "://", so colons and slashes in the scheme
			// are skipped.
			int typeEnd = mUrl.indexOf("/", protocolEnd + 3);
			if (typeEnd < 0)
			{
				typeEnd = mUrl.length();
			}
			if (protocolEnd > 0 && typeEnd > 0)
			{
				String protocol = mUrl.substring(0, protocolEnd);
				String host = mUrl.substring(protocolEnd + 3, typeEnd);
				int port = -1;
				if(host.contains(":")){
					try{
						port = Integer.parseInt(host.substring(host.lastIndexOf(':') + 1));
						host = host.substring(0, host.lastIndexOf(':'));
					}catch(NumberFormatException e){
						
					}
				}
				String file = mUrl.substring(typeEnd);
				url = new URL(protocol, host, port, file);
			}
		}
		if(url == null){
			url = new URL(mUrl);
		}
		return url;
	}

	/**
	 * Picks the largest unit whose threshold the size reaches, with thresholds 1024, 1048576 and
	 * 1073741824, and prints two decimals: 500 gives "500.00 B", 1536 gives "1.50 KB", 0 gives
	 * "0.00 B". DecimalFormat uses the default locale, so the decimal mark can differ between
	 * devices.
	 */
	public static String formatSize(long size) {
		float ONE_KB = 1024f;
		float ONE_MB = ONE_KB * ONE_KB;
		float ONE_GB = ONE_KB * ONE_MB;
		DecimalFormat df = new DecimalFormat("0.00");
		String displaySize;
		if (size >= ONE_KB && size < ONE_MB) {
			displaySize = df.format(size / ONE_KB) + " KB";
		} else if (size >= ONE_MB && size < ONE_GB) {
			displaySize = df.format(size / ONE_MB) + " MB";
		} else if (size >= ONE_GB) {
			displaySize = df.format(size / ONE_GB) + " GB";
		} else {
			displaySize = df.format(size) + " B";
		}

		return displaySize;
	}
	
	/**
	 * Within this class only onProgressUpdate is called, from downloadImagesUpdate, with the byte
	 * count so far and -1 for the total.
	 */
	public interface DownloadCallback{
		public void onStart(long total);
		public void onProgressUpdate(long current, long total);
		public void onSucceed(String message,String urlString);
		public void onFailed();
		public void onExpired();
		public VivaHttpResponse getHttpResult(VivaHttpRequest request);
	}
}
