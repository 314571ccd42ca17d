package com.mitavel.security.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Rows of PrivacyAdvisorAppActivity's apps with their check boxes. Placeholder until the privacy
 * issue: shows no rows.
 */
class AppListAdapter extends BaseAdapter {
	final PrivacyAdvisorAppActivity activity;
	Context context;

	AppListAdapter(Context context, PrivacyAdvisorAppActivity activity) {
		this.context = context;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return activity.scanItems.get(position);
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
