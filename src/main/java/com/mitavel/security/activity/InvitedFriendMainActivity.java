/*
 * Builds the share text with R.string.web filled in, then opens an SMS composer with no recipient
 * and that text. It finishes at once, so back returns to the previous screen.
 */
package com.mitavel.security.activity;

import android.os.Bundle;

import com.mitavel.security.R;
import com.mitavel.security.contacts.HtmlColorFormatter;
import com.mitavel.security.contacts.IntentUtils;

/**
 * Invites friends to the app by SMS with the share text: opens the messaging app and closes.
 */
public class InvitedFriendMainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = HtmlColorFormatter.format(R.string.share_text,
				new Object[] { getString(R.string.web) }).toString();
		startActivity(IntentUtils.createSmsIntent(this, "", text));
		finish();
	}
}
