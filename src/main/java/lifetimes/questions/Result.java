package lifetimes.questions;

/**
 * One answer of the lifetimes back end, {"code":0,"message":"…","data":…}, filled by Gson; code 0 is success.
 */
public class Result<T> {

	private int code;
	private String message;
	private T data;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return message;
	}

	public T getData() {
		return data;
	}
}
