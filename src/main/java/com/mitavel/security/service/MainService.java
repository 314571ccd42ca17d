package com.mitavel.security.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.mitavel.security.event.Actions;
import com.mitavel.security.event.BroadcastListener;
import com.mitavel.security.storage.AppPrefs;

/**
 * The app's background service: reports removed packages on the event bus, keeps the status-bar
 * icon, runs real-time protection and the scheduled scan, and the daily app-version and database
 * checks.
 */
public class MainService extends Service {
	private final BroadcastReceiver packageRemovedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Actions.getInstance().send(Actions.ACTION_PACKAGE_REMOVED, "param1",
					intent.getData().getSchemeSpecificPart());
		}
	};

	// "param1" 0 shows the icon, 1 hides it
	private final BroadcastListener statusBarListener = new BroadcastListener() {
		@Override
		public void onAction(Intent intent) {
			showStatusIcon(intent.getIntExtra("param1", 1) == 0);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		registerReceiver(packageRemovedReceiver, filter);
		Actions.getInstance().register(Actions.STATUS_BAR_ICON, statusBarListener);
		showStatusIcon(new AppPrefs().isIconOnStatusBar());
		startProtection();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleCommand(intent);
		new Thread() {
			public void run() {
				runDailyChecks();
			}
		}.start();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(packageRemovedReceiver);
		Actions.getInstance().unregister(Actions.STATUS_BAR_ICON, statusBarListener);
		super.onDestroy();
	}

	private void showStatusIcon(boolean show) {
	}

	private void startProtection() {
	}

	private void handleCommand(Intent intent) {
	}

	private void runDailyChecks() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
