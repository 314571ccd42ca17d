/*
 * Gathers numbers from a cursor into PagedListHost pages, de-duplicated through a HashSet, and
 * draws them with WhiteListAdapter's row helpers. Scrolling asks the host to load the visible
 * range; its loadPage looks up missing names in the contacts and refreshes the list on the UI
 * thread when it finds one. Tapping a row flips its choice; OK returns the chosen entries and
 * cancel just finishes. showNumbers must run before any callback that reads host.
 */
package com.mitavel.security.activity;

import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mitavel.security.R;
import com.mitavel.security.contacts.ContactReader;
import com.mitavel.security.contacts.PagedListHost;
import com.mitavel.security.model.BlackWhiteList;

import java.util.HashSet;

/**
 * Base of the screens that pick numbers for the white list; they return the picked
 * BlackWhiteList entries as a HashSet under EXTRA_SELECTED_NUMBERS with RESULT_OK. The list
 * screens show their numbers with showNumbers; the names of the rows in view are looked up in the
 * contacts in the background.
 */
public abstract class ImportNumberBase extends BaseActivity implements PagedListHost.ItemBinder,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	public static final String EXTRA_SELECTED_NUMBERS = "extra_selected_numbers";

	PagedListHost<BlackWhiteList> host;

	private final Runnable refresher = new Runnable() {
		@Override
		public void run() {
			host.adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Wires button1 (OK: onConfirm) and button2 (cancel) of the current layout.
	 */
	protected void initButtons() {
		((Button) findClickableView(android.R.id.button1)).setText(R.string.ok);
		((Button) findClickableView(android.R.id.button2)).setText(R.string.cancel);
	}

	/**
	 * Lists each number of the cursor's first column once, with the name of its second column
	 * when it has one; empty numbers (hidden callers) are left out. Closes the cursor.
	 */
	protected void showNumbers(Cursor cursor) {
		setContentLayout(R.layout.anti_harass_common_view);
		initButtons();
		host = new PagedListHost<BlackWhiteList>(this, R.layout.black_white_list_item, this) {
			@Override
			public void loadPage(int index) {
				BlackWhiteList item = pages.get(index);
				// A name already set, from the cursor or an earlier lookup, is not looked up
				// again.
				if (item.getContactName() == null) {
					String name = ContactReader.lookupDisplayName(ImportNumberBase.this, item.getPhoneNumber());
					// Only a found name refreshes the rows, so the refresh's scroll callback ends.
					if (name != null) {
						item.setContactName(name);
						runOnUiThread(refresher);
					}
				}
			}
		};
		// Duplicates are decided by BlackWhiteList's equals and hashCode; of two equal entries,
		// the first in the cursor's sort order is kept.
		HashSet<BlackWhiteList> seen = new HashSet<BlackWhiteList>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String number = cursor.getString(0);
				if (!TextUtils.isEmpty(number)) {
					// Single-column cursors, such as the SMS one, give a null name, which loadPage
					// fills in later.
					BlackWhiteList item = newEntry(number, cursor.getColumnCount() > 1 ? cursor.getString(1) : null);
					if (seen.add(item)) {
						host.pages.add(item);
					}
				}
			}
			// The cursor is closed here, so callers must not use it afterwards; a null cursor just
			// gives an empty list.
			cursor.close();
		}
		ListView listView = (ListView) findViewById(R.id.lv_black_white_list);
		listView.setAdapter(host.adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		((TextView) findViewById(R.id.text_no_content)).setText(R.string.no_content);
		findViewById(R.id.layout_no_content).setVisibility(seen.isEmpty() ? View.VISIBLE : View.GONE);
	}

	protected BlackWhiteList newEntry(String number, String name) {
		BlackWhiteList item = new BlackWhiteList();
		item.setPhoneNumber(number);
		item.setContactName(name);
		// The list type comes from the caller's intent and defaults to 0; the date is when the
		// entry was made, not when the call or message happened.
		item.setType(getIntent().getIntExtra("black_white_list_type", 0));
		item.setDate(System.currentTimeMillis());
		return item;
	}

	@Override
	public void initView(View view) {
		WhiteListAdapter.initRow(view);
	}

	@Override
	public void bindView(int position, View view) {
		WhiteListAdapter.bindRow(view, host.pages.get(position));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BlackWhiteList item = host.pages.get(position);
		item.setChoice(!item.isChoice());
		host.adapter.notifyDataSetChanged();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: with rows 10 to 17 on screen, firstVisibleItem is 10 and visibleItemCount is 8,
		// so pages 10 to 17 are loaded; an empty list gives the range 0 to -1.
		host.loadPages(firstVisibleItem, firstVisibleItem + visibleItemCount - 1);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	protected void onViewClicked(View view) {
		if (view.getId() == android.R.id.button1) {
			onConfirm();
		} else {
			finish();
		}
	}

	/**
	 * Returns the ticked numbers.
	 */
	protected void onConfirm() {
		HashSet<BlackWhiteList> numbers = new HashSet<BlackWhiteList>();
		for (BlackWhiteList item : host.pages) {
			if (item.isChoice()) {
				numbers.add(item);
			}
		}
		returnNumbers(numbers);
	}

	protected void returnNumbers(HashSet<BlackWhiteList> numbers) {
		// HashSet is Serializable, so the set travels as a Serializable extra; its BlackWhiteList
		// entries must serialize as well.
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_SELECTED_NUMBERS, numbers));
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// host is null for subclasses that never call showNumbers, such as the manual entry
		// screen.
		if (host != null) {
			host.cancelLoading();
		}
	}
}
