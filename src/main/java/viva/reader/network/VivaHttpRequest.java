/*
 * A mutable description of one HTTP call: URL, method, optional headers and body, timeouts, a
 * retry budget and the callback that receives the outcome. NetworkManager ticks the attempt
 * counter before each real send. It compares the counter with the budget in isCanRetry to decide
 * whether a failed request is sent again.
 */
package viva.reader.network;

import java.util.HashMap;
import java.util.Map;

public class VivaHttpRequest {
	public static String GET = "GET";
	public static String POST = "POST";

	public static String CHARSET_UTF8 = "UTF-8";
	public static String CHARSET_GBK = "GBK";
	public static String CHARSET_BIG5 = "BIG5";

	private String mUrl;
	private String mRequestMethod;
	/**
	 * Null until the first addHeader, so getHeaders returns null when no header was added.
	 */
	private Map<String, String> mHeaders;
	private int mConnectTimeout;
	private int mReadTimeout;
	/**
	 * The retry budget defaults to 0, so a failed request is not resent unless setRetryCount
	 * raises it.
	 */
	private int mRetryCount;
	/**
	 * Counts the attempts made. It is never reset, so a reused request carries its earlier
	 * attempts over.
	 */
	private int mRetryCountFlag;
	private byte[] mBody;

	private OnHttpCallback mOnHttpCb;
	private boolean mNeedStream;
	
	public boolean isNeedStream() {
		return mNeedStream;
	}

	public void setNeedStream(boolean needStream) {
		this.mNeedStream = needStream;
	}

	public VivaHttpRequest(String url, String requestMethod) {
		this.mUrl = url;
		this.mRequestMethod = requestMethod;
	}

	public VivaHttpRequest(String url, String requestMethod, byte[] body) {
		this.mUrl = url;
		this.mRequestMethod = requestMethod;
		this.mBody = body;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("HttpRequest [url=").append(mUrl).append(", requestMethod=").append(mRequestMethod).append(", headers=").append(mHeaders);
		builder.append(", connectTimeout=").append(mConnectTimeout).append(", readTimeout=").append(mReadTimeout);
		builder.append(", isCanRetry=").append(isCanRetry());
		// Only the body length is logged, or 0 when there is no body.
		builder.append(", body=").append(mBody == null ? 0 : mBody.length);
		builder.append(", onHttpResponse=").append(mOnHttpCb);
		builder.append("]");
		return builder.toString();
	}

	public VivaHttpRequest(String url, String requestMethod, OnHttpCallback responseObject) {
		this.mUrl = url;
		this.mRequestMethod = requestMethod;
		this.mOnHttpCb = responseObject;
		this.mRetryCountFlag = 0;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public String getRequestMethod() {
		return mRequestMethod;
	}

	public void setRequestMethod(String requestMethod) {
		this.mRequestMethod = requestMethod;
	}
	
	public Map<String, String> getHeaders() {
		return mHeaders;
	}

	/**
	 * Null keys are ignored, and a repeated key replaces the earlier value.
	 */
	public void addHeader(String key, String value) {
		if (key != null) {
			if (mHeaders == null) 
				this.mHeaders = new HashMap<String, String>();
			this.mHeaders.put(key, value);
		}
	}
	
	public byte[] getBody() {
		return mBody;
	}

	public void setBody(byte[] mBody) {
		this.mBody = mBody;
	}
	
	public void setOnHttpResponse(OnHttpCallback response) {
		this.mOnHttpCb = response;
	}

	public OnHttpCallback getOnHttpResponse() {
		return mOnHttpCb;
	}

	
	public int getConnectTimeout() {
		return mConnectTimeout;
	}

	public void setConnectTimeout(int connectTimeout) {
		this.mConnectTimeout = connectTimeout;
	}

	public int getReadTimeout() {
		return mReadTimeout;
	}

	public void setReadTimeout(int readTimeout) {
		this.mReadTimeout = readTimeout;
	}

	public void setRetryCount(int requestOvertimeRetryCount) {
		this.mRetryCount = requestOvertimeRetryCount;
	}

	public void tickRetryCount() {
		this.mRetryCountFlag ++;
	}

	/**
	 * With a budget of 3 the request is tried at most three times: after the third tick, 3 < 3 is
	 * false.
	 */
	public boolean isCanRetry() {
		return this.mRetryCountFlag < this.mRetryCount;
	}
	
	public interface OnHttpCallback{
		public void OnHttpCallback(VivaHttpResponse rsp);
	}

}
