/*
 * Robolectric tests that drive sign-in, sign-out, the splash start, payment reminders, the payment
 * screen, the invite menu entry and the home-screen shortcut through the real activities. Each
 * test gets a fresh local cloud server in setUp, which tearDown stops. Outcomes are checked
 * through the server's recorded state, AccountSession, AppPrefs, toasts, dialogs and
 * notifications. Asynchronous results are awaited by polling with await, which also idles the main
 * looper. signIn, openFromMenu and startSplash wrap the user's steps.
 */
package com.mitavel.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.widget.EditText;

import com.mitavel.security.activity.MainActivity;
import com.mitavel.security.activity.PaymentIntentActivity;
import com.mitavel.security.contacts.DateUtils;
import com.mitavel.security.storage.AccountSession;
import com.mitavel.security.storage.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowShortcutManager;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static final String EMAIL = "ann@example.com";
	/**
	 * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long DAY = 86400000L;
	private final Application app = RuntimeEnvironment.getApplication();
	private CloudServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void signInFromMenuStoresAccountAndReturnsOk() throws Exception {
		Activity screen = signIn(EMAIL, "secret");
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
		assertEquals(app.getString(R.string.account_signed_in_as, EMAIL), ShadowToast.getTextOfLatestToast());
		AccountSession session = new AccountSession();
		assertTrue(session.isLoggedIn());
		assertEquals(EMAIL, session.getAccount().email);
	}

	@Test
	public void signInWithEmptyPasswordIsRefusedWithMessage() throws Exception {
		Activity screen = signIn(EMAIL, "");
		assertTrue(AppStart.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
				.contains(app.getString(R.string.account_empty_field)));
		assertFalse(screen.isFinishing());
		assertFalse(new AccountSession().isLoggedIn());
		// The empty field is rejected on the device, so the server recorded no account.
		assertTrue(server.accounts.isEmpty());
	}

	@Test
	public void signOutFromAccountScreen() throws Exception {
		signIn(EMAIL, "secret");
		Activity screen = openFromMenu(1);
		assertTrue(AppStart.describe(screen).contains(app.getString(R.string.account_signed_in_as, EMAIL)));
		screen.findViewById(R.id.account_sign_out).performClick();
		assertFalse(new AccountSession().isLoggedIn());
		assertTrue(screen.findViewById(R.id.account_email).isShown());
	}

	@Test
	public void splashSyncsProfileOfSignedInAccount() throws Exception {
		signIn(EMAIL, "secret");
		// Premium is set on the server after sign-in, so only a profile sync during the splash can
		// make the local flag true.
		server.account(EMAIL).premium = 1;
		startSplash();
		await(() -> new AccountSession().isPremium());
	}

	@Test
	public void splashReportsDailyRunOncePerDay() throws Exception {
		Calendar monthAgo = Calendar.getInstance();
		monthAgo.add(Calendar.MONTH, -1);
		// A recorded run a month back makes today a new day. The first splash must report once and
		// store today's date.
		new AppPrefs().setLastDailyRunDay(new SimpleDateFormat("yyyy-MM-dd").format(monthAgo.getTime()));
		startSplash();
		await(() -> server.dailyRuns == 1
				&& DateUtils.formatNow("yyyy-MM-dd").equals(new AppPrefs().getLastDailyRunDay()));
		// A second start on the same day must not report again, so the count stays 1.
		startSplash();
		assertEquals(1, server.dailyRuns);
	}

	@Test
	public void payingCustomerNearExpiryIsWarnedAndPaymentStaysUnpaid() throws Exception {
		CloudServer.Account account = server.account(EMAIL);
		account.customerStatus = 1;
		account.premium = 1;
		// An expiry one day ahead puts the paying customer near the end of the period. That shows
		// the payment_expire warning both as a dialog and as a notification.
		account.expireTime = System.currentTimeMillis() + DAY;
		signIn(EMAIL, "secret");
		Dialog dialog = startSplash();
		String warning = app.getString(R.string.payment_expire);
		assertTrue(AppStart.texts(dialog.getWindow().getDecorView()).contains(warning));
		List<Notification> notes = shadowOf((NotificationManager) app.getSystemService(
				Application.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(warning, notes.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		dialog.findViewById(R.id.dlg_positive).performClick();
		// The dialog's positive button starts the payment screen. The server was never marked
		// paid, so the screen shows unpaid, and the local premium, customer and expire time stay
		// as synced.
		Activity payment = AppStart.launch(AppStart.awaitStarted());
		assertTrue(payment instanceof PaymentIntentActivity);
		await(() -> AppStart.describe(payment).contains(app.getString(R.string.payment_unpaid)));
		AccountSession session = new AccountSession();
		assertTrue(session.isPremium() && session.isCustomer());
		assertEquals(account.expireTime, session.getExpireTime());
	}

	@Test
	public void expiredPayingCustomerLosesPremiumAtStart() throws Exception {
		CloudServer.Account account = server.account(EMAIL);
		account.customerStatus = 1;
		account.premium = 1;
		// An expiry one day in the past makes the splash show payment_expired and clear both
		// premium and customer status.
		account.expireTime = System.currentTimeMillis() - DAY;
		signIn(EMAIL, "secret");
		Dialog dialog = startSplash();
		assertTrue(AppStart.texts(dialog.getWindow().getDecorView())
				.contains(app.getString(R.string.payment_expired)));
		assertFalse(new AccountSession().isPremium() || new AccountSession().isCustomer());
	}

	@Test
	public void paymentScreenSetsPremiumOnlyWhenServerMarkedPaid() throws Exception {
		signIn(EMAIL, "secret");
		// The server is marked paid before the payment screen opens; the screen must read that and
		// set premium.
		server.markPaid(EMAIL);
		Activity payment = Robolectric.setupActivity(PaymentIntentActivity.class);
		await(() -> new AccountSession().isPremium());
		assertTrue(AppStart.describe(payment).contains(app.getString(R.string.payment_paid)));
	}

	@Test
	public void refusedTokenAtSplashSignsOut() throws Exception {
		signIn(EMAIL, "secret");
		// A new server instance holds none of the earlier sign-in, so the stored token is refused
		// and the splash signs out.
		server.stop();
		server = TestServer.start();
		startSplash();
		await(() -> !new AccountSession().isLoggedIn());
	}

	@Test
	public void inviteFromMenuOpensSmsWithShareText() throws Exception {
		Activity invite = openFromMenu(3);
		// The invite screen's started intent carries the SMS intent in EXTRA_INTENT. That intent
		// must target smsto and include the web text.
		Intent sms = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto", sms.getData().getScheme());
		assertTrue(sms.getStringExtra("sms_body").contains(app.getString(R.string.web)));
	}

	@Test
	public void splashAddsHomeScreenShortcutOnce() throws Exception {
		// Registers a home launcher so a home intent resolves and the app has somewhere to pin its
		// shortcut.
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.example.launcher";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
		ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
		startSplash();
		assertEquals(app.getString(R.string.app_name), shortcuts.getPinnedShortcuts().get(0).getShortLabel());
		ShadowShortcutManager.reset(); // the user removes it from the home screen
		// After the shortcut is removed, a second splash must not add it again, so the list stays
		// empty.
		startSplash();
		assertTrue(shortcuts.getPinnedShortcuts().isEmpty());
	}

	/** Starts the app from its launcher intent and waits for the home screen; the latest dialog. */
	private Dialog startSplash() throws Exception {
		// Launches the app, waits for the next started activity and asserts it is the home screen.
		// The latest dialog it returns may be null.
		AppStart.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		assertEquals(MainActivity.class.getName(), AppStart.awaitStarted().getComponent().getClassName());
		return ShadowDialog.getLatestDialog();
	}

	private Activity openFromMenu(int item) throws Exception {
		Activity main = Robolectric.setupActivity(MainActivity.class);
		// The number is used as the menu item id; in these tests 1 opens the account screen and 3
		// the invite screen.
		main.onOptionsItemSelected(new RoboMenuItem(item));
		return AppStart.launch(shadowOf(main).getNextStartedActivity());
	}

	private Activity signIn(String email, String password) throws Exception {
		Activity screen = openFromMenu(1);
		((EditText) screen.findViewById(R.id.account_email)).setText(email);
		((EditText) screen.findViewById(R.id.account_password)).setText(password);
		screen.findViewById(R.id.account_sign_in).performClick();
		// Returns when the screen finishes after a successful sign-in, or when a dialog appears,
		// as with a refused sign-in.
		await(() -> screen.isFinishing() || ShadowDialog.getLatestDialog() != null);
		return screen;
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 50 polls of 100 ms, about 5 s. The main looper is idled after each sleep so
		// results posted from background threads run. The final assert fails the test if the
		// condition never held.
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
