package viva.reader.util;

public class TypeUtil {

	/**
	 * Lowercase hex text of the bytes, two digits a byte.
	 */
	public static String bytesToHexString(byte[] b) {
		if (b == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// High digit first. "& 0xf" drops the sign extension, so -1 gives "ff" and 10 gives
			// "0a".
			sb.append(Character.forDigit((b[i] >> 4) & 0xf, 16)).append(Character.forDigit(b[i] & 0xf, 16));
		}
		return sb.toString();
	}
}
