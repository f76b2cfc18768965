package viva.reader.meta.me.feedback;

import java.io.Serializable;

public class ChartModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String content;
	private long date;
	private boolean vIVA;

	public ChartModel() {
	}

	/**
	 * A user's message; createAt is the time in milliseconds as text.
	 */
	public ChartModel(String id, String content, String createAt, boolean isVIVA) {
		this.id = id;
		this.content = content;
		try {
			// Text that is not a number, and null, fall back to 0.
			this.date = Long.parseLong(createAt);
		} catch (NumberFormatException e) {
			this.date = 0;
		}
		this.vIVA = isVIVA;
	}

	/**
	 * A reply; replyAt is the time in seconds (an int can't hold milliseconds).
	 */
	public ChartModel(String id, String content, int replyAt, boolean isVIVA) {
		this.id = id;
		this.content = content;
		// Multiplying by 1000L widens to long first, so 1500000000 s gives 1500000000000 ms
		// without int overflow.
		this.date = replyAt * 1000L;
		this.vIVA = isVIVA;
	}

	public String getContent() {
		return content;
	}

	public long getDate() {
		return date;
	}

	public boolean isVIVA() {
		return vIVA;
	}

}
