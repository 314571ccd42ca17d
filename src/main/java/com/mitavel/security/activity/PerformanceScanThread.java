/*
 * Runs a scan off the main thread and reports its progress through the activity's loadHandler. It
 * sends a scan-started message first and a scan-done message last, whose obj is the sorted result
 * list. In between it sets the helper's type and scans. For the "Task" type it also fills in item
 * sizes. It then sorts the results with ScanItemComparator and appends the names of important
 * cache items to the activity's cacheWarnNames.
 */
package com.mitavel.security.activity;

import android.os.Message;

import com.mitavel.security.helper.ScanItemComparator;
import com.mitavel.security.model.ScanItem;

import java.util.Collections;
import java.util.List;

class PerformanceScanThread extends Thread {

	final PerformanceActivity activity;

	PerformanceScanThread(PerformanceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		Message msg = activity.loadHandler.obtainMessage();
		msg.what = activity.msgScanStarted;
		activity.loadHandler.sendMessage(msg);

		activity.performanceHelper
				.setType(activity.type);
		activity.performanceHelper.scan();
		List<ScanItem> items = activity.performanceHelper.getItems();
		if ("Task".equals(activity.type)) {
			activity.fillItemSizes(items);
		}
		// Collections.sort reorders the list returned by getItems in place, so the handler
		// receives the items already in their final order.
		Collections.sort(items, new ScanItemComparator());
		// collect a comma separated list of important apps that hold cache
		for (ScanItem item : items) {
			if ("cache_enum".equals(item.getEnumType())) {
				if (item.isImportantApps) {
					// The comma goes between names, so none trails the last one.
					if (activity.cacheWarnNames.length() > 0) {
						activity.cacheWarnNames += ",";
					}
					// For example, important cache items A and B, starting from an empty string,
					// give "A,B".
					activity.cacheWarnNames += item.getItemName();
				}
			}
		}
		Message msg1 = activity.loadHandler.obtainMessage();
		msg1.what = activity.msgScanDone;

		msg1.obj = items;
		activity.loadHandler.sendMessage(msg1);
	}
}
