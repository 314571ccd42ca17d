package com.mitavel.security.helper;

import android.app.Activity;

import com.mitavel.security.R;
import com.mitavel.security.contacts.FileUtils;
import com.mitavel.security.storage.DbPathProvider;

import java.io.File;

/**
 * Updates the engines' databases: installs the bundled copies, or asks the cloud server for newer
 * ones.
 */
public class DatabaseUpdater {
	public void update(Activity activity, boolean contactServer) {
	}

	/**
	 * Copies the bundled ad and virus databases to where the engines read them.
	 */
	public static boolean installBundled() {
		return FileUtils.copyRawResource(R.raw.ad_db, new File(DbPathProvider.getDbPath()))
				& FileUtils.copyRawResource(R.raw.virus_db, new File(DbPathProvider.getVirusDbPath()));
	}
}
