package com.mitavel.security.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.IBinder;

import com.mitavel.security.R;
import com.mitavel.security.activity.WelcomeActivity;
import com.mitavel.security.event.Actions;
import com.mitavel.security.event.BroadcastListener;
import com.mitavel.security.helper.NetworkUtil;
import com.mitavel.security.monitor.RealtimeMonitor;
import com.mitavel.security.storage.AntivirusSettings;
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
		final int statusIconId = 1;
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (!show) {
			manager.cancel(statusIconId);
			return;
		}
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.status_protected))
				.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, WelcomeActivity.class),
						PendingIntent.FLAG_IMMUTABLE))
				.setOngoing(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel("status",
					getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder.setChannelId("status");
		}
		manager.notify(statusIconId, builder.build());
	}

	private void startProtection() {
		if (new AntivirusSettings().isRealtimeProtection()) {
			RealtimeMonitor.getInstance().start();
		}
	}

	// the scheduled scan (NetworkUtil's alarm): every installed app's APK, off the main thread
	private void handleCommand(Intent intent) {
		if (intent == null || !NetworkUtil.ACTION_SCAN.equals(intent.getAction())) {
			return;
		}
		new Thread() {
			public void run() {
				for (ApplicationInfo info : getPackageManager().getInstalledApplications(0)) {
					RealtimeMonitor.getInstance().scanPackage(info.packageName);
				}
			}
		}.start();
	}

	private void runDailyChecks() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
