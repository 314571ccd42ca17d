/*
 * Asks the cloud server once, on a plain thread, whether the account's token belongs to a paying
 * account. The answer is reduced to a string resource id, and that id is both the message shown
 * and the outcome that showResult acts on. A paid answer sets premium to 1. A refused token signs
 * the user out. Network or parse failures only show a message.
 */
package com.mitavel.security.activity;

import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import com.mitavel.security.R;
import com.mitavel.security.api.CloudClient;
import com.mitavel.security.contacts.Logger;

import org.json.JSONObject;

/**
 * Payment screen: asks the cloud server whether the account has paid; a paid answer sets
 * premium, any other answer leaves the account as it is.
 */
public class PaymentIntentActivity extends BaseActivity {
	private TextView messageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.payment_layout);
		messageView = (TextView) findViewById(R.id.payment_message);
		messageView.setText(R.string.payment_checking);
		// The token is read on the UI thread before the worker starts, so the thread never touches
		// userState.
		final String token = userState.getToken();
		new Thread() {
			public void run() {
				int message;
				// CloudClient.call returns null only when the server answers with 401, so that
				// case is a token error rather than unpaid.
				try {
					JSONObject answer = CloudClient.call("payment", new JSONObject().put("token", token));
					if (answer == null) {
						message = R.string.token_error;
					} else if (answer.optBoolean("paid")) {
						message = R.string.payment_paid;
					} else {
						message = R.string.payment_unpaid;
					}
				} catch (Exception e) {
					Logger.error("payment check failed: " + e);
					message = R.string.network_unavailable_desc;
				}
				final int result = message;
				// The result is handed back to the UI thread because showResult changes views and
				// userState.
				runOnUiThread(new Runnable() {
					public void run() {
						showResult(result);
					}
				});
			}
		}.start();
	}

	private void showResult(int message) {
		// The outcome is recognised by comparing resource ids. Changing which id a branch above
		// picks also changes what happens to the account.
		if (message == R.string.payment_paid) {
			userState.setPremium(1);
		} else if (message == R.string.token_error) {
			userState.logout();
		}
		messageView.setText(message);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps this screen without an options menu.
		return false;
	}

	@Override
	protected Object getTitleText() {
		return R.string.payment_title;
	}
}
