package viva.reader.magazine.newmag;

/** A new-format package that can't be parsed. */
public class ParserException extends Exception {
	private static final long serialVersionUID = 1L;

	public ParserException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * Keeps the underlying exception as the cause, so its stack trace stays available.
	 */
	public ParserException(Throwable cause) {
		super(cause);
	}
}
