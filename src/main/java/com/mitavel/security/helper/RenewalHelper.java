package com.mitavel.security.helper;

import android.app.Activity;
import android.support.v4.app.LoaderManager;

/**
 * The premium zone's status list: account state, expiry and database version.
 */
public class RenewalHelper {
	private final Activity activity;

	public RenewalHelper(Activity activity) {
		this.activity = activity;
	}

	public void refresh() {
	}

	public void setListTitle(String title) {
	}

	/**
	 * Syncs the profile and updates the databases.
	 */
	public void requestUpdate(LoaderManager loaderManager) {
	}

	public void onUpdateFinished() {
		refresh();
	}
}
