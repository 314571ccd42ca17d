/*
 * Gives static helpers the application Context taken from the app's singleton instance.
 */
package com.mitavel.security.contacts;

import android.content.Context;

import com.mitavel.security.AircoverSecurityApplication;

public class AppContextHolder {
	public static Context getContext() {
		return AircoverSecurityApplication.getInstance().getApplicationContext();
	}
}
