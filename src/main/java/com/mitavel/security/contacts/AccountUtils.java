/*
 * Reads and removes the device's accounts through AccountManager, using the application context
 * from AppContextHolder.
 */
package com.mitavel.security.contacts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;

public class AccountUtils {

	/**
	 * Removes every account returned by the AccountManager.
	 */
	public static void removeAllAccounts() {
		Context context = AppContextHolder.getContext();
		AccountManager am = AccountManager.get(context);
		Account[] accounts = am.getAccounts();
		if (accounts == null || accounts.length == 0) {
			return;
		}
		for (Account account : accounts) {
			// The callback ignores its result and the loop does not wait, so each removal is
			// requested but its success is never checked.
			am.removeAccount(account, new AccountManagerCallback<Boolean>() {

				@Override
				public void run(AccountManagerFuture<Boolean> future) {
				}
			}, null);
		}
	}

	public static String getAccountName() {
		String accountName = "";

		AccountManager am = AccountManager.get(AppContextHolder.getContext());
		Account[] accounts = am.getAccounts();
		if (accounts.length > 0) {
			for (Account acc : accounts) {
				if (acc.type.equals("com.google")) {
					accountName = acc.name;
					break;
				} else if ("".endsWith(accountName)) {
					if (acc.type.equals("com.android.email")) {
						accountName = acc.name;
					}
				}
			}
		}
		return accountName;
	}
}
