/*
 * Holds the process-wide application instance and its single LocaleManager, both set in onCreate,
 * so other code can reach them through the static getInstance once the app has started.
 */
package com.mitavel.security;

import android.app.Application;

import com.mitavel.security.contacts.LocaleManager;

/**
 * The application: its instance is what AppContextHolder hands out, and it keeps the one
 * LocaleManager of the app.
 */
public class AircoverSecurityApplication extends Application {
	/**
	 * Null until onCreate runs, then set once for the process.
	 */
	private static AircoverSecurityApplication instance;
	private LocaleManager localeManager;

	public static AircoverSecurityApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		localeManager = new LocaleManager(R.array.language_names, R.array.language_values);
	}

	public LocaleManager getLocaleManager() {
		return localeManager;
	}
}
