/*
 * Formats a distance in meters as kilometers text: 1234 becomes "1.23km" in getMilesShort and
 * "1.2KM" in getMilesUnit.
 */
package com.solvevan.pinche.utils;

import java.text.DecimalFormat;

public class MilesUtils {
	public static String getMilesShort(int miles) {

		DecimalFormat df = new DecimalFormat("#0.00");// 格式化小数

		String d = df.format(miles * 1.0f / 1000.0f);// 返回的是String类型

		return d + "km";
	}

	public static String getMilesUnit(int miles) {
		DecimalFormat df = new DecimalFormat("#0.0");// 格式化小数
		String d = df.format(miles * 1.0f / 1000.0f);// 返回的是String类型

		return d + "KM";
	}
}
