/*
 * Sends the device's ANDROID_ID with the cloud "daily" call and records the day only when an
 * answer comes back.
 */
package com.mitavel.security.helper;

import android.provider.Settings;

import com.mitavel.security.api.CloudClient;
import com.mitavel.security.contacts.AppContextHolder;
import com.mitavel.security.contacts.DateUtils;
import com.mitavel.security.contacts.Logger;
import com.mitavel.security.storage.AppPrefs;

import org.json.JSONObject;

/**
 * The daily-run ping to the cloud server.
 */
public class TrackingHelper {
	/**
	 * Reports this device's run of the day; on success stores today's date as reported.
	 */
	public static boolean trackDailyRun() {
		try {
			String device = Settings.Secure.getString(AppContextHolder.getContext().getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// A null answer returns false without storing the day, so a later call reports again.
			// Any exception, including one from building the JSON, is logged and also gives false.
			if (CloudClient.call("daily", new JSONObject().put("device", device)) == null) {
				return false;
			}
			new AppPrefs().setLastDailyRunDay(DateUtils.formatNow("yyyy-MM-dd"));
			return true;
		} catch (Exception e) {
			Logger.error("daily run report failed: " + e);
			return false;
		}
	}
}
