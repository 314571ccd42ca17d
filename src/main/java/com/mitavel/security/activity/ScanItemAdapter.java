package com.mitavel.security.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Rows of PerformanceActivity's items. Placeholder until the performance issue: shows no rows.
 */
class ScanItemAdapter extends BaseAdapter {
	final PerformanceActivity activity;

	ScanItemAdapter(PerformanceActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return 0;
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
		return convertView;
	}
}
