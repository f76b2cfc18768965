/*
 * Static helpers that turn XML text values into strings, colours, booleans, numbers and asset
 * paths. Full paths are built as ViewerInfo.ROOT_FOLDER plus the name plus ViewerInfo.FILE_TAIL.
 */
package com.telsazo.utils.makeaction.tag;

import android.text.TextUtils;

import com.telsazo.spsviewer.ViewerInfo;
import com.telsazo.utils.Utils;

import java.util.ArrayList;

public class TagUtils {
	private static final String TAG = "TagUtils";
	
	public static String getStringTag(String tag, String text) {
		if (text == null || TextUtils.isEmpty(text))
			return "";
		else 
			return text;
	}
	
	/**
	 * Spaces are removed first, and then the last two hex digits move to the front. Both
	 * "#11223344" and "11223344" give "#44112233". Null or empty input gives "#00000000". Any
	 * other length, or a 9-character value without '#', gives "".
	 */
	public static String getColorTag(String tag, String text) {
		String result = "";
		
		if (text == null || TextUtils.isEmpty(text))
			result = "#00000000";
		else {
			text = text.replaceAll(" ", "");
			if (text.length() == 9) {
				if(text.charAt(0) == '#')
					result = '#' + text.substring(7, 9) + text.substring(1, 7);
			} else if(text.length() == 8)
				result = '#' + text.substring(6, 8) + text.substring(0, 6);
		}
		return result;
	}
	
	public static String getPathTag(String tag, String text) {
		String result = "";
	
		if (text == null || TextUtils.isEmpty(text)) {
			result = "";
		} else {
			result = Utils.getPathSlash(text);
		}	
		
		return result;
	}
	
	/**
	 * When number is 1, path is used as-is. Otherwise path is a format pattern filled with each
	 * index: "img%d" with start 3 and number 2 gives img3 and img4, each wrapped as a full path. A
	 * number of 0 or less gives an empty array.
	 */
	public static String[] getFullPathArrays(String path, int startIndex, int number) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		
		String[] arrays = null;
		
		if (number == 1) {
			arrays = new String[] {ViewerInfo.ROOT_FOLDER + path + ViewerInfo.FILE_TAIL};
		} else {
			ArrayList<String> list = new ArrayList<String>();
			for (int i = startIndex; i < startIndex + number; i++) {
				list.add(ViewerInfo.ROOT_FOLDER + String.format(path, i) + ViewerInfo.FILE_TAIL);
			}
			
			arrays = list.toArray(new String[0]);
		}
	
		return arrays;
	}

	/**
	 * Works the same way as getFullPathArrays, but without the root folder and file tail.
	 */
	public static String[] getPathArrays(String path, int startIndex, int number) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		
		String[] arrays = null;
		
		if (number == 1) {
			arrays = new String[] {path};
		} else {
			ArrayList<String> list = new ArrayList<String>();
			for (int i = startIndex; i < startIndex + number; i++) {
				list.add(String.format(path, i));
			}
			
			arrays = list.toArray(new String[0]);
		}
	
		return arrays;
	}

	/**
	 * Gives the index of the last image, e.g. begin 3 with 4 images gives 6.
	 */
	public static int getLastImageNum(int beginIndex, int numOfImage) {
		return beginIndex + numOfImage - 1;
	}
	
	/**
	 * Only "YES", in any letter case, gives true.
	 */
	public static Boolean getBooleanTag(String tag, String text) {
		if (text == null || TextUtils.isEmpty(text))
			return false;
		else {
			return text.equalsIgnoreCase("YES");
        }	
	}

	/**
	 * Scales the parsed value by 1000 and truncates it, so "1.5" gives 1500.
	 */
	public static long getTimeTag(String tag, String text) {
		return (long) (Utils.parseFloat(text)*1000);
	}
	
	public static int getIntTag(String tag, String text, int def) {
		return Utils.parseInt(text, def);
	}

	public static float getFloatTag(String tag, String text) {
		return Utils.parseFloat(text);
	}
	
	public static double getDoubleTag(String tag, String text) {
		return Utils.parseDouble(text);
	}
	
	public static String getFullPath(String tag) {
		return TextUtils.isEmpty(tag) ? null : ViewerInfo.ROOT_FOLDER + tag + ViewerInfo.FILE_TAIL;
	}
}
