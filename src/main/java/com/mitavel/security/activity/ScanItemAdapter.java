/*
 * Binds PerformanceActivity.items into protection_item2 rows without a view holder, looking views
 * up on each bind. Each row's tag is the item's package name. The row's visibility is reset on
 * every bind. The check box is display only: it mirrors needRepair, is hidden for cache items, and
 * is disabled and left unchecked for this app's own package.
 */
package com.mitavel.security.activity;

import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitavel.security.R;
import com.mitavel.security.model.ScanItem;

/**
 * Rows of PerformanceActivity's items: icon, name, size (or the item's description) and a check
 * box showing needRepair; cache rows show an arrow instead, since a tap opens the app's settings.
 */
class ScanItemAdapter extends BaseAdapter {
	final PerformanceActivity activity;

	ScanItemAdapter(PerformanceActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.items.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.protection_item2, parent, false);
		}
		ScanItem item = activity.items.get(position);
		// PerformanceActivity finds the row of a cleaned item by this tag; a row animated out is
		// left invisible, so a reused one is shown again.
		convertView.setTag(item.getPackageName());
		convertView.setVisibility(View.VISIBLE);
		ImageView icon = (ImageView) convertView.findViewById(R.id.item2_icon);
		if (item.getAppInfo() != null) {
			// Items without an ApplicationInfo get a fixed scan icon instead of an app icon.
			icon.setImageDrawable(item.getAppInfo().loadIcon(activity.getPackageManager()));
		} else {
			icon.setImageResource(R.drawable.widget_icon_scan);
		}
		((TextView) convertView.findViewById(R.id.item2_title)).setText(item.getItemName());
		TextView summary = (TextView) convertView.findViewById(R.id.item2_summary);
		summary.setVisibility(View.VISIBLE);
		// An item with no description, or an empty one, shows its size instead. For example,
		// 43,008,000 bytes is shown as about 43 MB.
		if (item.getDescription() == null || item.getDescription().length() == 0) {
			summary.setText(Formatter.formatFileSize(activity, item.getSize()));
		} else {
			summary.setText(item.getDescription());
		}
		// For a "cache_enum" item the check box is hidden and the arrow shown. Every other type
		// gets the check box and no arrow.
		boolean cache = "cache_enum".equals(item.getEnumType());
		boolean own = activity.isOwnPackage(item.getPackageName());
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.item2_check);
		checkBox.setVisibility(cache ? View.GONE : View.VISIBLE);
		// The check box takes no taps itself, so a tap reaches the list's item click.
		checkBox.setClickable(false);
		checkBox.setEnabled(!own);
		// This app's own row is never shown checked, even when its item has needRepair set.
		checkBox.setChecked(item.needRepair() && !own);
		convertView.findViewById(R.id.item2_arrow).setVisibility(cache ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
