package com.mitavel.security.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Rows of WhiteListActivity's entries with their check boxes. Placeholder until the white list
 * issue: shows no rows.
 */
class WhiteListAdapter extends BaseAdapter {
	final WhiteListActivity activity;
	Context context;

	WhiteListAdapter(Context context, WhiteListActivity activity) {
		this.context = context;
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
