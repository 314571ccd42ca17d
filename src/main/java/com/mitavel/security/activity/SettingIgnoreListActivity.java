/*
 * Lists every installed app except this one and lets the user mark apps to be ignored by the Task
 * scan. onCreate loads the stored ignored package names from ScanItemDao and builds one ScanItem
 * per app, with needRepair standing for "ignored". It sorts the list with ScanItemComparator and
 * attaches the inline adapter. Each tap writes the change to the dao first, then flips needRepair
 * and redraws. Memory and storage stay in step only through that order.
 */
package com.mitavel.security.activity;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitavel.security.R;
import com.mitavel.security.contacts.PackageUtils;
import com.mitavel.security.helper.PerformanceHelper;
import com.mitavel.security.helper.ScanItemComparator;
import com.mitavel.security.model.BaseScanItem;
import com.mitavel.security.model.ScanItem;
import com.mitavel.security.storage.ScanItemDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * The running-app ignore list: every installed app but this one with a check box; a checked app
 * is stored in ScanItemDao and left out of the Task scan. needRepair holds the check state.
 */
public class SettingIgnoreListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Filled once in onCreate. The adapter and the click handler index into it by position.
	 */
	private final ArrayList<ScanItem> apps = new ArrayList<ScanItem>();
	private ScanItemDao dao;

	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public Object getItem(int position) {
			return apps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Arrow, check box visibility and clickability are set only when a row is
				// inflated. All rows here look the same, so recycled rows keep these settings.
				convertView = getLayoutInflater().inflate(R.layout.protection_item2, parent, false);
				convertView.findViewById(R.id.item2_arrow).setVisibility(View.GONE);
				convertView.findViewById(R.id.item2_check).setVisibility(View.VISIBLE);
				// A check box that is not clickable lets the tap reach onItemClick, which owns the
				// toggle.
				convertView.findViewById(R.id.item2_check).setClickable(false);
			}
			ScanItem item = apps.get(position);
			((ImageView) convertView.findViewById(R.id.item2_icon))
					.setImageDrawable(item.getAppInfo().loadIcon(getPackageManager()));
			((TextView) convertView.findViewById(R.id.item2_title)).setText(item.getItemName());
			((CheckBox) convertView.findViewById(R.id.item2_check)).setChecked(item.needRepair());
			return convertView;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.ignore_list_layout);
		titleRightView.setVisibility(View.GONE);
		dao = new ScanItemDao(this);
		// A set of package names, so a duplicate row in the dao still marks its app only once.
		HashSet<String> ignored = new HashSet<String>();
		for (BaseScanItem item : dao.getByEnumType(PerformanceHelper.TASK_ENUM)) {
			ignored.add(item.getPackageName());
		}
		for (ApplicationInfo ai : getPackageManager().getInstalledApplications(0)) {
			// This app's own package is left off the list, so it can't be marked from here.
			if (ai.packageName.equals(getPackageName())) {
				continue;
			}
			ScanItem item = new ScanItem();
			item.setEnumType(PerformanceHelper.TASK_ENUM);
			item.setPackageName(ai.packageName);
			item.setItemName(PackageUtils.getAppLabel(ai));
			item.setAppInfo(ai);
			// needRepair is true exactly for apps that are already in the dao.
			item.setNeedRepair(ignored.contains(ai.packageName));
			apps.add(item);
		}
		Collections.sort(apps, new ScanItemComparator());
		ListView listView = (ListView) findViewById(R.id.ignore_list_view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected Object getTitleText() {
		return R.string.pref_title_ignore_list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ScanItem item = apps.get(position);
		// The state before the flip decides the action: a checked app is removed from the dao, an
		// unchecked one is added as a BaseScanItem copy.
		if (item.needRepair()) {
			dao.delete(item);
		} else {
			dao.insert(new BaseScanItem(item));
		}
		// Flipped only after the dao call. If that call throws, the check box still shows what is
		// stored.
		item.setNeedRepair(!item.needRepair());
		adapter.notifyDataSetChanged();
	}
}
