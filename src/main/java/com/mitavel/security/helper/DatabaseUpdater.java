package com.mitavel.security.helper;

import android.app.Activity;

/**
 * Updates the engines' databases: installs the bundled copies, or asks the cloud server for newer
 * ones.
 */
public class DatabaseUpdater {
	public void update(Activity activity, boolean contactServer) {
	}
}
