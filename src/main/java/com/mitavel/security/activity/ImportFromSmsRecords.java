/*
 * Queries only the inbox's address column, so showNumbers sees a single column and leaves each
 * name to the background contacts lookup.
 */
package com.mitavel.security.activity;

import android.os.Bundle;
import android.provider.Telephony;

import com.mitavel.security.R;

/**
 * Picks the senders of the received messages, latest first.
 */
public class ImportFromSmsRecords extends ImportNumberBase {

	@Override
	protected Object getTitleText() {
		return R.string.whitelist_from_messages;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showNumbers(getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
				new String[] { Telephony.Sms.ADDRESS }, null, null, Telephony.Sms.Inbox.DEFAULT_SORT_ORDER));
	}
}
