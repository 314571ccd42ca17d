// Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent), which can't be had: sessions are only logged.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Only logs, ignoring apiKey; real Flurry reports sessions.
 */
public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "session start: " + context.getClass().getName());
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "session end: " + context.getClass().getName());
	}
}
