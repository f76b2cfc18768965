/*
 * Serializable pair of a URL and an integer code, set together in the constructor and individually
 * through setters.
 */
package viva.reader.meta.me;

import java.io.Serializable;

public class MyLuckyGuyModel implements Serializable{

	private static final long serialVersionUID = 8644576192271674286L;
	private String luckyUrl;
	private int  code;
	
	public MyLuckyGuyModel(String luckyUrl, int code) {
		super();
		this.luckyUrl = luckyUrl;
		this.code = code;
	}
	public String getLuckyUrl() {
		return luckyUrl;
	}
	public void setLuckyUrl(String luckyUrl) {
		this.luckyUrl = luckyUrl;
	}
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	
}
