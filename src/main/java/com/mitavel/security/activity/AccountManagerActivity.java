/*
 * Sends the typed e-mail and password to the cloud server's login call on a new thread, then hands
 * the answer back to the UI thread. There, a non-null answer signs the user in through userState.
 * showState shows either the sign-in form or the signed-in panel, depending on userState, and runs
 * again after sign-out. The sign-in button stays disabled while a request runs, so taps can't
 * start a second one.
 */
package com.mitavel.security.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mitavel.security.R;
import com.mitavel.security.api.CloudClient;
import com.mitavel.security.contacts.IntentUtils;
import com.mitavel.security.contacts.Logger;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Sign-in screen: e-mail and password sign-in through the cloud server, the forgotten-password
 * page, and sign-out. A successful sign-in closes the screen with RESULT_OK.
 */
public class AccountManagerActivity extends BaseActivity {
	private EditText emailEdit;
	private EditText passwordEdit;
	private View signInButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.account_manager_layout);
		emailEdit = (EditText) findViewById(R.id.account_email);
		passwordEdit = (EditText) findViewById(R.id.account_password);
		signInButton = findClickableView(R.id.account_sign_in);
		findClickableView(R.id.account_forgot_password);
		findClickableView(R.id.account_sign_out);
		showState();
	}

	/**
	 * Signed in: who and the sign-out button; signed out: the sign-in form.
	 */
	private void showState() {
		// Both panels follow this one flag, so exactly one of them is visible.
		boolean loggedIn = userState.isLoggedIn();
		findViewById(R.id.account_signed_in).setVisibility(loggedIn ? View.VISIBLE : View.GONE);
		findViewById(R.id.account_signed_out).setVisibility(loggedIn ? View.GONE : View.VISIBLE);
		((TextView) findViewById(R.id.account_status)).setText(
				getString(R.string.account_signed_in_as, userState.getAccount().email));
	}

	@Override
	protected void onViewClicked(View view) {
		int id = view.getId();
		if (id == R.id.account_sign_in) {
			signIn();
		} else if (id == R.id.account_forgot_password) {
			IntentUtils.openForgotPasswordPage();
		} else if (id == R.id.account_sign_out) {
			userState.logout();
			showState();
		}
	}

	private void signIn() {
		// Only the e-mail is trimmed; the password is sent exactly as typed, spaces included.
		final String email = emailEdit.getText().toString().trim();
		final String password = passwordEdit.getText().toString();
		if (email.length() == 0 || password.length() == 0) {
			showMessage(getString(R.string.account_empty_field));
			return;
		}
		signInButton.setEnabled(false);
		new Thread() {
			public void run() {
				JSONObject answer = null;
				// Stays the generic failure unless the call throws IOException, which switches it
				// to the network message; any other exception keeps it and is logged.
				int error = R.string.account_sign_in_failed;
				try {
					answer = CloudClient.call("login",
							new JSONObject().put("email", email).put("password", password));
				} catch (IOException e) {
					error = R.string.network_unavailable_desc;
				} catch (Exception e) {
					Logger.error("sign-in failed: " + e);
				}
				// Copied into finals so the UI-thread Runnable can capture them.
				final JSONObject result = answer;
				final int message = error;
				runOnUiThread(new Runnable() {
					public void run() {
						onSignInResult(email, result, message);
					}
				});
			}
		}.start();
	}

	/**
	 * On success the next start syncs this account's profile again.
	 */
	private void onSignInResult(String email, JSONObject answer, int error) {
		signInButton.setEnabled(true);
		// A null answer means the call threw or returned nothing; the message chosen on the worker
		// thread is shown and the screen stays open for another try.
		if (answer == null) {
			showMessage(getString(error));
			return;
		}
		// optString gives an empty token when the answer has none, and optJSONObject gives null
		// for a missing profile.
		userState.login(email, answer.optString("token"), answer.optJSONObject("profile"));
		preferences.setUpdateProfile(false);
		showMessageDialog(getString(R.string.account_signed_in_as, email));
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected Object getTitleText() {
		return R.string.account_manager;
	}
}
