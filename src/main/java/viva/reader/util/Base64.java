package viva.reader.util;

/**
 * Base64 of a byte array, one line without padding breaks (android.util.Base64, NO_WRAP).
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		// With NO_WRAP the output has no line breaks, whatever its length.
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}
}
