/*
 * Checked exception for errors in magazine parsing logic, with the standard message and cause
 * constructors.
 */
package viva.reader.magazine;

/***
 * 杂志解析逻辑异常
 * 
 */
public class ZineException extends Exception {

	private static final long serialVersionUID = 1L;

	public ZineException() {
	}

	public ZineException(String detailMessage) {
		super(detailMessage);
	}

	public ZineException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ZineException(Throwable throwable) {
		// Uses the cause's toString as the message, or null when there is no cause.
		super(throwable == null ? null : throwable.toString(), throwable);
	}

}
