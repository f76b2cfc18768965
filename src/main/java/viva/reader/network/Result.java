package viva.reader.network;

import com.google.gson.annotations.SerializedName;

/**
 * A back-end answer: code (0 = success, -1 = network error), message and the parsed data.
 */
public class Result<T> {
	private int code;
	/**
	 * Gson fills msg from either "msg" or "message".
	 */
	@SerializedName(value = "msg", alternate = { "message" })
	private String msg;
	/**
	 * Stays null when the answer carries no data.
	 */
	private T data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
