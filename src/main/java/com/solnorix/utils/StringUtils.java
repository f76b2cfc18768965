/*
 * Lazily created singleton with null-tolerant string checks. isNullOrEmpty counts whitespace-only
 * text as empty, so "  " gives true.
 */
package com.solnorix.utils;

/**
 * 字符串工具类
 */
public class StringUtils {
	private static StringUtils sInstance;

	public static StringUtils getInstance() {
		if (sInstance == null) {
			sInstance = new StringUtils();
		}
		return sInstance;
	}

	/**
	 * null或只含空白字符时为true
	 */
	public boolean isNullOrEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * null时返回空字符串
	 */
	public String getRealOrEmpty(String str) {
		return str == null ? "" : str;
	}
}
