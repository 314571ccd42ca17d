package com.mitavel.security.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mitavel.security.storage.AppPrefs;

/**
 * Starts MainService after boot when auto start is on.
 */
public class BootReceiver extends BroadcastReceiver {
	/**
	 * Checks the action too, so a broadcast with any other action starts nothing; the service
	 * starts only when AppPrefs' auto-start setting is on.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && new AppPrefs().isAutoStart()) {
			context.startService(new Intent(context, MainService.class));
		}
	}
}
