package viva.reader.util;

import java.util.Random;

/**
 * Codes that tie a crash-log upload to its pingback: random letters and digits followed by the
 * upload's number.
 */
public class GetRandomCode {
	private static final String CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private final Random random = new Random();

	public String createCode(long number) {
		StringBuilder sb = new StringBuilder();
		// Eight characters out of 36. For number 42 the result looks like "K3Z09QAB42".
		for (int i = 0; i < 8; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.append(number).toString();
	}
}
