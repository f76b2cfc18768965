/*
 * Static string helpers: an empty check, a readable byte size, a digit token taken from the clock,
 * a date formatted with Chinese units, and a way to prefix relative paths with the server root.
 * The methods are independent and share no state.
 */
package viva.reader.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.equals("");
	}

	public static String parseFileSize(long size) {
		String result = ""; // 大小的显示拼接字符
		if (size < 2048) // 小于2k
		{
			result += size + "B"; // 按照B进行显示
		} else {
			// 转换成k显示
			long kSize = size / 1024;

			// 小于2M
			if (kSize < 2048) {
				result += kSize + "KB";
			} else {
				long mSize = kSize / 1024;
				if (mSize < 2048) {
					result += mSize + "MB";
				} else {
					long gSize = mSize / 1024;
					if (gSize < 2048) {
						result += gSize + "GB";
					}
				}
			}

		}
		return result;
	}
	
	/**
	 * get the token for comment
	 */
	public static String getToken()
	{
		StringBuilder token = new StringBuilder();
		int cto = (int)(System.currentTimeMillis()/1000);

		// Appends the last eight decimal digits of the epoch seconds in reverse order, so a
		// seconds value of 123456789 yields "98765432".
		for(int i=0;i<8;i++)
		{
			int tmp = cto%10;
			cto = cto/10;
			token.append(tmp);
		}
		
		return token.toString();
	}
	
	
	public static String dateFormat(long paramLong) {
		// A new formatter is created on each call; it uses the default locale and time zone.
		SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
		return localSimpleDateFormat.format(new Date(paramLong));
	}
	
	public static String getAbsoluteUrl(String relativeUrl){
		if(relativeUrl != null && !relativeUrl.startsWith("http://")){
			String serverAddr = "http://203.0.113.10/x1-interface-v5/json/";
			// The base is the server address cut just before "/x1", which leaves the scheme and
			// host with no trailing slash, so relativeUrl must start with "/".
			String baseUrl = serverAddr.substring(0, serverAddr.lastIndexOf("/x1"));
			relativeUrl = baseUrl + relativeUrl;
		}
		return relativeUrl;
	}
}
