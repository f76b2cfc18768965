/*
 * A plain holder for an HTTP reply: status code, header map, body bytes or a stream, and content
 * length. NetworkManager also builds these with null headers and body for local failures. A code
 * that NetworkManager.isNativeStatusCode accepts therefore comes with no data.
 */
package viva.reader.network;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class VivaHttpResponse {
	private Map<String, List<String>> mHeaderFields;
	private int mResponseCode;
	private int mContentLength;
	private byte[] mBytes;
	private InputStream mInputStream;

	public void setResponseCode(int responseCode)
	{
		this.mResponseCode = responseCode;
	}
	
	public int getContentLength() {
		return mContentLength;
	}

	public void setContentLength(int contentLength) {
		this.mContentLength = contentLength;
	}

	public void setHeaderFields(Map<String, List<String>> headerFields) {
		this.mHeaderFields = headerFields;
	}

	public void setBytes(byte[] bytes) {
		this.mBytes = bytes;
	}

	
	public InputStream getInputStream() {
		return mInputStream;
	}

	public void setInputStream(InputStream mInputStream) {
		this.mInputStream = mInputStream;
	}

	public VivaHttpResponse(Map<String, List<String>> headerFields, int responseCode, byte[] bytes) {
		super();
		this.mHeaderFields = headerFields;
		this.mResponseCode = responseCode;
		this.mBytes = bytes;
	}
	
	/**
	 * Leaves the code at 0 and every reference null until the setters run.
	 */
	public VivaHttpResponse(){}

	public Map<String, List<String>> getHeaderFields() {
		return mHeaderFields;
	}

	public int getResponseCode() {
		return mResponseCode;
	}

	public byte[] getBytes() {
		return mBytes;
	}

}
