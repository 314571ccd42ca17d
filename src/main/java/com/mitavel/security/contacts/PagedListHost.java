/*
 * Base for lists whose rows are loaded page by page. The host owns the page list, a PageAdapter
 * that draws rows through the binder, and a PageLoader that calls loadPage for each index of a
 * requested range. The adapter and the loader receive this host in field initialisers. Those run
 * before the constructor body, so inflater, itemLayout and binder are still unset at that moment.
 */
package com.mitavel.security.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A list whose rows are the entries of pages: adapter inflates each row from itemLayout and lets
 * binder fill it; loadPages runs loadPage for a range of rows on a background thread.
 */
public abstract class PagedListHost<T> {
	public interface ItemBinder {
		void initView(View view);
		void bindView(int position, View view);
	}

	/**
	 * Final but not fixed in size: subclasses fill and change it, and the adapter reads it.
	 */
	public final List<T> pages = new ArrayList<T>();
	public final LayoutInflater inflater;
	public final int itemLayout;
	public final ItemBinder binder;
	public final PageAdapter adapter = new PageAdapter(this);
	private final PageLoader loader = new PageLoader(this);

	public PagedListHost(Context context, int itemLayout, ItemBinder binder) {
		this.inflater = LayoutInflater.from(context);
		this.itemLayout = itemLayout;
		this.binder = binder;
	}

	public void loadPages(int startIndex, int endIndex) {
		// The range is passed to the loader as given.
		loader.startLoading(startIndex, endIndex);
	}

	public void cancelLoading() {
		loader.cancel();
	}

	/**
	 * Runs on the loader thread; the row's view is refreshed through the adapter on the UI thread.
	 */
	public abstract void loadPage(int index);
}
