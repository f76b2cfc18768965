/*
 * Reads stream data into byte arrays or a string, and decodes little-endian shorts and ints from
 * byte arrays. How readBytes handles its limit depends on the global flag
 * VivaApplication.config.isDownloaderPage. The offset variant skips bytes first, then delegates to
 * readBytes. None of these methods close the stream.
 */
package viva.reader.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import viva.reader.app.VivaApplication;

/**
 * 从输入流中读取字节数据功能类
 */
public class BytesUtil {

	public static byte[] readBytes(InputStream is, int limit) throws IOException {
		if (VivaApplication.config.isDownloaderPage) {
			byte[] b = null;
			if (is != null) {
				// A limit of zero or less means read until end of stream.
				if (limit <= 0) {
					ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					int len = 0;
					while ((len = is.read(buffer, 0, buffer.length)) != -1) {
						byteOut.write(buffer, 0, len);
					}
					b = byteOut.toByteArray();
				} else {
					// read may return fewer bytes than asked, so this loops until exactly limit
					// bytes are filled. With limit 100 and only 60 bytes left it returns null
					// rather than a partial array.
					b = new byte[limit];
					int len = 0;
					int totalLen = 0;
					do {
						len = is.read(b, totalLen, b.length - totalLen);
						if (len == -1) {
							return null;
						}
						totalLen += len;
					} while (totalLen != limit);
				}
			}
			return b;
		} else {
			// With the flag off, limit is ignored and the whole remaining stream is read.
			byte[] b = null;
			if (is != null) {
				ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len = 0;
				while ((len = is.read(buffer, 0, buffer.length)) != -1) {
					byteOut.write(buffer, 0, len);
				}
				b = byteOut.toByteArray();
			}
			return b;
		}
	}

	public static byte[] readBytes(InputStream is, int offset, int limit) throws IOException {
		byte[] b = null;

		if ((is != null) && (offset >= 0) && (limit > 0)) {
			long n = 0;
			long m = 0;
			// skip can return 0 before the end, so a single read() checks for end of stream and
			// counts as one skipped byte. For offset 10, skips of 4 and then 6 leave m at 10 and
			// stop the loop. If the stream ends first, readBytes starts at the end.
			while (n >= 0) {
				if (m < offset) {
					n = is.skip(offset - m);
					if (n == 0) {
						if (is.read() == -1) {
							break;
						}
						n = 1;
					}
					m += n;
				} else {
					break;
				}
			}

			b = readBytes(is, limit);
		}

		return b;
	}

	public static String inputStream2String(InputStream in) {
		String s;
		try {
			// Uses the platform default charset and drops the line separators, so "a\nb" becomes
			// "ab"; returns null on IOException.
			BufferedReader read = new BufferedReader(new InputStreamReader(in));
			StringBuffer buffer = new StringBuffer();
			while ((s = read.readLine()) != null) {
				buffer.append(s);
			}
			return buffer.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static short getShort(byte[] src) {
		return getShort(src, 0);
	}

	public static short getShort(byte[] src, int offset) {
		short s = 0;
		int short1 = 0;

		// Little-endian: {0x34, 0x12} gives 0x1234. An empty array gives 0, but an array with
		// fewer than offset+2 bytes throws.
		if(src.length!=0){
			for (int i = 0; i < 2; i++) {
				short1 = src[offset + i] & 0xFF;
				short1 <<= (8 * i);
				s |= short1;
			}
			
		}
		return s;
	}

	public static int getInt(byte[] src) {
		return getInt(src, 0);
	}

	public static int getInt(byte[] src, int offset) {
		int intInfo = 0;
		int shortByte = 0;
		for (int i = 0; i < 4; i++) {
			// Little-endian over four bytes: {1, 0, 0, 0} gives 1 and {0, 0, 0, 1} gives
			// 0x01000000; it needs offset+4 bytes.
			shortByte = src[offset + i] & 0xFF;
			shortByte <<= (8 * i);
			intInfo |= shortByte;
		}
		return intInfo;
	}

}
