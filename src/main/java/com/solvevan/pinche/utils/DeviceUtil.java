package com.solvevan.pinche.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备信息: the ids fall back to def when they cannot be read.
 */
public class DeviceUtil {

	public static String getImei(Context context, String def) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return StringUtils.isNotBlank(imei) ? imei : def;
		} catch (Exception e) {
			return def;
		}
	}

	public static String getAndroidId(Context context, String def) {
		try {
			String id = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			return StringUtils.isNotBlank(id) ? id : def;
		} catch (Exception e) {
			return def;
		}
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
