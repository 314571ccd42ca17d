/*
 * onCreate registers the package-removed receiver and the status-bar listener, shows or hides the
 * icon as AppPrefs says, and starts real-time protection; onDestroy undoes the two registrations.
 * Every start command runs handleCommand and then a new thread for runDailyChecks. Each start
 * request therefore triggers the checks, which the stored per-day times then limit.
 */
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
import com.mitavel.security.activity.AppUpdateActivity;
import com.mitavel.security.activity.WelcomeActivity;
import com.mitavel.security.api.CloudClient;
import com.mitavel.security.contacts.Logger;
import com.mitavel.security.event.Actions;
import com.mitavel.security.event.BroadcastListener;
import com.mitavel.security.helper.DatabaseUpdater;
import com.mitavel.security.helper.NetworkUtil;
import com.mitavel.security.monitor.RealtimeMonitor;
import com.mitavel.security.storage.AccountSession;
import com.mitavel.security.storage.AntivirusSettings;
import com.mitavel.security.storage.AppPrefs;

import org.json.JSONObject;

/**
 * The app's background service: reports removed packages on the event bus, keeps the status-bar
 * icon, runs real-time protection and the scheduled scan, and the daily app-version and database
 * checks.
 */
public class MainService extends Service {
	/**
	 * 86,400,000 milliseconds; the daily checks compare elapsed wall-clock time against it.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	private final BroadcastReceiver packageRemovedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Forwards the removed package's name as "param1" of ACTION_PACKAGE_REMOVED on the
			// app's own event bus.
			Actions.getInstance().send(Actions.ACTION_PACKAGE_REMOVED, "param1",
					intent.getData().getSchemeSpecificPart());
		}
	};

	// "param1" 0 shows the icon, 1 hides it
	private final BroadcastListener statusBarListener = new BroadcastListener() {
		@Override
		public void onAction(Intent intent) {
			// A missing extra reads as 1 and hides the icon.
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
		// START_STICKY lets the system recreate the service after killing it, with a null intent
		// when no start is pending; handleCommand's null check covers that case.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(packageRemovedReceiver);
		Actions.getInstance().unregister(Actions.STATUS_BAR_ICON, statusBarListener);
		super.onDestroy();
	}

	private void showStatusIcon(boolean show) {
		// A fixed id, so later calls replace or cancel the same ongoing notification.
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
			// From Android 8 a notification needs a channel; low importance keeps the permanent
			// icon silent.
			manager.createNotificationChannel(new NotificationChannel("status",
					getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder.setChannelId("status");
		}
		manager.notify(statusIconId, builder.build());
	}

	private void startProtection() {
		// Real-time protection starts only when the antivirus setting is on; a recreated service
		// reads the setting again.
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
				// Apps are scanned one after another on this one thread. With no virus database
				// installed, each call returns false at once.
				for (ApplicationInfo info : getPackageManager().getInstalledApplications(0)) {
					RealtimeMonitor.getInstance().scanPackage(info.packageName);
				}
			}
		}.start();
	}

	/**
	 * At most once a day each: asks the server for the app's latest version and prompts when it is
	 * newer than this one; with automatic update on and an account signed in, updates the
	 * databases from the server on this thread (DatabaseUpdater records that check time on
	 * success), so a second start waits for it and then skips it.
	 */
	private synchronized void runDailyChecks() {
		AppPrefs prefs = new AppPrefs();
		long now = System.currentTimeMillis();
		// Example: a last check 23 hours ago gives a difference below DAY and skips the version
		// check, while 25 hours ago runs it.
		if (now - prefs.getAppLastCheckTime() >= DAY) {
			try {
				JSONObject answer = CloudClient.call("app_version", new JSONObject());
				// The check time is stored as soon as the call returns, before the version is
				// compared.
				prefs.setAppLastCheckTime(now);
				// Only a server version_code strictly larger than the installed versionCode opens
				// AppUpdateActivity.
				if (answer.getInt("version_code") > getPackageManager().getPackageInfo(getPackageName(), 0).versionCode) {
					Intent intent = new Intent(this, AppUpdateActivity.class);
					// Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("update_tip", answer.getString("update_tip"));
					intent.putExtra("update_type", answer.getString("update_type"));
					intent.putExtra("is_update_url", answer.getString("url"));
					startActivity(intent);
				}
			} catch (Exception e) {
				Logger.error("app version check failed: " + e);
			}
		}
		if (new AntivirusSettings().isAutoUpdateDatabase() && new AccountSession().isLoggedIn()
				&& now - prefs.getDbLastCheckTime() >= DAY) {
			new DatabaseUpdater().updateFromServer();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not offered; the service is only started.
		return null;
	}
}
