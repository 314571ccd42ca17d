/*
 * Reports whether the device has a connected active network at the moment of the call.
 */
package com.mitavel.security.contacts;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the device.
 */
public class NetworkUtils {
	public static boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) AppContextHolder.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network counts as unavailable.
		return info != null && info.isConnected();
	}
}
