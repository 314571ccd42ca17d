/*
 * Lists the apps whose package names arrive in the "extra_privacy" extra, with a title and
 * description from "extra_title" and "extra_desc", and lets the user tick rows and uninstall them.
 * A LoadAppsTask started at the end of setUpViews fills the list behind a loading dialog whose
 * Cancel closes the screen. Each ScanItem's tag is an AppViewTag whose checked flag is the
 * selection, and the uninstall button is enabled only while some row is ticked. When a
 * package-removed action arrives, the matching row is dropped, and the screen finishes once the
 * list is empty.
 */
package com.mitavel.security.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mitavel.security.R;
import com.mitavel.security.event.Actions;
import com.mitavel.security.event.BroadcastListener;
import com.mitavel.security.contacts.PackageUtils;
import com.mitavel.security.customview.ButtonClickListener;
import com.mitavel.security.customview.LoadingDialog;
import com.mitavel.security.model.ScanItem;

import java.util.ArrayList;
import java.util.Iterator;

public class PrivacyAdvisorAppActivity extends
	BaseActivity implements AdapterView.OnItemClickListener, BroadcastListener {

	private ListView listView;
	String[] packageNames;
	ArrayList<ScanItem> scanItems;
	AppListAdapter adapter;
	Button uninstallButton;
	private String description;
	LoadingDialog loadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.privacy_advisor_item_list_layout);
		
		setUpViews();
	}
	
	private void setUpViews() {
		Actions.getInstance().register(Actions.ACTION_PACKAGE_REMOVED, this);
		final Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		
		// Extras must be present; these keys are the ones PrivacyReportActivity.openAppList fills.
		packageNames = extras.getStringArray("extra_privacy");
		description = extras.getString("extra_desc");
		loadingDialog = new LoadingDialog(this, getString(R.string.loading));
		loadingDialog.setNegativeButton(getString(R.string.cancel),
				new ButtonClickListener() {
			@Override
			public void onClick(Button btn) {

				loadingDialog.dismiss();
				finish();
			}
		});
		String title = extras.getString("extra_title");
		titleTextView.setText(title);
		scanItems = new ArrayList<ScanItem>();
    	listView = (ListView) findViewById(R.id.view_listView);
    	adapter = new AppListAdapter(this, this);
    	listView.setAdapter(adapter);
    	listView.setOnItemClickListener(this);
    	
    	TextView descView = (TextView) findViewById(R.id.privacy_report_list_content_title);
    	descView.setText(description);
    	
    	uninstallButton = (Button) findViewById(R.id.view_uninstall);
    	uninstallButton.setEnabled(false);
    	uninstallButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Requests an uninstall for each ticked row; rows are not removed here but only
				// when the package-removed action arrives in onAction. With nothing ticked the
				// button is disabled.
				int count = 0;
                for (ScanItem item : scanItems) {
                    AppViewTag holder = (AppViewTag) item.getTag();
                    if (holder.checked) {
                        PackageUtils.uninstallPackage(item.getPackageName());
                        ++count;
                    }
                }
                if(count <= 0) {
                	uninstallButton.setEnabled(false);
                }
			}
		});
    	
    	
		new LoadAppsTask(this).execute(null, null);
    	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Actions.getInstance().unregister(Actions.ACTION_PACKAGE_REMOVED, this);
		
		if(scanItems != null) {
			scanItems.clear();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// The clicked position indexes scanItems directly, so the adapter must show rows in the
		// same order as scanItems.
		ScanItem si = scanItems.get(position);
		AppViewTag holder = (AppViewTag) si.getTag();
		

		// The flag is the selection state; the checkbox only mirrors it, and the button is
		// recomputed from all flags.
		holder.checked = !holder.checked;

		((CheckBox) v.findViewById(R.id.list_item_check_box)).setChecked(holder.checked);
		updateUninstallButton();
		
	}

	/**
	 * Enables the button at the first ticked row found, otherwise disables it.
	 */
	final void updateUninstallButton() {
		boolean anyChecked = false;
        for (ScanItem si : scanItems) {
            AppViewTag holder = (AppViewTag) si.getTag();
            if (holder.checked) {
            	uninstallButton.setEnabled(true);
            	anyChecked = true;
            	break;
            }
        }
        if( ! anyChecked ) {
        	uninstallButton.setEnabled(false);
        }
	}

	
	@Override
	public void onAction(Intent i) {
		// The removed package's name comes in the "param1" extra.
		String packageName = i.getExtras().getString("param1");
		synchronized(PrivacyAdvisorAppActivity.class) {
			Iterator<ScanItem> it = scanItems.iterator();
			if(it != null) {
				while(it.hasNext()) {
					ScanItem item = it.next();
					if(!item.getPackageName().equals(packageName)) {
						continue;
					}
					// Only the first matching row is removed; the loop then stops.
					it.remove();
					adapter.notifyDataSetChanged();
					if(adapter.isEmpty()) {
						finish();
					}
					break;
				}
			
				// An empty list disables the button; otherwise the button follows the remaining
				// ticks, since the removed row may have been the only ticked one.
				if(scanItems.size() == 0) {
					uninstallButton.setEnabled(false);
				} else { 
					updateUninstallButton();
				}
			}
		}
	}
}
