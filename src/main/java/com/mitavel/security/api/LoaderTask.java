/*
 * Runs the profile sync for a screen. perform always calls onApiStart first, then fails at once
 * when signed out. Otherwise it restarts a support loader whose ProfileLoader calls the cloud
 * server off the UI thread. onLoadFinished turns the loader's Boolean into onApiSuccess or
 * onApiFail.
 */
package com.mitavel.security.api;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.mitavel.security.contacts.Logger;
import com.mitavel.security.helper.TaskParams;
import com.mitavel.security.storage.AccountSession;

import org.json.JSONObject;

/**
 * Syncs the signed-in account's profile from the cloud server through a support loader and
 * reports to the callback.
 */
public class LoaderTask {
	/**
	 * One fixed id, so each perform restarts the same loader and replaces the earlier callbacks.
	 */
	private static final int LOADER_ID = 1;
	private final LoaderManager loaderManager;
	private final Context context;
	private final ApiCallback callback;

	public LoaderTask(LoaderManager loaderManager, Context context, ApiCallback callback) {
		this.loaderManager = loaderManager;
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Signed out there is nothing to sync and the callback is told it failed.
	 */
	public void perform(TaskParams params) {
		callback.onApiStart();
		if (!new AccountSession().isLoggedIn()) {
			callback.onApiFail();
			return;
		}
		loaderManager.restartLoader(LOADER_ID, null, new LoaderManager.LoaderCallbacks<Boolean>() {
			@Override
			public Loader<Boolean> onCreateLoader(int id, Bundle args) {
				return new ProfileLoader(context);
			}

			@Override
			public void onLoadFinished(Loader<Boolean> loader, Boolean synced) {
				// Unboxed safely, because loadInBackground always returns true or false.
				if (synced) {
					callback.onApiSuccess();
				} else {
					callback.onApiFail();
				}
			}

			@Override
			public void onLoaderReset(Loader<Boolean> loader) {
			}
		});
	}

	/**
	 * Fetches and stores the profile off the UI thread. A refused token signs the account out.
	 */
	static class ProfileLoader extends AsyncTaskLoader<Boolean> {
		ProfileLoader(Context context) {
			super(context);
		}

		@Override
		protected void onStartLoading() {
			// There is no cached result, so each start loads again from the server.
			forceLoad();
		}

		@Override
		public Boolean loadInBackground() {
			// The token is read on the loader thread, so a sign-out between perform and here sends
			// whatever token the session holds then.
			AccountSession session = new AccountSession();
			try {
				JSONObject profile = CloudClient.call("profile",
						new JSONObject().put("token", session.getToken()));
				if (profile == null) {
					session.logout();
					return false;
				}
				session.setProfile(profile);
				return true;
			} catch (Exception e) {
				Logger.error("profile sync failed: " + e);
				return false;
			}
		}
	}
}
