/*
 * Static helpers for a viewer app: local-time stamps, matching scrap files by name, reading whole
 * files, free storage, file-name string slicing, lenient number parsing, wrapping and measuring
 * text with a TextPaint, display metrics, and network, package and telephony lookups. The only
 * shared mutable state is DENSITY, which setDensityScale writes and DPFromPixel reads, so
 * setDensityScale must run first or a scale of 1 is used. Parse and package-lookup failures are
 * reported through MSLog and turned into default values instead of being thrown.
 */
package com.telsazo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.telsazo.spsviewer.ViewerInfo;
import com.telsazo.utils.debug.MSLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class Utils {
	private final static String TAG = "Utils";
	public static boolean isNotDeveloped = false;
	public final static String KEY_IS_FIRST = "isFirst";
	/**
	 * Display density scale; holds 1 until setDensityScale stores the device value.
	 */
	public static float DENSITY = 1;

	public static String getTodayDateFormat() {
		Date date = new Date(System.currentTimeMillis());
		// A new formatter is built on each call because SimpleDateFormat is not thread-safe; the
		// result is a 14-digit local-time stamp with no separators.
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMddHHmmss");

		return sdfNow.format(date);
	}

	public static String getcurrentParseDate() {
		long time = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date(time));
	}

	public static boolean isCurrentPageScrap(String currentId, int currentYear,
			int currentMonth, int currentPage) {
		// Returns false when currentId is null or any number is negative, when the scrap folder
		// cannot be listed, or when no file matches.
		boolean result = false;
		if (currentId != null && currentYear >= 0 && currentMonth >= 0
				&& currentPage >= 0) {
			File currentFile = null;
			File scrapPath = new File(ViewerInfo.SCRAP_PATH);
			File[] scrapFiles = scrapPath.listFiles();
			if (scrapFiles != null) {
				for (File scrapFile : scrapFiles) {
					currentFile = scrapFile;
					String filename = currentFile.getName();
					// Names are split on underscores into id, year, month and page, so "k_1_2_3_a"
					// gives id k, year 1, month 2, page 3; tokens after the fourth are ignored,
					// and the second to fourth must be plain integers for Integer.valueOf.
					StringTokenizer tokens = new StringTokenizer(filename, "_");
					String contentId = null;
					int contentYear = -1;
					int contentMonth = -1;
					int page = -1;
					int loop = 1;
					while (tokens.hasMoreElements()) {
						String element = tokens.nextToken();
						if (loop == 1)
							contentId = element;
						else if (loop == 2)
							contentYear = Integer.valueOf(element);
						else if (loop == 3)
							contentMonth = Integer.valueOf(element);
						else if (loop == 4) {
							page = Integer.valueOf(element);
							break;
						}
						loop++;
					}
					// Names with fewer than four tokens keep a -1 field and are skipped.
					if (contentId != null && contentYear >= 0
							&& contentMonth >= 0 && page >= 0) {
						// The id is compared case-insensitively while the numbers must match
						// exactly; the first match ends the search.
						if (contentId.equalsIgnoreCase(currentId)
								&& contentYear == currentYear
								&& contentMonth == currentMonth
								&& page == currentPage) {
							result = true;
							break;
						}
					}
				}
			}
		}
		return result;
	}

	public static byte[] getBytesFromFile(File file) throws IOException {
		InputStream is = new FileInputStream(file);

		// Get the size of the file
		long length = file.length();
		// Create the byte array to hold the data
		byte[] bytes = new byte[(int) length];

		// Read in the bytes
		int offset = 0;
		int numRead = 0;
		// A single read may return fewer bytes than asked, so reading repeats until the array is
		// full or the stream reports end (-1).
		while (offset < bytes.length
				&& (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
			offset += numRead;
		}

		// Ensure all the bytes have been read in
		if (offset < bytes.length) {
			throw new IOException("Could not completely read file "
					+ file.getName());
		}

		// Close the input stream and return bytes
		is.close();
		return bytes;
	}

	public static long getSDCardStorageByte() {
		StatFs stat = new StatFs(ViewerInfo.PATH_SDCARD);
		// Free block count times block size; the count is widened to long before multiplying so
		// large volumes do not overflow int.
		long availableBlocks = (long) stat.getFreeBlocks();
		long blockSize = stat.getBlockSize();
		return availableBlocks * blockSize;
	}

	public static long getSDCardStorageMB() {
		// Integer division truncates, so 1,572,864 free bytes reports 1.
		return getSDCardStorageByte() / 1024 / 1024;
	}

	public static String getOnlyFilename(String file) {
		String result = "", split[];
		split = file.split("\\.");

		// With no dot, split returns the whole name as one element and the loop below adds
		// nothing, so "readme" stays "readme".
		if(split == null || split.length == 0) {
			return file;
		}
		
		result = split[0];
		// Rejoins every part except the last, so "a.b.c" becomes "a.b".
		for(int i = 1; i < split.length - 1; i++) {
			result += "." + split[i];
		}
		Log.e(TAG, "KDS3393 result = " + result);
		
		return result;
	}

	public static String getLastFileName(String url) {
		// With no slash, index is -1 and the whole string is kept; "a/b/c.pdf" gives "/c.pdf",
		// extension included.
		int index = url.lastIndexOf('/');
		String filenameWithoutExtension = url.substring(index + 1);
		return "/" + filenameWithoutExtension;
	}

	public static String getExtension(String fileStr) {
		// Text after the last dot; with no dot lastIndexOf gives -1, so the whole string comes
		// back.
		return fileStr.substring(fileStr.lastIndexOf(".") + 1, fileStr.length());
	}

	public static String getPathSlash(String path) {
		// The path must be non-empty, since charAt(0) throws on an empty string.
		if (path.charAt(0) != '/') {
			path = "/" + path;
		}
		return path;
	}

	public static void hideKeyboard(View view, Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static float divide(float a, float b) {
		float result = a / b;
		if (a < 0) {
			result += (result - a);
		}
		return result;
	}

	public static int parseInt(String value, int def) {
		int result = def;
		if (value != null && value.length() > 0) {
			try {
				// A value with a dot goes through Float and is truncated toward zero, so "3.9"
				// gives 3 and "-3.9" gives -3; unparsable text gives def.
				if (value.lastIndexOf('.') < 0) {
					result = Integer.parseInt(value);
				} else {
					result = (int) Float.parseFloat(value);
				}
			} catch (Exception e) {
				result = def;
				MSLog.e(TAG, e);
			}
		}
		return result;
	}

	/**
	 * Null, empty or unparsable input gives 0, as in parseFloat and parseDouble.
	 */
	public static long parseLong(String value) {
		long result = 0;
		if (value != null && value.length() > 0) {
			try {
				result = Long.parseLong(value);
			} catch (Exception e) {
				result = 0;
				MSLog.e(TAG, e);
			}
		}
		return result;
	}

	public static float parseFloat(String value) {
		float result = 0;
		if (value != null && value.length() > 0) {
			try {
				result = Float.parseFloat(value);
			} catch (Exception e) {
				result = 0;
				MSLog.e(TAG, e);
			}
		}
		return result;
	}

	public static double parseDouble(String value) {
		double result = 0;
		if (value != null && value.length() > 0) {
			try {
				result = Double.parseDouble(value);
			} catch (Exception e) {
				result = 0;
				MSLog.e(TAG, e);
			}
		}
		return result;
	}

	/**
	 * Inserts line breaks: after every '.', and before the character at which the running width
	 * has passed maxSize - 10. With maxSize 100 and 12-pixel glyphs, eight characters fit (width
	 * 96) and the ninth starts a new line; maxSize 0 only breaks at dots.
	 */
	public static String separationText(String text, TextPaint p, int maxSize) {
		float[] widths = new float[text.length()];
		p.getTextWidths(text, widths);
		int textWidth = 0;
		StringBuilder sepText = new StringBuilder();

		for (int index = 0; index < text.length(); index++) {
			if (text.charAt(index) == '.') {
				sepText.append(text.charAt(index) + "\n");
				textWidth = 0;
			} else if (maxSize == 0 || textWidth <= maxSize - 10) {
				sepText.append(text.charAt(index));
				// The int total truncates after each float glyph width is added.
				textWidth += widths[index];
			} else {
				sepText.append("\n" + text.charAt(index));
				// The wrapped character opens the new line, so its width seeds the count.
				textWidth = (int) widths[index];
			}
		}

		return sepText.toString();
	}

	/**
	 * Returns the widest newline-separated line in whole pixels; StringTokenizer skips empty
	 * lines, and empty text gives 0.
	 */
	public static int textWidth(String text, TextPaint p) {
		StringTokenizer tokens = new StringTokenizer(text, "\n");
		int textWidth = 0;
		int maxWidth = 0;
		int loop = 1;
		while (tokens.hasMoreElements()) {
			textWidth = 0;
			String element = tokens.nextToken();
			float[] widths = new float[element.length()];
			p.getTextWidths(element, widths);
			for (int index = 0; index < element.length(); index++) {
				textWidth += widths[index];
			}

			if (maxWidth < textWidth) {
				maxWidth = textWidth;
			}
			loop++;
		}
		return maxWidth;
	}

	public static Size getDisplaySize(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		Log.e(TAG, "KDS3393 widthPixels = " + metrics.widthPixels
				+ " heightPixels = " + metrics.heightPixels);
		return new Size(metrics.widthPixels, metrics.heightPixels);
	}

	public static void setDensityScale(Context context) {
		// Stored as an absolute value, so DPFromPixel always scales by a non-negative factor.
		DENSITY = Math.abs(context.getResources().getDisplayMetrics().density);
		MSLog.e(TAG, "Utils.DENSITY = " + DENSITY);
	}

	public static int PixelFromDP(int DP) {
		return DP * 1;
	}

	public static int DPFromPixel(int pixel) {
		// Multiplies by DENSITY and truncates: with density 1.5, 3 gives 4.
		return (int) (pixel * DENSITY);
	}

	/**
	 * @return -1:none, 0:mobile network, 1:wifi network
	 */
	public static int getConnectedNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetwork = cm
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileNetwork = cm
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		// Wi-Fi is checked first, so it wins when both networks are up; a connection still being
		// set up counts as connected.
		if (wifiNetwork != null && wifiNetwork.isConnectedOrConnecting()) {
			// TYPE_WIFI is 1 and TYPE_MOBILE is 0, matching the codes documented above.
			return ConnectivityManager.TYPE_WIFI;
		} else if (mobileNetwork != null
				&& mobileNetwork.isConnectedOrConnecting()) {
			return ConnectivityManager.TYPE_MOBILE;
		} else {
			return -1;
		}
	}

	public static int getAppVersionCode(Context context) {
		// -1 is returned when the package lookup fails.
		int version = -1;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pi.versionCode;
		} catch (Exception e) {
			MSLog.e(TAG, e);
		}
		return version;
	}

	public static String getAppVersion(Context context) {
		// An empty string is returned when the package lookup fails.
		String version = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pi.versionName;
		} catch (Exception e) {
			MSLog.e(TAG, e);
		}
		return version;

	}

	public static String getDeviceId(Context context) {
		TelephonyManager tManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tManager.getDeviceId();
	}

	public static String getMCC(Context context) {
		TelephonyManager tManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns the ISO country code of the registered network, not the numeric country code.
		return tManager.getNetworkCountryIso();
	}

	public static String getMNC(Context context) {
		TelephonyManager tManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns the registered operator's numeric code, which is the country code followed by
		// the network code.
		return tManager.getNetworkOperator();
	}
}
