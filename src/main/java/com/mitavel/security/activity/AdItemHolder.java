/*
 * Holds the icon, app name and ad count views of one ad row, together with the adapter that owns
 * it.
 */
package com.mitavel.security.activity;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one ad_item_layout row, kept as the row's tag.
 */
class AdItemHolder {
	final AdAppListAdapter adapter;
	ImageView icon;
	TextView appName;
	TextView adCount;

	AdItemHolder(AdAppListAdapter adapter) {
		this.adapter = adapter;
	}
}
