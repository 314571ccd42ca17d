package com.mitavel.security.helper;

/**
 * The daily-run ping to the cloud server.
 */
public class TrackingHelper {
	public static boolean trackDailyRun() {
		return false;
	}
}
