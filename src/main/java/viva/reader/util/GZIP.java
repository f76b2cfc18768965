/*
 * Decompresses a gzip byte array wholly in memory.
 */
package viva.reader.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class GZIP {

	/**
	 * The gunzipped bytes of data.
	 */
	public static byte[] inflate(byte[] data) throws IOException {
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		// Reads in 8 KB chunks until end of stream; input without a gzip header makes the
		// constructor throw IOException.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
