/*
 * Feeds the call log's number and cached-name columns to showNumbers in that order, since
 * showNumbers reads the number from column 0 and the name from column 1.
 */
package com.mitavel.security.activity;

import android.os.Bundle;
import android.provider.CallLog;

import com.mitavel.security.R;

/**
 * Picks numbers from the call log, latest call first, with the names the call log has cached.
 */
public class ImportFromCallRecords extends ImportNumberBase {

	@Override
	protected Object getTitleText() {
		return R.string.whitelist_from_call_log;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showNumbers(getContentResolver().query(CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME }, null, null,
				CallLog.Calls.DEFAULT_SORT_ORDER));
	}
}
