/*
 * Takes the databases from one of two sources: raw resources copied to the DbPathProvider paths,
 * or a JSON answer from CloudClient whose texts are saved to those same paths. Both routes end in
 * finish. finish stamps AppPrefs only on success and posts the outcome through Actions, so
 * listeners hear about it on the main thread whichever thread did the work.
 */
package com.mitavel.security.helper;

import android.app.Activity;

import com.mitavel.security.R;
import com.mitavel.security.api.CloudClient;
import com.mitavel.security.contacts.FileUtils;
import com.mitavel.security.contacts.Logger;
import com.mitavel.security.event.Actions;
import com.mitavel.security.jni.AvCore;
import com.mitavel.security.storage.AccountSession;
import com.mitavel.security.storage.AppPrefs;
import com.mitavel.security.storage.DbPathProvider;

import org.json.JSONObject;

import java.io.File;

/**
 * Updates the engines' databases: installs the bundled copies, or asks the cloud server for newer
 * ones. Either way ends with ACTION_UPDATE_SUCCESS or ACTION_UPDATE_FAILED; a success records the
 * check time.
 */
public class DatabaseUpdater {
	/**
	 * The bundled copies are installed on the calling thread; the server is asked on a thread of
	 * its own, and only for a signed-in account.
	 */
	public void update(Activity activity, boolean contactServer) {
		if (!contactServer) {
			// A failed copy posts ACTION_UPDATE_FAILED and leaves the last-check time unchanged.
			finish(installBundled());
			return;
		}
		new Thread() {
			public void run() {
				updateFromServer();
			}
		}.start();
	}

	/**
	 * Asks the server on the calling thread, for a caller that already runs off the main thread.
	 */
	public void updateFromServer() {
		finish(installFromServer());
	}

	/**
	 * Copies the bundled ad and virus databases to where the engines read them.
	 */
	public static boolean installBundled() {
		return FileUtils.copyRawResource(R.raw.ad_db, new File(DbPathProvider.getAdDbPath()))
				& FileUtils.copyRawResource(R.raw.virus_db, new File(DbPathProvider.getVirusDbPath()));
	}

	/**
	 * The version of the installed virus database (its first line), "" when none is installed.
	 */
	public static String getInstalledVersion() {
		// The native libraries must be loaded before the AvCore call.
		AvCore.loadLibraries();
		return AvCore.getVDbVersion(DbPathProvider.getVirusDbPath());
	}

	/**
	 * The server answers its database version and files by name ("ad.db", "virus.db"); they are
	 * written only when that version is newer than the installed one.
	 */
	private boolean installFromServer() {
		AccountSession session = new AccountSession();
		if (!session.isLoggedIn()) {
			// A signed-out user gets a failure event without any network call.
			return false;
		}
		try {
			JSONObject answer = CloudClient.call("database",
					new JSONObject().put("token", session.getToken()));
			if (answer == null) {
				return false;
			}
			// Versions are compared as strings. A server version that is equal to or sorts before
			// the installed one counts as success, with nothing written.
			if (answer.getString("version").compareTo(getInstalledVersion()) <= 0) {
				return true;
			}
			JSONObject files = answer.getJSONObject("files");
			boolean written = true;
			// The file names of these paths are the keys looked up in files. A name missing from
			// the answer is skipped and does not count as a failure.
			for (String path : new String[] { DbPathProvider.getAdDbPath(), DbPathProvider.getVirusDbPath() }) {
				File file = new File(path);
				if (files.has(file.getName())) {
					// &= keeps the result false once any write fails, but the remaining file is
					// still tried.
					written &= Logger.saveTextToFile(files.getString(file.getName()), file);
				}
			}
			return written;
		} catch (Exception e) {
			Logger.error("database update failed: " + e);
			return false;
		}
	}

	private void finish(boolean success) {
		if (success) {
			// Only a success moves the last-check time forward.
			new AppPrefs().setDbLastCheckTime(System.currentTimeMillis());
		}
		Actions.getInstance().post(success ? Actions.ACTION_UPDATE_SUCCESS : Actions.ACTION_UPDATE_FAILED);
	}
}
