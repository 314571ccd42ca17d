package com.mitavel.security.activity;

import com.mitavel.security.contacts.BackgroundTask;
import com.mitavel.security.model.ScanItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the apps named in PrivacyAdvisorAppActivity.packageNames into its scanItems. Placeholder
 * until the privacy issue: loads none.
 */
class LoadAppsTask extends BackgroundTask<Void, Void, List<ScanItem>> {
	final PrivacyAdvisorAppActivity activity;

	LoadAppsTask(PrivacyAdvisorAppActivity activity) {
		this.activity = activity;
	}

	@Override
	protected List<ScanItem> doInBackground(Void... params) {
		return new ArrayList<ScanItem>();
	}

	@Override
	protected void onPostExecute(List<ScanItem> items) {
		activity.scanItems.addAll(items);
		activity.adapter.notifyDataSetChanged();
	}
}
