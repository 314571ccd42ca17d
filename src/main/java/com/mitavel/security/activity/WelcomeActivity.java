/*
 * Shows a splash screen, does startup work on a background thread, then moves on to MainActivity.
 * The thread loads AppPrefs, asks the handler to run a profile sync once, starts MainService,
 * reports the daily run and calls ActivityLauncher. It then posts msgFinish so the screen stays up
 * for at least 3 seconds. On msgFinish the handler opens MainActivity, passing on the update-db
 * flag from the launch intent, and then checks the account's expiry. Near or past expiry it warns
 * with a notification and a dialog. Back presses and the options menu are disabled.
 */
package com.mitavel.security.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.mitavel.security.R;
import com.mitavel.security.api.ApiCallback;
import com.mitavel.security.api.LoaderTask;
import com.mitavel.security.contacts.AppContextHolder;
import com.mitavel.security.contacts.DateUtils;
import com.mitavel.security.contacts.Logger;
import com.mitavel.security.customview.ButtonClickListener;
import com.mitavel.security.customview.ConfirmDialog2;
import com.mitavel.security.notification.MessageNotifier;
import com.mitavel.security.helper.TaskParams;
import com.mitavel.security.helper.TrackingHelper;
import com.mitavel.security.launcher.ActivityLauncher;
import com.mitavel.security.service.MainService;
import com.mitavel.security.storage.AccountSession;
import com.mitavel.security.storage.AppPrefs;
import com.mitavel.security.storage.TrialState;

public class WelcomeActivity extends BaseActivity {
	/**
	 * These are the handler's message codes; they are constants so they can serve as case labels.
	 */
	final int msgFinish = 0;
	final int msgSync = 1;
	AppPrefs settings;
	private boolean updateDb;
	/**
	 * Passed to the sync LoaderTask; all three callbacks are empty, so nothing here reacts to the
	 * sync's outcome.
	 */
	ApiCallback apiCallback = new ApiCallback() {

		@Override
		public void onApiSuccess() {

		}

		@Override
		public void onApiStart() {

		}

		@Override
		public void onApiFail() {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (null == intent) {
			updateDb = false;
		} else {
			// The flag defaults to false when the extra is absent, and goToMain forwards it to
			// MainActivity.
			updateDb = intent.getBooleanExtra("intent_flag_update_db",
					false);
		}
		setContentView(R.layout.welcome_layout);
		View icon = findViewById(R.id.imageview_icon);
		RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) icon
				.getLayoutParams();
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// For example, a 1920 px tall screen gives the icon a 320 px top margin.
		rp.topMargin = dm.heightPixels / 6;
		icon.setLayoutParams(rp);
		new Thread() {
			public void run() {
				long btime = System.currentTimeMillis();
				// settings is assigned before msgSync is sent, so the handler's use of settings
				// finds it set.
				settings = new AppPrefs();
				handler.sendEmptyMessage(msgSync);
				Intent i = new Intent(WelcomeActivity.this, MainService.class);
				startService(i);
				reportDailyRun();
				new ActivityLauncher().launch();
				long etime = System.currentTimeMillis();
				// keep the welcome screen visible for at least 3 seconds
				if ((etime - btime) >= 3000) {
					handler.sendEmptyMessage(msgFinish);
				} else {
					// For example, if the work took 1200 ms, msgFinish is delayed by the remaining
					// 1800 ms.
					handler.sendMessageDelayed(handler.obtainMessage(msgFinish),
							3000 - (etime - btime));
				}
			}
		}.start();
	}

	/**
	 * Compares the whole date, so a run is reported on each new day.
	 */
	final void reportDailyRun() {
		String lastday = new AppPrefs().getLastDailyRunDay();
		String today = DateUtils.formatNow("yyyy-MM-dd");
		// report the daily run at most once per day
		if ("".equals(lastday) || !today.equals(lastday)) {
			// The tracking call runs on its own thread, so this method returns without waiting;
			// its boolean result is only logged.
			new Thread() {
				public void run() {
					boolean tracked = TrackingHelper.trackDailyRun();
					Logger.info("daily run tracking: " + tracked);
				}
			}.start();

		}
	}

