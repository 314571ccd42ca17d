/*
 * Shows account and database status on the premium screen of the given activity. refresh rebuilds
 * all three status texts from a new AccountSession and the installed database version.
 * requestUpdate starts a profile sync, which refreshes on success, and a database update in
 * parallel; the update's completion must reach onUpdateFinished.
 */
package com.mitavel.security.helper;

import android.app.Activity;
import android.support.v4.app.LoaderManager;
import android.widget.TextView;

import com.mitavel.security.R;
import com.mitavel.security.api.ApiCallback;
import com.mitavel.security.api.LoaderTask;
import com.mitavel.security.contacts.DateUtils;
import com.mitavel.security.storage.AccountSession;

/**
 * The premium zone's status list: account state, expiry and database version.
 */
public class RenewalHelper {
	private final Activity activity;

	public RenewalHelper(Activity activity) {
		this.activity = activity;
	}

	public void refresh() {
		AccountSession session = new AccountSession();
		String account;
		// When signed in, the account email fills the premium or free format string.
		if (!session.isLoggedIn()) {
			account = activity.getString(R.string.premium_status_signed_out);
		} else {
			account = activity.getString(session.isPremium() ? R.string.premium_status_premium
					: R.string.premium_status_free, session.getAccount().email);
		}
		setText(R.id.renewal_account, account);
		// A value of zero or below shows the no-expire text instead of a date.
		long expireTime = session.getExpireTime();
		setText(R.id.renewal_expire, expireTime > 0
				? activity.getString(R.string.premium_status_expire, DateUtils.formatDate(expireTime))
				: activity.getString(R.string.premium_status_no_expire));
		setText(R.id.renewal_db_version, activity.getString(R.string.premium_status_db_version,
				DatabaseUpdater.getInstalledVersion()));
	}

	public void setListTitle(String title) {
		setText(R.id.renewal_list_title, title);
	}

	/**
	 * Syncs the profile and updates the databases; the update's event calls onUpdateFinished.
	 */
	public void requestUpdate(LoaderManager loaderManager) {
		new LoaderTask(loaderManager, activity, new ApiCallback() {
			public void onApiStart() {
			}

			public void onApiSuccess() {
				refresh();
			}

			public void onApiFail() {
			}
		}).perform(TaskParams.create());
		new DatabaseUpdater().update(activity, true);
	}

	public void onUpdateFinished() {
		refresh();
	}

	/**
	 * The id must name a TextView in the activity's current layout, or the cast or the call fails.
	 */
	private void setText(int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}
}
