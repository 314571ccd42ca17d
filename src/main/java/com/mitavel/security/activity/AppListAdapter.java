/*
 * Adapts PrivacyAdvisorAppActivity.scanItems to rows. It reads the activity's list on every call,
 * so the rows follow whatever LoadAppsTask adds once notifyDataSetChanged runs.
 */
package com.mitavel.security.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitavel.security.R;
import com.mitavel.security.model.ScanItem;

/**
 * Rows of PrivacyAdvisorAppActivity's apps: icon, name and a check box showing the AppViewTag.
 */
class AppListAdapter extends BaseAdapter {
	final PrivacyAdvisorAppActivity activity;
	Context context;
	LayoutInflater inflater;

	AppListAdapter(Context context, PrivacyAdvisorAppActivity activity) {
		this.context = context;
		this.activity = activity;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return activity.scanItems.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.scanItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, since items carry no id of their own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are; every view is set again below, so nothing from the
		// row's previous item shows.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.privacy_app_item_layout, null);
		}
		ScanItem item = (ScanItem) getItem(position);
		((ImageView) convertView.findViewById(R.id.view_icon)).setImageBitmap(item.getIcon());
		((TextView) convertView.findViewById(R.id.view_app_name)).setText(item.getItemName());
		((CheckBox) convertView.findViewById(R.id.list_item_check_box))
				.setChecked(((AppViewTag) item.getTag()).checked);
		return convertView;
	}
}
