/*
 * Feeds a list view with one row per entry of the activity's adApps list. Each row shows the app's
 * icon, its name and a count of the ads found in it. getView either reuses a recycled row through
 * the holder stored in its tag, or inflates a new row and caches its three child views in a fresh
 * holder. The data is read from the activity on every call, so the owner has to call
 * notifyDataSetChanged after changing adApps.
 */
package com.mitavel.security.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitavel.security.R;
import com.mitavel.security.model.ScanItem;

import java.util.LinkedList;

class AdAppListAdapter extends BaseAdapter {
	final AdActivity activity;
	Context context;
	LayoutInflater inflater;

	public AdAppListAdapter(AdActivity activity,Context ctx) {
		this.activity = activity;
		this.context = ctx;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return activity.adApps.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.adApps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids follow the rows' order rather than the items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdItemHolder holder = null;
		// A recycled row is a ViewGroup whose tag holds the holder set when it was inflated, so
		// the findViewById calls are skipped. A null convertView fails the instanceof test and
		// takes the inflate branch.
		if (convertView instanceof ViewGroup) {
			holder = (AdItemHolder) convertView.getTag();
		} else {
			holder = new AdItemHolder(this);
			convertView = inflater.inflate(R.layout.ad_item_layout, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.view_icon);
			holder.appName = (TextView) convertView.findViewById(R.id.view_app_name);
			holder.adCount = (TextView) convertView
					.findViewById(R.id.view_ad_count);
			convertView.setTag(holder);
		}
		ScanItem item = (ScanItem) getItem(position);
		holder.appName.setText(item.getItemName());
		holder.icon.setImageBitmap(item.getIcon());
		// the item's tag holds the ads found in this app
		LinkedList<String> adItems = (LinkedList<String>) item.getTag();
		// The count is the size of that list; for example, three ad entries format into the
		// ad_count string as 3.
		holder.adCount.setText(String.format(
				activity.getString(R.string.ad_count), adItems.size()));
		return convertView;
	}

}
