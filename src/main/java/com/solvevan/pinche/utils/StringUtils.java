package com.solvevan.pinche.utils;

/**
 * 字符串判断: blank means null, empty or whitespace only; empty means null or length 0.
 */
public class StringUtils {

	public static boolean isBlank(String s) {
		if (s == null) {
			return true;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!Character.isWhitespace(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	public static boolean isNotEmpty(String s) {
		return s != null && s.length() > 0;
	}
}
