/*
 * Runs a privacy scan on a background thread behind a loading dialog, then shows one row per
 * privacy category with how many apps fall into it. The thread prepares and collects a
 * ScanResultStore, then posts finishScanTask to the UI thread. That task copies the store's items
 * into scanItems and builds rows, and the dialog is dismissed through a Handler message. A
 * category with apps opens PrivacyAdvisorAppActivity with its package names. Package-removed
 * actions reload the items and rewrite the row summaries in place. onDestroy cancels the store,
 * waits for the thread, then releases the store.
 */
package com.mitavel.security.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.mitavel.security.R;
import com.mitavel.security.event.Actions;
import com.mitavel.security.event.BroadcastListener;
import com.mitavel.security.contacts.Logger;
import com.mitavel.security.customview.ButtonClickListener;
import com.mitavel.security.customview.LoadingDialog;
import com.mitavel.security.engine.PrivacyEnum;
import com.mitavel.security.helper.ScanResultStore;
import com.mitavel.security.model.ScanItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * @see com.mitavel.security.activity.BaseProtectionActivity
 */
public class PrivacyReportActivity extends BaseProtectionActivity
	implements BroadcastListener {
	Thread scanThread;
	ScanResultStore scanResults;
	private List<ScanItem> scanItems;
	boolean scanDone;
	LoadingDialog loadingDialog;
	AtomicBoolean cancelled = new AtomicBoolean(false);
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		Actions.getInstance().register(Actions.ACTION_PACKAGE_REMOVED, this);
		scanResults = new ScanResultStore();
		scanItems = new ArrayList<ScanItem>();
		loadingDialog = new LoadingDialog(this, getString(R.string.loading));
		// Back-cancelling and the Cancel button both close the screen; onDestroy then cancels the
		// scan and waits for the thread.
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				loadingDialog.dismiss();
				finish();
				
			}
		});
		loadingDialog.setNegativeButton(getString(R.string.cancel), new ButtonClickListener() {
			@Override
			public void onClick(Button btn) {
				loadingDialog.dismiss();
				finish();

			}
		});
		
		loadingDialog.show();
		scanThread = new Thread() {
			@Override
			public void run() {
				// Stays false until finishScanTask has built the list on the UI thread.
				scanDone = false;
				synchronized (this) {
					Logger.info("inti");
					// If prepare fails the thread ends without posting finishScanTask, so the
					// loading dialog stays until the user cancels it.
					if(!scanResults.prepare(0)) {
						return;
					}
					Logger.info("exit");
					if(cancelled.get()) {
						return;
					}
				}
				Logger.info("colect...");
				scanResults.collect(0);
				Logger.info("end colect");
				// The rows are built on the UI thread because they touch the list adapter.
				runOnUiThread(finishScanTask);
			}
		};
		
		scanThread.start();
    }
	
	@Override
    protected Object getTitleText() {
        return R.string.privacy_report;
    }
	
	@Override
	protected void initProtectionViews() {
		super.initProtectionViews();
		headerOnOffButton.setVisibility(View.GONE);
		headerBackgroundView.setVisibility(View.GONE);
		contentTitleLayout.setVisibility(View.GONE);
		buyButton.setVisibility(View.GONE);
	}
	
	/**
	 * Loads before building because buildListItems reads scanItems.
	 */
	final void refreshList() {
		synchronized (this) {
			loadScanItems();

			buildListItems();
		}
	}
	
	@Override
	protected void onItemSelected(AdapterView<?> l, View v, int position,
			long id) {
		// Rows line up with scanItems only while every item has a category tag, since
		// buildListItems skips items without one.
		ScanItem scanItem = scanItems.get(position);
		
		if (scanItem.getChildCount() > 0) {
			openAppList(scanItem);
		}
	}
	
	/**
	 * Adds no rows here; rows come from buildListItems once the scan ends.
	 */
	@Override
	protected void populateItems(ArrayList<ProtectionItem> protectionItems) {
	}
	
	private void openAppList(ScanItem scanItem) {
		
		// The array is sized by getChildCount and filled from getChilds, so the two must agree.
		String[] packageNames = new String[scanItem.getChildCount()];
		int counter = 0;
		Iterator<ScanItem> it = scanItem.getChilds().iterator();
		while (it.hasNext()) {
			ScanItem item = it.next();
			packageNames[counter ++] = item.getPackageName();
		}
		Intent intent = new Intent();
		PrivacyEnum category = (PrivacyEnum)scanItem.getTag();
		intent.setClass(this, PrivacyAdvisorAppActivity.class);
		// These keys and values are what PrivacyAdvisorAppActivity reads in setUpViews.
		intent.putExtra("extra_privacy", packageNames);
		intent.putExtra("extra_desc", category.getResultInfo().description);
		intent.putExtra("extra_title", scanItem.getItemName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	@Override
	protected void bindItemView(int position, View convertView,
			ViewGroup parent, ItemViewHolder holder) {
    	// Before the scan has built any rows there is nothing to bind.
    	if(protectionItems.isEmpty()) {
    		return;
    	}
    	ProtectionItem item = protectionItems.get(position);
    	
    	// INVISIBLE rather than GONE keeps the arrow's space, so rows without apps stay aligned
    	// with the others.
    	if(item.showArrow) {
    		holder.arrowView.setVisibility(View.VISIBLE);
    	} else {
    		holder.arrowView.setVisibility(View.INVISIBLE);
    	}
    	super.bindItemView(position, convertView, parent, holder);
    }

	
	
    Runnable finishScanTask = new Runnable() {
		@Override
		public void run() {
			refreshList();
			scanDone = true;
		}
	};

    private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		if(loadingDialog != null) {
    			loadingDialog.dismiss();
    		}
    	}
    };
    
   private void buildListItems() {

	   // Sent first, so the dialog is dismissed even when the scan produced no items.
	   handler.sendEmptyMessage(0);
        if (scanItems == null) {
            return;
        }

        int count = scanItems.size();
        if(0 == count) {
        	
        	return;
        }
        for (int i = 0; i < count; ++i) {
            ScanItem scanItem = scanItems.get(i);
            PrivacyEnum category = (PrivacyEnum) scanItem.getTag();
            
            if(category == null) {
            	continue;
            }
            
            ProtectionItem row = new ProtectionItem(this);
            row.iconRes = category.getResultInfo().iconRes;
            row.titleRes = category.getResultInfo().titleRes;
            // For example, a category with 3 child apps gets the summary "3 app(s) " and can be
            // tapped; one with 0 shows no arrow.
            row.summary = new StringBuilder(String.valueOf(scanItem.getChildCount()))
            	.append(" app(s) ").toString();
            row.showSummary = true;
            if (scanItem.getChildCount() > 0) {
            	row.clickable = true;
            } else {
            	row.showArrow = false;
            }
            protectionItems.add(row);
        }

        listAdapter.notifyDataSetChanged();
    }
	
	@Override
	protected void onDestroy() {
		// Cancels the store first so the scan thread can end, then joins it before release, so the
		// store is not released while the thread still uses it.
		synchronized(this) {
			scanResults.cancel();
			
			try {
				if (!cancelled.get()) {
					scanThread.join();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			scanResults.release();
			scanItems.clear();
			scanResults = null;
			scanItems = null;
		}
		if(loadingDialog != null) {
			loadingDialog.cancel();
		}
		Actions.getInstance().unregister(Actions.ACTION_PACKAGE_REMOVED, this);
		super.onDestroy();
	}

	@Override
	public void onAction(Intent i) {
		synchronized (this) {
			loadScanItems();
			// Before the scan has built the rows there are none to update.
			int count = Math.min(scanItems.size(), protectionItems.size());
	        if(0 == count) {
	        	return;
	        }
			
	        // Rows are updated by index, relying on scanItems and the rows being in the same
	        // order.
	        for (int j = 0; j < count; ++j) {
	        	ScanItem scanItem = scanItems.get(j);
	        	
	        	ProtectionItem row = protectionItems.get(j);
	        	row.summary = new StringBuilder(String.valueOf(scanItem.getChildCount()))
	            	.append(" app(s) ").toString();
	        	if (scanItem.getChildCount() > 0) {
	        		row.clickable = true;
	            } else {
	            	row.showArrow = false;
	            }
			}
	        listAdapter.notifyDataSetChanged();
		}
	}
	
	private void loadScanItems() {
		// Does nothing after onDestroy has cleared the store or once it is cancelled; an exception
		// while copying is ignored, leaving whatever was copied so far.
		if (scanResults == null || scanResults.isCancelled()) {
			return;
		}

		try {
			scanItems.clear();
			for (int i = 0; i < scanResults.getCount(); ++i) {
				scanItems.add(scanResults.getItem(i));
			}
		} catch (Exception ignored) { }
	}
}
