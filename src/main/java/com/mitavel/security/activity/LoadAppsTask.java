/*
 * Runs in three steps. onPreExecute shows the activity's loading dialog, and doInBackground builds
 * a ScanItem for each package that is still installed. onPostExecute then appends the items to the
 * activity's list, refreshes its adapter and dismisses the dialog.
 */
package com.mitavel.security.activity;

import android.content.pm.ApplicationInfo;

import com.mitavel.security.contacts.BackgroundTask;
import com.mitavel.security.contacts.PackageUtils;
import com.mitavel.security.model.ScanItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the apps named in PrivacyAdvisorAppActivity.packageNames into its scanItems, each tagged
 * with an unticked AppViewTag, while the activity's loading dialog shows.
 */
class LoadAppsTask extends BackgroundTask<Void, Void, List<ScanItem>> {
	final PrivacyAdvisorAppActivity activity;

	LoadAppsTask(PrivacyAdvisorAppActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		activity.loadingDialog.show();
	}

	@Override
	protected List<ScanItem> doInBackground(Void... params) {
		List<ScanItem> items = new ArrayList<ScanItem>();
		// packageNames is read from the task's thread, so it must not change while the task runs.
		for (String packageName : activity.packageNames) {
			ApplicationInfo ai = PackageUtils.getAppInfo(packageName);
			// an app removed since the report was made is left out
			if (ai == null) {
				continue;
			}
			ScanItem item = new ScanItem();
			item.setPackageName(packageName);
			item.setItemName(PackageUtils.getAppLabel(ai));
			// Uses AdActivity's icon drawing, so these icons also have the launcher icon size.
			item.setIcon(AdActivity.loadIcon(ai));
			item.setTag(new AppViewTag());
			items.add(item);
		}
		return items;
	}

	@Override
	protected void onPostExecute(List<ScanItem> items) {
		// Items are appended only here, after all of them are built, so the adapter never sees a
		// half-filled list.
		activity.scanItems.addAll(items);
		activity.adapter.notifyDataSetChanged();
		activity.loadingDialog.dismiss();
	}
}
