/*
 * Shows a loading dialog while a BackgroundTask scans every installed app off the main thread. It
 * then adds the matched apps to adApps, refreshes the list adapter and shows their count. Each
 * matched app becomes a ScanItem with its icon and, as its tag, the de-duplicated ad names parsed
 * from the engine's raw result. Cancelling the dialog finishes the activity, and the scan loop
 * checks for that to stop early.
 */
package com.mitavel.security.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mitavel.security.R;
import com.mitavel.security.contacts.AppContextHolder;
import com.mitavel.security.contacts.BackgroundTask;
import com.mitavel.security.contacts.PackageUtils;
import com.mitavel.security.customview.ButtonClickListener;
import com.mitavel.security.customview.LoadingDialog;
import com.mitavel.security.jni.AdEngine;
import com.mitavel.security.model.AdInfo;
import com.mitavel.security.model.ScanItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The ad detector: scans the code of the installed apps with the ad engine and lists the apps that
 * contain ad libraries, each tagged with the list of their ad names.
 */
public class AdActivity extends BaseActivity {
	/**
	 * Filled only once, in onPostExecute, after the whole scan has ended.
	 */
	ArrayList<ScanItem> adApps = new ArrayList<ScanItem>();
	private AdAppListAdapter adapter;
	private TextView summaryView;
	LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.privacy_scan_list_layout);
		summaryView = (TextView) findViewById(R.id.privacy_scan_summary);
		adapter = new AdAppListAdapter(this, this);
		((ListView) findViewById(R.id.view_listView)).setAdapter(adapter);
		loadingDialog = new LoadingDialog(this, getString(R.string.ad_scanning));
		loadingDialog.setNegativeButton(getString(R.string.cancel), new ButtonClickListener() {
			@Override
			public void onClick(Button btn) {
				loadingDialog.dismiss();
				finish();
			}
		});
		loadingDialog.show();
		new BackgroundTask<Void, Void, List<ScanItem>>() {
			@Override
			protected List<ScanItem> doInBackground(Void... params) {
				return scanApps();
			}

			@Override
			protected void onPostExecute(List<ScanItem> items) {
				// items is empty when the engine fails to initialize, which shows as zero apps
				// found.
				adApps.addAll(items);
				adapter.notifyDataSetChanged();
				summaryView.setText(getString(R.string.ad_apps_found, items.size()));
				loadingDialog.dismiss();
			}
		}.execute();
	}

	@Override
	protected Object getTitleText() {
		return R.string.privacy_ad;
	}

	/**
	 * Runs on the task's thread. An app is kept when its code matches the ad database.
	 */
	private List<ScanItem> scanApps() {
		List<ScanItem> found = new ArrayList<ScanItem>();
		AdEngine engine = new AdEngine();
		// An engine that fails to initialize yields an empty result rather than an error.
		if (!engine.initialize()) {
			return found;
		}
		for (ApplicationInfo ai : getPackageManager().getInstalledApplications(0)) {
			// cancelled: the screen is closing
			if (isFinishing()) {
				break;
			}
			ScanItem item = new ScanItem();
			item.setAppInfo(ai);
			item.setPackageName(ai.packageName);
			item.setItemName(PackageUtils.getAppLabel(ai));
			// the engine keeps adding to adInfo until it is cleared
			engine.adInfo.clear();
			// scanApk decides the match; only matched apps get their icon drawn, so unmatched apps
			// cost no bitmap.
			if (engine.scanApk(item)) {
				item.setTag(parseAdNames(engine.adInfo));
				item.setIcon(loadIcon(ai));
				found.add(item);
			}
		}
		// Reached after the loop, also when it stopped early because the screen was finishing.
		engine.close();
		return found;
	}

	/**
	 * "AdMob;banner#MoPub;banner,interstitial#AdMob;banner" gives [AdMob, MoPub]: an ad found in
	 * several batches of class names counts once.
	 */
	private static LinkedList<String> parseAdNames(AdInfo adInfo) {
		LinkedList<String> names = new LinkedList<String>();
		adInfo.parse(adInfo.mRawAdInfo);
		for (String record : adInfo.mAdInfoList) {
			// The field before the first AD_INFO_SPLIT of each record is taken as the ad name.
			String name = record.split(AdInfo.AD_INFO_SPLIT)[0];
			// Keeps the names in first-seen order and drops repeats.
			if (!names.contains(name)) {
				names.add(name);
			}
		}
		return names;
	}

	/**
	 * The app's icon drawn into a bitmap, as ScanItem keeps it.
	 */
	static Bitmap loadIcon(ApplicationInfo ai) {
		PackageManager pm = AppContextHolder.getContext().getPackageManager();
		Drawable icon = pm.getApplicationIcon(ai);
		// The launcher icon size, so every bitmap is the same square whatever the drawable's own
		// size.
		int size = AppContextHolder.getContext().getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		// The bounds make the drawable fill the whole bitmap when drawn.
		icon.setBounds(0, 0, size, size);
		icon.draw(new Canvas(bitmap));
		return bitmap;
	}
}
