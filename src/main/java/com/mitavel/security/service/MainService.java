package com.mitavel.security.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's background service.
 */
public class MainService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
