package viva.reader.util;

/**
 * md5(String): the lowercase hex MD5 of a string, as MD5Util computes it (cache file names, the
 * hashed device id).
 */
public class MD5 extends MD5Util {

	public static String md5(String s) {
		// Same result as MD5Util.getMD5 for the same string.
		return getMD5(s);
	}
}
