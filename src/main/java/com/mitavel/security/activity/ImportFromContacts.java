/*
 * Queries every contact phone number with its display name, sorted by name, and hands the cursor
 * to showNumbers, which reads the number first and then the name.
 */
package com.mitavel.security.activity;

import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.mitavel.security.R;

/**
 * Picks numbers from the contacts' phone numbers, by name.
 */
public class ImportFromContacts extends ImportNumberBase {

	@Override
	protected Object getTitleText() {
		return R.string.whitelist_from_contacts;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showNumbers(getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.NUMBER, Phone.DISPLAY_NAME }, null, null, Phone.DISPLAY_NAME));
	}
}
