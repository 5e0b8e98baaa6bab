/*
 * Reports whether the system currently has an active network that says it is connected. It does
 * not test whether a server can be reached.
 */
package com.ixsatra.sports.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接检查
 */
public class NetworkChecker {

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null means there is no active network, and that counts as not connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean hasInternet(Context context) {
		// Does the same as isNetworkConnected under a second name.
		return isNetworkConnected(context);
	}
}
