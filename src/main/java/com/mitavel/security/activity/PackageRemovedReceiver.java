/*
 * On a package-removed broadcast, finds the activity's item whose package name matches the removed
 * package and passes it to activity.removeItem. When nothing matches, removeItem is called with
 * null. Other actions are ignored.
 */
package com.mitavel.security.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mitavel.security.model.ScanItem;

class PackageRemovedReceiver extends BroadcastReceiver {

	final PerformanceActivity activity;

	PackageRemovedReceiver(PerformanceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			// strip the "package:" prefix of the data string
			String packageName = intent.getDataString().substring(8);
			ScanItem item = null;
			if (packageName == null || packageName.trim().length() == 0) {

				return;
			} else {
				int i = 0;
				int count = activity.items.size();
				// The loop ends with i equal to count only when no item matched, which the check
				// below relies on. The inner size tests re-check the live list in case it has
				// shrunk during the loop.
				for (; i < count; i++) {
					if (activity.items.size() > 0
							&& activity.items.size() > i) {
						item = activity.items.get(i);
						if (packageName.equals(item.getPackageName())) {
							break;
						}
					}
				}
				// no matching item was found
				if (i >= count) {
					item = null;
				}
			}
			activity.removeItem(item);
		}

	}

}
