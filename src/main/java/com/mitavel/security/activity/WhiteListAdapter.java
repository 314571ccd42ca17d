/*
 * Binds WhiteListActivity.items into black_white_list_item rows. The row work lives in two static
 * methods, initRow and bindRow, so other screens can build the same rows without this adapter.
 * getView runs initRow once per inflated row and bindRow on every bind. The views travel between
 * the two in the row's ListItemHolder tag.
 */
package com.mitavel.security.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitavel.security.R;
import com.mitavel.security.customview.ListItemHolder;
import com.mitavel.security.model.BlackWhiteList;

/**
 * Rows of WhiteListActivity's entries with their check boxes; the import screens show their
 * numbers with the same rows.
 */
class WhiteListAdapter extends BaseAdapter {
	final WhiteListActivity activity;
	/**
	 * The inflater comes from this context. The items come from the activity.
	 */
	Context context;

	WhiteListAdapter(Context context, WhiteListActivity activity) {
		this.context = context;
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
			// Only newly inflated rows need initRow. A recycled row already has its holder tag.
			convertView = LayoutInflater.from(context).inflate(R.layout.black_white_list_item, parent, false);
			initRow(convertView);
		}
		bindRow(convertView, activity.items.get(position));
		return convertView;
	}

	/**
	 * Keeps the row's views in a ListItemHolder as its tag.
	 */
	static void initRow(View row) {
		ListItemHolder holder = new ListItemHolder();
		holder.icon = (ImageView) row.findViewById(R.id.contact_icon_img);
		holder.name = (TextView) row.findViewById(R.id.text_name);
		holder.desc = (TextView) row.findViewById(R.id.text_desc);
		holder.checkBox = (CheckBox) row.findViewById(R.id.list_item_check_box);
		row.setTag(holder);
	}

	/**
	 * Shows the name over the number (only the number when there is no name) and the check box
	 * as the entry's choice flag.
	 */
	static void bindRow(View row, BlackWhiteList item) {
		// The row must have passed through initRow, or the tag is not a ListItemHolder.
		ListItemHolder holder = (ListItemHolder) row.getTag();
		// A null or empty name counts as no name. For example, an entry with only a number shows
		// the stranger icon, the number as its title and no second line.
		boolean named = !TextUtils.isEmpty(item.getContactName());
		holder.icon.setImageResource(named ? R.drawable.set_icon_gray_default_contact_head
				: R.drawable.set_icon_gray_default_stranger_head);
		holder.name.setText(named ? item.getContactName() : item.getPhoneNumber());
		holder.desc.setText(item.getPhoneNumber());
		holder.desc.setVisibility(named ? View.VISIBLE : View.GONE);
		holder.checkBox.setChecked(item.isChoice());
	}
}
