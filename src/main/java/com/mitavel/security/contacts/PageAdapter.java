/*
 * List adapter over a PagedListHost's pages: the count and items come from host.pages, and row
 * views are inflated from host.itemLayout.
 */
package com.mitavel.security.contacts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class PageAdapter extends BaseAdapter {
	final PagedListHost host;
	protected PageAdapter(PagedListHost host) {
		super();
		this.host = host;
	}
	
	@Override
	public int getCount() {
		return host.pages.size();
	}

	@Override
	public Object getItem(int position) {
		return host.pages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view skips inflation and initView. bindView runs for every position, so
		// reused views show the new row's data.
		if (convertView != null) {
			
		} else {
			convertView = host.inflater.inflate(host.itemLayout, null);
			host.binder.initView(convertView);
		}
		host.binder.bindView(position, convertView);
		return convertView;
	}

}
