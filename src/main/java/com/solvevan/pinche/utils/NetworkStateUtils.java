/*
 * Reports whether the device has a mobile data or Wi-Fi link by reading the ConnectivityManager
 * state for each network type.
 */
package com.solvevan.pinche.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

public class NetworkStateUtils {

	/**
	 * 网络连接状态
	 */
	public static enum NetState {
		DISCONNECTION, WIFI_CONNECTED, MOBILE_CONNECTED
	}

	public static NetState getNetworkState(Context ctx) {
		if (ctx == null) {
			return NetState.DISCONNECTION;
		}
		ConnectivityManager conMan = (ConnectivityManager) ctx.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);

		// mobile 3G Data Network
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A type the device lacks gives no NetworkInfo, leaving its state null so it counts as
		// disconnected.
		State mobile = mobileInfo == null ? null : mobileInfo.getState();

		// wifi
		NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		State wifi = wifiInfo == null ? null : wifiInfo.getState();

		// Mobile is checked first, so with both links up the result is MOBILE_CONNECTED;
		// CONNECTING counts as connected.
		if (mobile == State.CONNECTED || mobile == State.CONNECTING) {
			return NetState.MOBILE_CONNECTED;
		}

		if (wifi == State.CONNECTED || wifi == State.CONNECTING) {
			return NetState.WIFI_CONNECTED;
		}
		return NetState.DISCONNECTION;
	}

}
