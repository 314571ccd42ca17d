/*
 * Builds a ConfirmDialog2 titled with the app name that asks the user to sign in. The positive
 * button starts AccountManagerActivity, and the negative button may also finish the caller.
 */
package com.mitavel.security.helper;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import com.mitavel.security.R;
import com.mitavel.security.activity.AccountManagerActivity;
import com.mitavel.security.customview.ButtonClickListener;
import com.mitavel.security.customview.ConfirmDialog2;

/**
 * Asks the user to sign in and opens the sign-in screen.
 */
public class LoginHelper {
	/**
	 * With finishOnCancel, cancelling the prompt also closes the activity.
	 */
	public void promptLogin(final Activity activity, final boolean finishOnCancel) {
		// With an activity as context, the dialog uses the activity's window rather than an
		// overlay.
		ConfirmDialog2 dialog = new ConfirmDialog2(activity);
		dialog.setTitle(R.string.app_name);
		dialog.setMessage(R.string.account_sign_in_needed);
		// autoDismiss stays true, so either button closes the dialog after its listener has run.
		dialog.setPositiveButton(activity.getString(R.string.sign_in), new ButtonClickListener() {
			@Override
			public void onClick(Button button) {
				activity.startActivity(new Intent(activity, AccountManagerActivity.class));
			}
		});
		dialog.setNegativeButton(activity.getString(R.string.cancel), new ButtonClickListener() {
			@Override
			public void onClick(Button button) {
				if (finishOnCancel) {
					activity.finish();
				}
			}
		});
		dialog.show();
	}
}
