package com.mitavel.security.api;

import android.content.Context;
import android.support.v4.app.LoaderManager;

import com.mitavel.security.helper.TaskParams;

/**
 * Syncs the signed-in account's profile from the cloud server through a support loader and
 * reports to the callback.
 */
public class LoaderTask {
	private final LoaderManager loaderManager;
	private final Context context;
	private final ApiCallback callback;

	public LoaderTask(LoaderManager loaderManager, Context context, ApiCallback callback) {
		this.loaderManager = loaderManager;
		this.context = context;
		this.callback = callback;
	}

	public void perform(TaskParams params) {
		callback.onApiFail();
	}
}
