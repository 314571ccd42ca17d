/*
 * Robolectric tests for the settings screens. Each test opens a PreferenceActivity, clicks
 * preferences by their key resources, and checks the stored values, dialogs, alarms, notifications
 * and started intents that follow. click and confirm idle the main looper after acting, so posted
 * work runs before the asserts. confirm presses the latest dialog's positive button, which
 * completes the switches that ask before turning off. State is read back through AppPrefs or
 * straight from the "config" shared preferences, and notes gathers the notification texts. install
 * writes a small APK holding either the full detection marker or only its prefix, registers it,
 * and can broadcast its addition, so realtime and scheduled scans can be made to report a threat.
 */
package com.mitavel.security;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.mitavel.security.activity.*;
import com.mitavel.security.preference.*;
import com.mitavel.security.monitor.RealtimeMonitor;
import com.mitavel.security.service.MainService;
import com.mitavel.security.storage.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The text expected in the notification raised when an infected package is found.
	 */
	private final String threat = "Test.Standin.Sample";

	private PreferenceActivity open(Class<?> screen) throws Exception {
		return (PreferenceActivity) AppStart.launch(new Intent(app, screen));
	}

	private Preference pref(PreferenceActivity screen, int key) {
		// Preferences are found by the string behind their key resource. config reads the same
		// string as the key in the "config" file.
		return screen.findPreference(app.getString(key));
	}

	private void click(PreferenceActivity screen, int key) {
		pref(screen, key).performClick(screen.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_positive).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent next() {
		return shadowOf(app).getNextStartedActivity();
	}

	private boolean config(int key) {
		// A missing key reads as false.
		return app.getSharedPreferences("config", 0).getBoolean(app.getString(key), false);
	}

	private String notes() {
		StringBuilder texts = new StringBuilder();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			// Each notification adds its main text and a newline. With no notifications the result
			// is the empty string, which tests compare against to show that nothing was posted.
			texts.append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
		}
		return texts.toString();
	}

	/** Installs a package whose APK holds the bundled signature (or not), optionally announcing it. */
	private void install(String name, boolean infected, boolean announce) throws Exception {
		File apk = new File(app.getCacheDir(), name + ".apk");
		try (FileOutputStream out = new FileOutputStream(apk)) {
			// Clean APKs hold only "AV-STANDIN", which is a prefix of the infected marker, so a
			// detection must match the whole marker and not just its start.
			out.write(("PK..." + (infected ? "AV-STANDIN-TEST-SIGNATURE" : "AV-STANDIN") + "...").getBytes());
		}
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.sourceDir = apk.getPath();
		shadowOf(app.getPackageManager()).installPackage(info);
		// Without the broadcast the package exists only in the package manager. The scheduled-scan
		// test relies on this so that only the scan can find it.
		if (announce) {
			app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + name)));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void menuSettingsOpensEveryEntrysScreenAndTheShortcutAction() throws Exception {
		Activity main = Robolectric.setupActivity(MainActivity.class);
		// Menu item id 2 opens the main settings screen.
		main.onOptionsItemSelected(new RoboMenuItem(2));
		PreferenceActivity settings = (PreferenceActivity) AppStart.launch(next());
		int[] keys = { R.string.pre_key_anti_virus, R.string.pre_key_web_protection, R.string.pre_key_anti_theft,
				R.string.pref_key_language, R.string.pre_key_about_settings, R.string.pre_key_help_settings,
				R.string.pre_key_license_settings, R.string.pre_key_ignore_list };
		Class<?>[] screens = { AntivirusPreferenceActivity.class, WebProtectionPreferenceActivity.class,
				AntitheftPreferenceActivity.class, LanguageSettingActivity.class, AboutActivity.class,
				HelpActivity.class, LicenseAgreenmentActivity.class, SettingIgnoreListActivity.class };
		// Each entry must start its own screen class, and that screen must show the entry's title.
		// The ignore list at index 7 is checked only for its class.
		for (int i = 0; i < keys.length; i++) {
			click(settings, keys[i]);
			Intent intent = next();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			String shown = AppStart.describe(AppStart.launch(intent));
			assertTrue(shown, i == 7 || shown.contains(pref(settings, keys[i]).getTitle()));
		}
		// The shortcut entry opens no screen. Instead it shows the toast text held in
		// onekey_optimization_switch_off.
		click(settings, R.string.pre_key_add_shortcut_for_optimization);
		assertEquals(app.getString(R.string.onekey_optimization_switch_off), ShadowToast.getTextOfLatestToast());
	}

	/** Picks the language screen's entry; returns the texts of the settings screen that it reopens. */
	private String chooseLanguage(int entry) throws Exception {
		click(open(MainPreferenceActivity.class), R.string.pref_key_language);
		// Exactly two languages are offered. Picking one reopens the settings screen, and its
		// texts are returned.
		ListView list = (ListView) AppStart.launch(next()).findViewById(R.id.language_list);
		assertEquals(2, list.getCount());
		list.performItemClick(null, entry, entry);
		return AppStart.describe(AppStart.launch(next()));
	}

	/** The home screen's rows, the white list and its add menu. */
	private String appTexts() throws Exception {
		Activity main = Robolectric.setupActivity(MainActivity.class);
		((ListView) main.findViewById(R.id.view_listView)).performItemClick(null, 6, 6);
		Activity whiteList = AppStart.launch(next());
		whiteList.findViewById(android.R.id.button1).performClick();
		return AppStart.describe(main) + AppStart.describe(whiteList)
				+ AppStart.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	@Test
	public void chosenLanguageIsStoredShownAsSummaryAndTextsFollowIt() throws Exception {
		// Entry 1 stores "values-de" and must switch the reopened settings, the home rows, the
		// empty white list and its menu to German. Entry 0 must bring the English texts back.
		String shown = chooseLanguage(1);
		assertEquals("values-de", new AppPrefs().getLanguage());
		assertTrue(shown, shown.contains("Deutsch") && shown.contains("Einstellungen") && shown.contains("Sprache"));
		shown = appTexts();
		assertTrue(shown, shown.contains("Datenschutzberater") && shown.contains("Die Whitelist ist leer.")
				&& shown.contains("Manuell hinzufügen"));
		chooseLanguage(0);
		shown = appTexts();
		assertTrue(shown, shown.contains("Privacy advisor") && shown.contains("The white list is empty.")
				&& shown.contains("Add manually"));
	}

	@Test
	public void restoreDefaultsAfterConfirmationResetsAndReopensTheScreen() throws Exception {
		Robolectric.buildService(MainService.class).create();
		// Realtime protection and auto-start are both turned off first, so the restore has two
		// changes to undo. The realtime switch asks before turning off, hence the confirm.
		click(open(AntivirusPreferenceActivity.class), R.string.pre_key_realtime_protection);
		confirm();
		new AppPrefs().setAutoStart(false);
		PreferenceActivity settings = open(MainPreferenceActivity.class);
		// Restoring asks first, so auto-start stays off until the dialog is confirmed.
		click(settings, R.string.pre_key_restore_default_settings);
		assertFalse(new AppPrefs().isAutoStart());
		confirm();
		assertTrue(new AppPrefs().isAutoStart());
		// After confirming, the settings screen starts itself anew and finishes the old instance.
		assertEquals(MainPreferenceActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(settings.isFinishing());
		// A threat notification after the restore shows that realtime protection is back on as
		// well.
		install("com.example.bad", true, true);
		awaitNote(threat);
	}

	@Test
	public void antiEavesdroppingOffAsksFirstAndOnWhileSignedOutDoesNotSwitch() throws Exception {
		new AppPrefs().setAntiEavesdropping(true);
		PreferenceActivity settings = open(MainPreferenceActivity.class);
		CheckBoxPreference box = (CheckBoxPreference) pref(settings, R.string.pre_key_anti_eavesdropping);
		// Turning off asks first, so neither the box nor the stored value changes until the
		// confirm.
		click(settings, R.string.pre_key_anti_eavesdropping);
		assertTrue(box.isChecked() && new AppPrefs().isAntiEavesdropping());
		confirm();
		assertFalse(box.isChecked() || new AppPrefs().isAntiEavesdropping());
		// A second click tries to switch on while signed out and must leave both off.
		click(settings, R.string.pre_key_anti_eavesdropping);
		assertFalse(box.isChecked() || new AppPrefs().isAntiEavesdropping());
	}

	@Test
	public void autoStartOffAsksFirstAndBootStartsServiceOnlyWhileOn() throws Exception {
		// Auto-start is on by default, so the boot broadcast starts MainService.
		// getNextStartedService consumes that intent, leaving none for the final check.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		PreferenceActivity settings = open(MainPreferenceActivity.class);
		// Switching off asks first, and only the confirmation stores false. After that, a boot
		// starts no service.
		click(settings, R.string.pre_key_auto_start);
		assertTrue(new AppPrefs().isAutoStart());
		confirm();
		assertFalse(new AppPrefs().isAutoStart());
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void statusBarIconShowsAndHidesTheServicesNotification() throws Exception {
		ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
		String status = app.getString(R.string.status_protected);
		// The created service posts no status notification until the status-bar icon preference is
		// clicked. A second click removes it.
		assertFalse(notes().contains(status));
		PreferenceActivity settings = open(MainPreferenceActivity.class);
		click(settings, R.string.pre_key_icon_on_status_bar);
		assertTrue(notes().contains(status));
		click(settings, R.string.pre_key_icon_on_status_bar);
		assertFalse(notes().contains(status));
		service.destroy();
	}

	@Test
	public void antiTheftSwitchesOnAndOff() throws Exception {
		click(open(MainPreferenceActivity.class), R.string.pre_key_anti_theft);
		PreferenceActivity antitheft = (PreferenceActivity) AppStart.launch(next());
		// The anti-theft switch stores its state at once in both directions, without asking.
		click(antitheft, R.string.pre_key_anti_theft_enabled);
		assertTrue(config(R.string.pre_key_anti_theft_enabled));
		click(antitheft, R.string.pre_key_anti_theft_enabled);
		assertFalse(config(R.string.pre_key_anti_theft_enabled));
	}

	@Test
	public void realtimeProtectionNotifiesInfectedInstallOnlyAndOffAsksFirstAndStops() throws Exception {
		ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
		install("com.example.clean", false, true);
		// A clean install posts no notification at all.
		assertEquals("", notes());
		install("com.example.bad", true, true);
		// The scan runs off the test thread, so awaitNote polls for the threat text. The
		// notification must also name the package.
		awaitNote(threat);
		assertTrue(notes(), notes().contains("com.example.bad"));

		PreferenceActivity antivirus = open(AntivirusPreferenceActivity.class);
		// Switching realtime protection off asks first. Once that is confirmed, installing a
		// second infected package adds no notification naming it.
		click(antivirus, R.string.pre_key_realtime_protection);
		assertTrue(config(R.string.pre_key_realtime_protection));
		confirm();
		assertFalse(config(R.string.pre_key_realtime_protection));
		install("com.example.bad2", true, true);
		assertFalse(notes().contains("com.example.bad2"));
		service.destroy();
	}

	private void awaitNote(String text) throws InterruptedException {
		// Polls the notification texts every 100 ms for about 10 seconds, then asserts, showing
		// all the texts on failure.
		for (int i = 0; i < 100 && !notes().contains(text); i++) {
			Thread.sleep(100);
		}
		assertTrue(notes(), notes().contains(text));
	}

	private void choose(PreferenceActivity antivirus, int option) {
		// Checking a radio button in the schedule dialog is enough to store and apply the choice;
		// no positive button is pressed.
		click(antivirus, R.string.pre_key_av_schedule_scan);
		((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.view_radio_schedule)).check(option);
	}

	@Test
	public void scheduledScanChoiceIsStoredShownAndSetsTheAlarmWhoseScanNotifies() throws Exception {
		PreferenceActivity antivirus = open(AntivirusPreferenceActivity.class);
		Preference row = pref(antivirus, R.string.pre_key_av_schedule_scan);
		// The default is weekly: the summary reads every week and the alarm repeats every
		// 604800000 ms, which is 7 × 86400000.
		assertEquals(app.getString(R.string.every_week), row.getSummary());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(604800000L, alarms.peekNextScheduledAlarm().getIntervalMs());
		choose(antivirus, R.id.view_day);
		// Daily stores 86400, the interval in seconds. The alarm then repeats every 86400 × 1000 =
		// 86400000 ms.
		assertEquals(86400, app.getSharedPreferences("config", 0).getLong("preferences_av_scan_interval", 0));
		assertEquals(app.getString(R.string.every_day), row.getSummary());
		assertEquals(86400000L, alarms.peekNextScheduledAlarm().getIntervalMs());

		// The infected package is installed without a broadcast, so only the scheduled scan can
		// find it. The alarm's saved intent is handed to a new MainService, whose start command
		// must scan and notify.
		install("com.example.bad", true, false);
		Intent fired = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
		Robolectric.buildService(MainService.class, fired).create().startCommand(0, 1);
		awaitNote(threat);

		choose(antivirus, R.id.view_week);
		// Switching back to weekly replaces the alarm instead of adding one. Never cancels the
		// alarm, and the summary shows the never text.
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(604800000L, alarms.peekNextScheduledAlarm().getIntervalMs());
		choose(antivirus, R.id.view_never);
		assertEquals(app.getString(R.string.never), row.getSummary());
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void serviceStartLeavesRealtimeProtectionOffWhenSwitchedOff() throws Exception {
		new AppPrefs(); // the first start's defaults also start protection; this is a later start
		// The monitor is stopped and the stored switch set to false before the service starts.
		// That start must leave protection off, so an infected install then raises no
		// notification.
		RealtimeMonitor.getInstance().stop();
		app.getSharedPreferences("config", 0).edit().putBoolean(app.getString(R.string.pre_key_realtime_protection), false).commit();
		Robolectric.buildService(MainService.class).create();
		install("com.example.bad", true, true);
		assertEquals("", notes());
	}

	@Test
	public void databaseAutoUpdateAsksToSignInAndStaysOffWhileSignedOut() throws Exception {
		PreferenceActivity antivirus = open(AntivirusPreferenceActivity.class);
		// Turning on automatic updates while signed out leaves the box and the stored value off.
		// The dialog's positive button then leads to the account screen.
		click(antivirus, R.string.pre_key_virus_database_auto_update);
		assertFalse(((CheckBoxPreference) pref(antivirus, R.string.pre_key_virus_database_auto_update)).isChecked());
		assertFalse(config(R.string.pre_key_virus_database_auto_update));
		confirm();
		assertEquals(AccountManagerActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void eachWebProtectionSwitchStoresItsStateAndOffAsksFirst() throws Exception {
		PreferenceActivity web = open(WebProtectionPreferenceActivity.class);
		int[] keys = { R.string.pre_key_web_account_protection_enabled,
				R.string.pre_key_web_financial_protection_enabled, R.string.pre_key_web_url_protection_enabled };
		// Each web protection switch starts on. A click asks before turning off; confirming stores
		// false and shows the disabled summary; another click turns it back on without asking.
		for (int key : keys) {
			click(web, key);
			assertTrue(config(key));
			confirm();
			assertFalse(config(key));
			assertEquals(app.getString(R.string.disabled), pref(web, key).getSummary());
			click(web, key);
			assertTrue(config(key));
		}
	}

	@Test
	public void aboutShowsTheVersionAndHelpAndLicenceTheirTexts() throws Exception {
		// The about screen must show the version text "Version 1.0 (000001)", and the help and
		// licence screens must show their full text resources.
		assertTrue(AppStart.describe(AppStart.launch(new Intent(app, AboutActivity.class))).contains("Version 1.0 (000001)"));
		assertTrue(AppStart.describe(AppStart.launch(new Intent(app, HelpActivity.class))).contains(app.getString(R.string.help_text)));
		assertTrue(AppStart.describe(AppStart.launch(new Intent(app, LicenseAgreenmentActivity.class))).contains(app.getString(R.string.license_text)));
	}
}
