/*
 * Robolectric tests for the app's static helpers: dates, files, intents, packages, APK parsing,
 * locale, location, accounts, ids, log files, BackgroundTask and PagedListHost. Asynchronous
 * helpers are checked by polling with idleUntil, which runs the main looper between sleeps so
 * callbacks posted there are delivered while work on another thread finishes. Package state is set
 * up through the shadow package manager that the helpers query, and files go to a TemporaryFolder
 * that JUnit removes after each test.
 */
package com.mitavel.security;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import com.mitavel.security.contacts.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.*;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowPackageManager spm = shadowOf(app.getPackageManager());

	/**
	 * Files.write truncates, so an earlier file of the same name is replaced.
	 */
	private File file(String name, byte[] data) throws IOException {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), data);
		return f;
	}

	private static String text(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()));
	}

	/**
	 * Polls up to 100 times with a 20 ms sleep, about two seconds, idling the main looper each
	 * round; on timeout it returns silently and the caller's assertion fails instead.
	 */
	private static void idleUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void datesAndDurations() {
		// 3725 seconds is 1 hour, 2 minutes, 5 seconds; 360000 seconds shows hours are not wrapped
		// at 24 and may take more than two digits.
		assertEquals("01:02:05", DateUtils.formatDuration(3725));
		assertEquals("100:00:00", DateUtils.formatDuration(360000));
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.MARCH, 5);
		// formatDate writes year, month and day without zero padding.
		assertEquals("2024-3-5", DateUtils.formatDate(c.getTimeInMillis()));
		// Three minutes plus 500 ms in 60000 ms units gives 3, so a partial unit is dropped.
		assertEquals(3, DateUtils.elapsedUnits(System.currentTimeMillis() - 3 * 60000 - 500, 60000));
	}

	@Test
	public void filesAreCopiedDeletedAndTyped() throws Exception {
		File src = file("src", "abc".getBytes());
		File dst = new File(tmp.getRoot(), "a/b/dst");
		// copyFile takes the destination first and creates the missing parent directories a and b.
		assertTrue(FileUtils.copyFile(dst, src));
		assertEquals("abc", text(dst));
		// A missing source gives false rather than an exception.
		assertFalse(FileUtils.copyFile(new File(tmp.getRoot(), "x"), new File(tmp.getRoot(), "none")));
		FileUtils.deleteRecursive(new File(tmp.getRoot(), "a"));
		assertFalse(new File(tmp.getRoot(), "a").exists());

		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(zip);
		zos.putNextEntry(new ZipEntry("lib/classes.dex"));
		zos.putNextEntry(new ZipEntry("classes.dex"));
		zos.close();
		File apk = file("app.apk", zip.toByteArray());
		// containsDexEntry opens the path as a zip; a file that is not a zip gives false instead
		// of throwing.
		assertTrue(FileUtils.containsDexEntry(apk.getPath()));
		assertFalse(FileUtils.containsDexEntry(src.getPath()));

		// Type codes come from the file's leading bytes: the zip gives 1, the two header tables
		// below 2 and 3, an MZ start 4, and unknown content or an empty path 0.
		assertEquals(1, FileUtils.detectFileType(apk.getPath()));
		assertEquals(2, FileUtils.detectFileType(file("sis", new byte[] { 0, 0, 0, 0, 0x10, 0, 0, 0x6D, 0x10, 0, 4, 0x19 }).getPath()));
		assertEquals(2, FileUtils.detectFileType(file("sis2", new byte[] { 0, 0, 0, 0, 0x10, 0, 0x3A, 0x12, 0x10, 0, 4, 0x19 }).getPath()));
		assertEquals(3, FileUtils.detectFileType(file("sisx", new byte[] { 0x10, 0x20, 0x1A, 0x7A }).getPath()));
		assertEquals(4, FileUtils.detectFileType(file("exe", "MZ\0\0\0\0".getBytes()).getPath()));
		assertEquals(0, FileUtils.detectFileType(src.getPath()));
		assertEquals(0, FileUtils.detectFileType(""));
	}

	@Test
	public void intentsForSettingsMessagesDialAndLaunchers() {
		Intent settings = IntentUtils.createAppSettingsIntent("x.app");
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:x.app", settings.getDataString());
		// The SMS and email builders wrap the real intent in EXTRA_INTENT, so it is unwrapped
		// before checking.
		Intent sms = IntentUtils.createSmsIntent(app, "123", "hi").getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("smsto:123", sms.getDataString());
		assertEquals("hi", sms.getStringExtra("sms_body"));
		Intent mail = IntentUtils.createEmailIntent(new String[] { "a@x.org" }, "b@x.org, c@x.org", "", "")
				.getParcelableExtra(Intent.EXTRA_INTENT);
		// The cc string is split on commas and trimmed into an array.
		assertArrayEquals(new String[] { "b@x.org", "c@x.org" }, mail.getStringArrayExtra(Intent.EXTRA_CC));

		IntentUtils.dialPhone("555");
		// dialPhone and openLocationSettings start activities from the application, so the shadow
		// application records them in order.
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:555", dial.getDataString());
		assertTrue(IntentUtils.openLocationSettings());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "x.launcher";
		// Only the ResolveInfo registered for MAIN plus HOME is reported, and its package name is
		// what getHomeLauncherPackages collects.
		spm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		assertEquals(Arrays.asList("x.launcher"), IntentUtils.getHomeLauncherPackages());
	}

	private PackageInfo install(String pkg, String label, int flags, String... requested) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.nonLocalizedLabel = label;
		pi.applicationInfo.flags = flags;
		pi.requestedPermissions = requested;
		spm.installPackage(pi);
		return pi;
	}

	@Test
	public void packagesLabelsIconsAndFlags() {
		install("x.boot", "Boot", ApplicationInfo.FLAG_SYSTEM, Manifest.permission.RECEIVE_BOOT_COMPLETED);
		install("x.user", "User", 0, Manifest.permission.RECEIVE_BOOT_COMPLETED);
		install("x.plain", "Plain", ApplicationInfo.FLAG_SYSTEM, Manifest.permission.INTERNET);
		// Only x.boot qualifies: x.user asks for the boot permission but lacks the system flag,
		// and x.plain has the flag but not the permission.
		assertEquals(Arrays.asList("x.boot"), PackageUtils.getBootReceiverPackages());

		assertEquals("Boot", PackageUtils.getAppLabelForPackage("x.boot"));
		assertNotNull(PackageUtils.getAppIcon("x.boot"));
		// An unknown package gives an empty label and a null icon rather than an exception.
		assertEquals("", PackageUtils.getAppLabelForPackage("x.none"));
		assertNull(PackageUtils.getAppIcon("x.none"));

		// When the application label is blank, the label of the package's launcher activity is
		// used, trimmed.
		install("x.blank", "  ", 0);
		ComponentName main = new ComponentName("x.blank", "x.blank.Main");
		ActivityInfo ai = spm.addActivityIfNotPresent(main);
		ai.nonLocalizedLabel = " Main ";
		spm.addOrUpdateActivity(ai);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		spm.addIntentFilterForActivity(main, launcher);
		assertEquals("Main", PackageUtils.getAppLabelForPackage("x.blank"));

		// The version code text is expected as a six-digit, zero-padded string.
		assertEquals("000001", PackageUtils.getVersionCodeText());
		// isDebuggable reads the live FLAG_DEBUGGABLE bit, so flipping it on the app's own
		// ApplicationInfo changes the result both ways.
		app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
		assertFalse(PackageUtils.isDebuggable());
		app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		assertTrue(PackageUtils.isDebuggable());
	}

	@Test
	public void apkFilesAreParsedWithoutInstalling() throws Exception {
		// Copies the resource package built for this app from target/res, giving an APK path that
		// is not installed; the test needs that build output to exist.
		File own = file("own.apk", Files.readAllBytes(new File("target/res/resources.ap_").toPath()));
		assertEquals(app.getPackageName(), PackageUtils.getApkPackageName(own.getPath()));
		assertEquals(app.getString(R.string.app_name), PackageUtils.getApkLabel(own.getPath()));
		// A framework APK from the host's file system checks that parseApkInfo fills both
		// packageName and sourceDir.
		String framework = "/usr/share/android-framework-res/framework-res.apk";
		assertEquals("android", PackageUtils.parseApkInfo(framework).packageName);
		assertEquals(framework, PackageUtils.parseApkInfo(framework).sourceDir);
		// A file that is not an APK gives an empty label.
		assertEquals("", PackageUtils.getApkLabel(file("bad.apk", "no".getBytes()).getPath()));
	}

	@Test
	public void localeFollowsDeviceAndTags() {
		// Qualifiers change the configuration that LocaleManager reads when it is constructed.
		RuntimeEnvironment.setQualifiers("de");
		assertEquals("Deutsch", new LocaleManager(R.array.language_names, R.array.language_values).getCurrentDisplayName());
		// A region with no entry of its own falls back to its language's tag, and an unsupported
		// language to values-en.
		RuntimeEnvironment.setQualifiers("de-rAT");
		LocaleManager lm = new LocaleManager(R.array.language_names, R.array.language_values);
		assertEquals("values-de", lm.getCurrentLocaleTag());
		RuntimeEnvironment.setQualifiers("ko-rKR");
		assertEquals("values-en", new LocaleManager(R.array.language_names, R.array.language_values).getCurrentLocaleTag());

		// Tags drop the values- prefix and read -r as the region separator.
		assertEquals(new Locale("zh", "CN"), lm.parseLocale("values-zh-rCN"));
		assertEquals("fr", lm.parseLocale("values-fr").getLanguage());
		// setLocaleByTag returns true only when it changes the locale; setting the same tag again
		// returns false.
		assertTrue(lm.setLocaleByTag("values-fr-rFR"));
		assertEquals(new Locale("fr", "FR"), app.getResources().getConfiguration().locale);
		assertFalse(lm.setLocaleByTag("values-fr-rFR"));
	}

	@Test
	public void locationFixOrNullAfterTimeout() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(app.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		long start = System.currentTimeMillis();
		// With permission granted and GPS enabled but no fix sent, getLocation must wait the whole
		// 300 ms and return null.
		assertNull(new LocationHelper().getLocation(300));
		assertTrue(System.currentTimeMillis() - start >= 300);

		// getLocation blocks, so it runs on another thread while this one keeps sending the same
		// fix until it returns.
		Future<Location> fix = Executors.newSingleThreadExecutor().submit(() -> new LocationHelper().getLocation(5000));
		Location sent = new Location(LocationManager.GPS_PROVIDER);
		sent.setLatitude(12.34567891);
		sent.setLongitude(-3.5);
		while (!fix.isDone()) {
			shadowOf(lm).simulateLocation(sent);
			Thread.sleep(20);
		}
		// Zero tolerance shows the latitude comes back rounded to six decimals.
		assertEquals(12.345679, fix.get().getLatitude(), 0);
		assertEquals(-3.5, fix.get().getLongitude(), 0);
	}

	@Test
	public void accountsByPreferenceAndRemoved() throws Exception {
		AccountManager am = AccountManager.get(app);
		// With no accounts the name is empty.
		assertEquals("", AccountUtils.getAccountName());
		shadowOf(am).addAccount(new Account("a@mail", "com.android.email"));
		shadowOf(am).addAccount(new Account("b@mail", "com.android.email"));
		// The first account added wins until a com.google account exists, which then takes
		// precedence.
		assertEquals("a@mail", AccountUtils.getAccountName());
		shadowOf(am).addAccount(new Account("g@gmail", "com.google"));
		assertEquals("g@gmail", AccountUtils.getAccountName());
		AccountUtils.removeAllAccounts();
		// Removal finishes asynchronously, so the test waits for the account list to empty.
		idleUntil(() -> am.getAccounts().length == 0);
		assertEquals(0, am.getAccounts().length);
	}

	@Test
	public void idsCountAndWrap() {
		// The counter is static and shared across tests, so only relative values are checked until
		// it is set directly.
		int first = IdGenerator.next();
		assertEquals(first + 1, IdGenerator.next());
		// At this value next still returns it, and the following call wraps to 0.
		IdGenerator.counter = 268435200;
		assertEquals(268435200, IdGenerator.next());
		assertEquals(0, IdGenerator.next());
	}

	@Test
	public void logFilesAppendTextAndTraces() throws Exception {
		File log = new File(tmp.getRoot(), "logs/app.log");
		// writeTextToFile creates the missing logs directory and ends lines with CRLF; blank text
		// returns false.
		assertTrue(Logger.writeTextToFile("one", log, true));
		assertTrue(Logger.saveStackTraceToFile(new IllegalStateException("boom"), log, true));
		assertFalse(Logger.writeTextToFile(" ", log, true));
		String s = text(log);
		assertTrue(s, s.startsWith("one\r\njava.lang.IllegalStateException: boom"));
		// With the append flag false the file is replaced, leaving only the new line.
		assertTrue(Logger.writeTextToFile("two", log, false));
		assertEquals("two\r\n", text(log));
	}

	/**
	 * Records which callback ran and whether it ran on the main looper; gate holds doInBackground
	 * when wait is set, and done signals that the work got past it.
	 */
	static class Task extends BackgroundTask<String, Void, String> {
		final CountDownLatch gate = new CountDownLatch(1);
		final CountDownLatch done = new CountDownLatch(1);
		final List<String> seen = new ArrayList<>();
		boolean wait;

		protected String doInBackground(String... p) {
			try {
				if (wait) gate.await();
			} catch (InterruptedException e) {
			} finally {
				done.countDown();
			}
			// A null parameter makes the work throw, and the exception's message reaches onError.
			if (p[0] == null) throw new IllegalArgumentException("bad");
			return p[0];
		}
		protected void onPostExecute(String r) {
			seen.add(r + (Looper.myLooper() == Looper.getMainLooper()));
		}
		protected void onError(Exception e) {
			seen.add(e.getMessage() + (Looper.myLooper() == Looper.getMainLooper()));
		}
	}

	@Test
	public void backgroundTaskResultErrorAndCancel() throws Exception {
		Task ok = new Task(), bad = new Task(), cancelled = new Task();
		ok.execute("done");
		bad.execute((String) null);
		// This task blocks on its gate, is cancelled while blocked and then released, so it
		// finishes doInBackground but neither callback may run.
		cancelled.wait = true;
		cancelled.execute("late");
		cancelled.cancel();
		cancelled.gate.countDown();
		idleUntil(() -> ok.seen.size() + bad.seen.size() == 2);
		// The sleep and final idle give a wrongly posted callback of the cancelled task time to
		// show up before the empty check.
		cancelled.done.await();
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		// The true suffix shows each callback ran on the main looper.
		assertEquals(Arrays.asList("donetrue"), ok.seen);
		assertEquals(Arrays.asList("badtrue"), bad.seen);
		assertEquals(Collections.emptyList(), cancelled.seen);
	}

	@Test
	public void pagedListLoadsPagesOffMainAndBindsRows() throws Exception {
		List<String> calls = Collections.synchronizedList(new ArrayList<>());
		// The subclass records each loadPage call with whether it ran on the main looper; the
		// binder records row creation and binding.
		PagedListHost<String> host = new PagedListHost<String>(app, android.R.layout.simple_list_item_1,
				new PagedListHost.ItemBinder() {
					public void initView(View view) {
						calls.add("init");
					}
					public void bindView(int position, View view) {
						calls.add("bind" + position);
					}
				}) {
			public void loadPage(int index) {
				calls.add("load" + index + (Looper.myLooper() == Looper.getMainLooper()));
			}
		};
		host.loadPages(0, 5);
		host.pages.addAll(Arrays.asList("a", "b", "c"));
		host.loadPages(1, 5);
		idleUntil(() -> calls.size() == 2);
		// The first call on an empty list records no load; after three items are added the second
		// records loads of indexes 1 and 2, both off the main thread.
		assertEquals(Arrays.asList("load1false", "load2false"), calls);
		calls.clear();
		FrameLayout parent = new FrameLayout(app);
		assertEquals(3, host.adapter.getCount());
		assertEquals("b", host.adapter.getItem(1));
		View row = host.adapter.getView(0, null, parent);
		// getView inflates and initialises a row only when none is passed; a passed row is reused
		// and only rebound, hence one init for two binds.
		assertSame(row, host.adapter.getView(2, row, parent));
		assertEquals(Arrays.asList("init", "bind0", "bind2"), calls);
	}
}
