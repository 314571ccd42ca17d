/*
 * Tests the premium zone, the database updates and the app version prompt against a local test
 * server that each test starts and stops. Update results are seen through the success and failed
 * events, which a listener records in events in arrival order. Tests change what the server offers
 * through its public fields, then drive the app by opening screens, clicking views or starting
 * MainService, and poll with pause and awaitEvent. The database files and preferences are read
 * back to check what was installed or kept.
 */
package com.mitavel.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;

import com.mitavel.security.activity.AppUpdateActivity;
import com.mitavel.security.activity.MainActivity;
import com.mitavel.security.activity.PremiumZoneActivity;
import com.mitavel.security.api.CloudClient;
import com.mitavel.security.event.Actions;
import com.mitavel.security.event.BroadcastListener;
import com.mitavel.security.service.MainService;
import com.mitavel.security.storage.AccountSession;
import com.mitavel.security.storage.AntivirusSettings;
import com.mitavel.security.storage.AppPrefs;
import com.mitavel.security.storage.DbPathProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> events = new ArrayList<String>();
	/**
	 * Records only the action name of each event, so tests compare the order and count of update
	 * results.
	 */
	private final BroadcastListener recorder = intent -> events.add(intent.getAction());
	private CloudServer server;
	private ActivityController<PremiumZoneActivity> zoneScreen;
	private Activity promptScreen;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		Actions.getInstance().register(Actions.ACTION_UPDATE_SUCCESS, recorder);
		Actions.getInstance().register(Actions.ACTION_UPDATE_FAILED, recorder);
	}

	@After
	public void tearDown() {
		// Listeners are unregistered and the zone screen destroyed so nothing from one test runs
		// into the next.
		Actions.getInstance().unregister(Actions.ACTION_UPDATE_SUCCESS, recorder);
		Actions.getInstance().unregister(Actions.ACTION_UPDATE_FAILED, recorder);
		server.stop();
		if (zoneScreen != null) {
			zoneScreen.destroy();
		}
	}

	@Test
	public void zoneShowsSixPagesMovingEveryFiveSecondsAndOnSwipe() throws Exception {
		Activity zone = openZone();
		ViewPager pager = zone.findViewById(R.id.pager);
		assertEquals(6, pager.getAdapter().getCount());
		assertTrue(AppStart.describe(zone).contains(app.getString(R.string.premium_page_realtime)));
		assertNotNull(((ImageView) page(zone, 0).findViewById(R.id.zone_page_image)).getDrawable());

		// The swipe comes 2000 ms in, and 3500 ms later only 3500 ms have passed since the swipe,
		// so the page must not have moved.
		pause(2000);
		pager.setCurrentItem(5);
		pause(3500);
		assertEquals("a swipe restarts the five seconds", 5, pager.getCurrentItem());
		// Another 3000 ms makes 6500 ms since the swipe, past five seconds, so the pager wraps
		// from page 5 to page 0.
		pause(3000);
		assertEquals("after the sixth page comes the first", 0, pager.getCurrentItem());
		assertTrue(AppStart.texts(page(zone, 1)).contains(app.getString(R.string.premium_page_database)));
	}

	@Test
	public void zoneButtonReadsUpgradeOrRenewalsByPremiumState() throws Exception {
		Activity zone = openZone();
		String texts = AppStart.describe(zone);
		assertTrue(texts, texts.contains(app.getString(R.string.btn_upgrade)));

		new AccountSession().setPremium(1);
		shadowOf(Looper.getMainLooper()).idle();
		texts = AppStart.describe(zone);
		assertTrue(texts, texts.contains(app.getString(R.string.premium_zone_renewals)));
		assertFalse(texts.contains(app.getString(R.string.btn_upgrade)));
	}

	@Test
	public void zoneRefreshUpdatesDatabasesAndListShowsNewVersion() throws Exception {
		signIn();
		offerDatabase("2026.12.20");
		Activity zone = openZone();
		// Before the refresh the zone shows the bundled database version.
		assertTrue(AppStart.describe(zone).contains("Virus database: 2026.12.01"));

		zone.findViewById(R.id.title_right).performClick();
		awaitEvent();
		assertEquals(Actions.ACTION_UPDATE_SUCCESS, events.get(0));
		String texts = AppStart.describe(zone);
		assertTrue(texts, texts.contains("Virus database: 2026.12.20"));
		assertTrue(texts.contains("Account: ann@example.com (free)"));
		// The ad database is replaced by the server's file, whose first entry is com.example.ads.
		assertTrue(read(DbPathProvider.getAdDbPath()).startsWith("com.example.ads"));
	}

	@Test
	public void zoneRefreshKeepsDatabasesWhenServerIsOlderOrRefusesToken() throws Exception {
		signIn();
		// The server offers a version older than the bundled one, so the refresh succeeds but
		// keeps the files.
		offerDatabase("2026.11.01");
		Activity zone = openZone();
		zone.findViewById(R.id.title_right).performClick();
		awaitEvent();
		assertEquals(Actions.ACTION_UPDATE_SUCCESS, events.remove(0));
		assertTrue(read(DbPathProvider.getVirusDbPath()).startsWith("2026.12.01"));

		offerDatabase("2026.12.20");
		// A token the server refuses makes the next refresh fail.
		new AccountSession().login("ann@example.com", "stale-token", new JSONObject());
		new AppPrefs().setDbLastCheckTime(-1);
		zone.findViewById(R.id.title_right).performClick();
		awaitEvent();
		assertEquals(Actions.ACTION_UPDATE_FAILED, events.get(0));
		assertTrue(AppStart.describe(zone).contains("Virus database: 2026.12.01"));
		// A failed refresh must leave the check time at the -1 set above.
		assertEquals(-1, new AppPrefs().getDbLastCheckTime());
	}

	@Test
	public void buyButtonInstallsBundledDatabasesAndPostsUpdateEvent() throws Exception {
		Activity main = Robolectric.setupActivity(MainActivity.class);
		// Both files are deleted first, so the button must write them again from the bundled
		// copies.
		new File(DbPathProvider.getVirusDbPath()).delete();
		new File(DbPathProvider.getAdDbPath()).delete();

		main.findViewById(R.id.btn_protection_list_buy).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(Actions.ACTION_UPDATE_SUCCESS), events);
		assertTrue(read(DbPathProvider.getVirusDbPath()).startsWith("2026.12.01"));
		assertTrue(new File(DbPathProvider.getAdDbPath()).length() > 0);
		assertTrue(new AppPrefs().getDbLastCheckTime() > 0);
	}

	@Test
	public void firstStartInstallsBundledDatabases() throws Exception {
		assertFalse(new File(DbPathProvider.getVirusDbPath()).exists());
		startApp();
		assertTrue(read(DbPathProvider.getVirusDbPath()).startsWith("2026.12.01"));
		assertTrue(read(DbPathProvider.getAdDbPath()).contains("com.google.ads"));
	}

	@Test
	public void autoUpdateFetchesServerDatabaseOnceADay() throws Exception {
		Intent service = startApp();
		signIn();
		new AntivirusSettings().setDailyCheckEnabled(true);
		// Marks the app version as just checked, so only the database check is due on this start.
		new AppPrefs().setAppLastCheckTime(System.currentTimeMillis());
		offerDatabase("2026.12.20");
		ServiceController<MainService> running = Robolectric.buildService(MainService.class, service).create();
		// a slow download: the stand-in answers nothing while the test holds it, and the service is started twice
		synchronized (server) {
			running.startCommand(0, 1);
			running.startCommand(0, 2);
			Thread.sleep(1000);
		}
		awaitEvent();
		pause(1500);
		assertEquals(1, events.size());
		assertTrue(read(DbPathProvider.getVirusDbPath()).startsWith("2026.12.20"));

		// A newer database offered on the same day must not be fetched, since the check runs once
		// a day.
		offerDatabase("2026.12.21");
		runService(new Intent(app, MainService.class));
		pause(1500);
		assertEquals(1, events.size());
		assertTrue(read(DbPathProvider.getVirusDbPath()).startsWith("2026.12.20"));
	}

	@Test
	public void newerAppVersionOpensForcedPromptAndUpdateNowOpensDownload() throws Exception {
		offerApp("force");
		runService(startApp());
		Dialog dialog = awaitPrompt();
		assertTrue(AppStart.texts(dialog.getWindow().getDecorView()).contains("Version 2 is out"));
		dialog.onBackPressed();
		// A forced prompt ignores back and stays open.
		assertTrue("back does not cancel a forced prompt", dialog.isShowing());

		dialog.findViewById(R.id.dlg_positive).performClick();
		Intent download = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://127.0.0.1/app.apk", download.getDataString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void updateNowWithNoAppForTheAddressClosesThePrompt() throws Exception {
		offerApp("force");
		server.appUpdateUrl = "";
		runService(startApp());
		Dialog dialog = awaitPrompt();
		// With activity checking on, starting an intent that nothing resolves throws, so the empty
		// address has no app to open it.
		shadowOf(app).checkActivities(true);
		dialog.findViewById(R.id.dlg_positive).performClick();
		assertTrue(promptScreen.isFinishing());
	}

	@Test
	public void optionalPromptClosesOnBackAndVersionIsAskedOnceADay() throws Exception {
		offerApp("option");
		runService(startApp());
		Dialog dialog = awaitPrompt();
		dialog.onBackPressed();
		assertFalse(dialog.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(promptScreen.isFinishing());

		runService(new Intent(app, MainService.class));
		pause(1500);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void sameAppVersionOpensNoPrompt() throws Exception {
		server.appVersionCode = 1;
		runService(startApp());
		// Polls up to 100 times 100 ms for the service to record that it asked for the version.
		for (int i = 0; i < 100 && new AppPrefs().getAppLastCheckTime() <= 0; i++) {
			pause(100);
		}
		assertTrue(new AppPrefs().getAppLastCheckTime() > 0);
		pause(100);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private Activity openZone() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		ListView list = main.findViewById(R.id.view_listView);
		// Row 9 of the home list opens the premium zone; a real row view from the adapter is
		// passed to the click.
		list.performItemClick(list.getAdapter().getView(9, null, list), 9, 9);
		// The controller is kept so tearDown can destroy the screen.
		zoneScreen = Robolectric.buildActivity(PremiumZoneActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return zoneScreen.get();
	}

	private android.view.View page(Activity zone, int position) {
		// FragmentPagerAdapter tags each page fragment with the pager id and the page position.
		return ((FragmentActivity) zone).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	/** Launches the app from its launcher icon; returns the service it starts, once home shows. */
	private Intent startApp() throws Exception {
		AppStart.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		assertEquals(MainActivity.class.getName(), AppStart.awaitStarted().getComponent().getClassName());
		// Once the home screen is up, the next started service is the one the app started.
		return shadowOf(app).getNextStartedService();
	}

	private void runService(Intent intent) {
		assertEquals(MainService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
	}

	private Dialog awaitPrompt() throws Exception {
		Intent prompt = AppStart.awaitStarted();
		assertEquals(AppUpdateActivity.class.getName(), prompt.getComponent().getClassName());
		// The prompt starts from a service, so it needs the new task flag to open outside an
		// activity.
		assertTrue((prompt.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		promptScreen = AppStart.launch(prompt);
		return ShadowDialog.getLatestDialog();
	}

	private void signIn() throws Exception {
		// Logs in on the test server and stores the token and profile it returns.
		JSONObject answer = CloudClient.call("login",
				new JSONObject().put("email", "ann@example.com").put("password", "pw"));
		new AccountSession().login("ann@example.com", answer.getString("token"), answer.getJSONObject("profile"));
	}

	private void offerDatabase(String version) {
		server.databaseVersion = version;
		// The virus database's first line is its version, and the ad database's first field is a
		// package name.
		server.databases.put("virus.db", version + "\nTest.New\t4e45572d534947");
		server.databases.put("ad.db", "com.example.ads\tExample;banner");
	}

	private void offerApp(String type) {
		// Version code 2 is newer than the app's, and the update type sets whether the prompt can
		// be dismissed.
		server.appVersionCode = 2;
		server.appUpdateType = type;
		server.appUpdateTip = "Version 2 is out";
		server.appUpdateUrl = "http://127.0.0.1/app.apk";
	}

	private void awaitEvent() throws InterruptedException {
		// Waits at most 40 times 100 ms for an event without failing, so callers check events
		// themselves.
		for (int i = 0; i < 40 && events.isEmpty(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Sleeps in real time so worker threads can run, then runs what they posted to the main
	 * looper.
	 */
	private static void pause(int millis) throws InterruptedException {
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}
}
