package com.mitavel.security.helper;

import android.app.Activity;

/**
 * Asks the user to sign in and opens the sign-in screen.
 */
public class LoginHelper {
	public void promptLogin(Activity activity, boolean finishOnCancel) {
	}
}