	final void goToMain() {
		Intent i = new Intent(this, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("intent_flag_update_db", updateDb);
		this.startActivity(i);
		// finish() removes the splash from the back stack, and overridePendingTransition swaps the
		// default animation for a fade.
		finish();
		this.overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Drops any message that arrives once the activity is finishing.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case msgFinish:
				goToMain();
				// This runs after finish(), so the payment dialog is built on the application
				// context from AppContextHolder rather than on this activity.
				checkPayment();
				break;
			case msgSync:
				// The flag is set right after the sync is started, not on its success, so the sync
				// is attempted only once.
				if (!settings.isUpdateProfile()) {
					LoaderTask sync = new LoaderTask(getSupportLoaderManager(),
							WelcomeActivity.this, apiCallback);
					TaskParams params = TaskParams.create();
					sync.perform(params);
					settings.setUpdateProfile(true);
				}
				break;
			}
		}
	};

	final void checkPayment() {
		AccountSession profileSet = new AccountSession();
		TrialState prefs = new TrialState();
		long expireTime = profileSet.getExpireTime();;
		// An expiry of -1 or 0 counts as none, and non-customers are skipped as well.
		if (expireTime == -1 || expireTime == 0) {
			return;
		}
		boolean isCustomer = profileSet.isCustomer();
		if (!isCustomer) {
			return;
		}
		// freeLeft and payLeft hold the same value: the milliseconds left until expireTime.
		long freeLeft = expireTime - System.currentTimeMillis();
		long payLeft = expireTime - System.currentTimeMillis();
		if (prefs.isFreeTrial() || profileSet.isFreeAccount()) {
			Logger.info("free expried");
			// within 3 days of the end of the free period
			if (freeLeft > 0 && freeLeft <= 259200000L) {
				// The notified flag limits this near-expiry warning to one showing; it is cleared
				// again once the free period has passed.
				if (!prefs.isFreeExpireNotified()) {
					prefs.setFreeExpireNotified(true);
					prefs.setLastNotifyTime(System.currentTimeMillis());
					new MessageNotifier(AppContextHolder.getContext(), getString(R.string.payment_expire));
					showPaymentDialog(AppContextHolder.getContext().getString(R.string.payment_expire));
				}
			} else if (freeLeft <= 0) {
				showPaymentDialog(AppContextHolder.getContext().getString(
						R.string.payment_expired));
				new MessageNotifier(AppContextHolder.getContext(), getString(R.string.payment_expired));
				prefs.setLastNotifyTime(-1L);
				profileSet.setCustomerStatus(0);
				prefs.setFreeExpireNotified(false);
			}
			return;
		}
		// within 7 days of the end of the paid period
		if (payLeft > 0 && payLeft <= 604800000L) {
			Logger.info("pay expried");
			// at least 2 days left
			if (172800000L <= expireTime
					- System.currentTimeMillis()) {
				if (prefs.isEarlyExpireNotified()) {
					return;
				} else {
					prefs.setEarlyExpireNotified(true);
				}
			} else {
				if (prefs.isLateExpireNotified()) {
					return;
				}
				prefs.setLateExpireNotified(true);
			}
			prefs.setLastNotifyTime(System.currentTimeMillis());
			new MessageNotifier(AppContextHolder.getContext(), getString(R.string.payment_expire));
			showPaymentDialog(AppContextHolder.getContext().getString(R.string.payment_expire));
		} else if (payLeft <= 0) {
			Logger.info("has expried");
			showPaymentDialog(AppContextHolder.getContext().getString(
					R.string.payment_expired));
			new MessageNotifier(AppContextHolder.getContext(), getString(R.string.payment_expired));
			prefs.setLastNotifyTime(-1L);
			profileSet.setCustomerStatus(0);
		}
	}

	/**
	 * The dialog cannot be cancelled, so it closes only through one of its two buttons.
	 */
	private void showPaymentDialog(String msg) {

		final ConfirmDialog2 dialog = new ConfirmDialog2(
				AppContextHolder.getContext());
		dialog.setCancelable(false);
		dialog.setTitleText(getString(R.string.app_name));
		dialog.setMessage(msg);
		dialog.show();

		dialog.setPositiveButton(getString(R.string.ok), new ButtonClickListener() {

			@Override
			public void onClick(Button btn) {
				try {
					// The payment screen is looked up by name from the package name.
					// FLAG_ACTIVITY_NEW_TASK is needed because it is started from the application
					// context. If the class is missing, the dialog stays open.
					Intent intent = new Intent(AppContextHolder.getContext(),
							Class.forName(AppContextHolder.getContext().getPackageName() + ".activity.PaymentIntentActivity"));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("param2", true);
					AppContextHolder.getContext().startActivity(intent);
					dialog.dismiss();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

			}
		});
		dialog.setNegativeButton(getString(R.string.cancel),
				new ButtonClickListener() {

					@Override
					public void onClick(Button btn) {

						dialog.dismiss();
					}
				});
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu.
		return false;
	}

}
