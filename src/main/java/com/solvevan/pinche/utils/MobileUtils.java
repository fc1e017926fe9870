/*
 * Accepts only strings of exactly eleven digits that begin with 1.
 */
package com.solvevan.pinche.utils;

public class MobileUtils {

	public static boolean isPhone(String phone) {
		if (StringUtils.isNotBlank(phone) && phone.matches("1\\d{10}")) {
			return true;
		} else {
			return false;
		}
	}

}
