/*
 * Decodes a text resource lazily, caching the result and dropping the raw bytes.
 */
package viva.reader.magazine.oldmag;

import viva.reader.util.GZIP;

public class ZineString extends ZineObjectSimple {
	String mString;
	
	public String getString()
	{
		return mString;
	}
	
	String getString(VMagReader mReader)
	{
		if (mString != null)
			return mString;
		try {
            if (mData == null)
				this.readData(mReader);
			// The type picks the charset: gb2312, UTF-8, UTF-16 or the platform default. Codes
			// 1010, 1210, 1110 and 1410 first inflate the bytes with GZIP, and an unknown type or
			// a decoding error leaves the result null.
			switch (type) {
				case 1000: {
					mString = new String(mData, "gb2312");
					break;
				}
				case 1200: {
					mString = new String(mData, "UTF-8");
					break;
				}
				case 1100: {
					mString = new String(mData, "UTF-16");
					break;
				}
				case 1010: {
					mData = GZIP.inflate(mData);
					mString = new String(mData, "gb2312");
					break;
				}
				case 1210: {
					mData = GZIP.inflate(mData);
					mString = new String(mData, "UTF-8");
					break;
				}
				case 1110: {
					mData = GZIP.inflate(mData);
					mString = new String(mData, "UTF-16");
					break;
				}
				case 1400: {
					mString = new String(mData);
					break;
				}
				case 1410: {
					mData = GZIP.inflate(mData);
					mString = new String(mData);
					break;
				}
			}
		} catch (Exception e) {}
		mData = null;
		return mString;
	}
}
