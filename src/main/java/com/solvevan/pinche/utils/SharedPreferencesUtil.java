/*
 * Wraps one private preferences file named by PREFS_NAME. getString and putString reach it through
 * the application instance, while clearSharedPreferences uses the context it is given. Writes use
 * commit, so each put blocks its caller until it is saved.
 */
package com.solvevan.pinche.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvevan.pinche.PincheApplication;

/**
 * 应用配置: one preferences file, reached through the application instance.
 */
public class SharedPreferencesUtil {

	private static final String PREFS_NAME = "pinche";

	private static SharedPreferences getPrefs(Context ctx) {
		return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String def) {
		return getPrefs(PincheApplication.getInstance()).getString(key, def);
	}

	public static void putString(String key, String value) {
		getPrefs(PincheApplication.getInstance()).edit().putString(key, value).commit();
	}

	/**
	 * 清空所有配置
	 */
	public static void clearSharedPreferences(Context ctx) {
		getPrefs(ctx).edit().clear().commit();
	}
}
