/*
 * Robolectric tests for the privacy advisor, which is reached from the home screen's first row:
 * the ad detector, the privacy report with its per-category app lists, the vulnerability scan and
 * the anti-eavesdropping switch. Fake apps are registered with the shadow package manager. Each
 * one is backed by an APK on disk whose classes.dex is built by dex, so anything that reads class
 * names from the APK sees exactly the given classes. Screens that fill in the background are
 * polled with await, which idles the main looper between checks so that results posted to it
 * arrive. openAdvisorRow always starts from MainActivity, so every test follows the real
 * navigation path.
 */
package com.mitavel.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mitavel.security.activity.MainActivity;
import com.mitavel.security.activity.PrivacyReportActivity;
import com.mitavel.security.event.Actions;
import com.mitavel.security.service.MainService;
import com.mitavel.security.storage.AccountSession;
import com.mitavel.security.storage.AppPrefs;
import com.mitavel.security.storage.ScanHistory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.zip.Adler32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void adDetectorListsAppsWithAdClassesAndTheirAdCount() throws Exception {
		// This app carries 251 ad classes. The assertions require the 250 classes under one
		// package to count once beside the single MoPub class, giving 2. Plain has no ad class and
		// must not be listed, which leaves 2 apps with ads.
		List<String> heavy = new ArrayList<String>();
		for (int i = 0; i < 250; i++) {
			heavy.add("com.google.ads.Ad" + i); // AdMob found in two batches of 200 names
		}
		heavy.add("com.mopub.mobileads.MoPubView");
		installApps();
		install("com.example.heavy", "Heavy Ads", new String[0], heavy.toArray(new String[0]));

		Activity ads = AppStart.launch(openAdvisorRow(0));
		// The ad list fills from a background scan, so the test waits for the first row before
		// reading the texts.
		await(() -> listOf(ads).getAdapter().getCount() > 0);
		String shown = AppStart.describe(ads);
		assertTrue(shown, shown.contains("Heavy Ads\n  2 ad(s)"));
		assertTrue(shown, shown.contains("Ad Camera\n  1 ad(s)"));
		assertFalse(shown, shown.contains("Plain"));
		assertTrue(shown, shown.contains("2 app(s) with ads"));
	}

	@Test
	public void privacyReportCategoriesOpenTheirAppsWhichUninstallAndLeaveOnRemoval() throws Exception {
		installApps();
		Robolectric.buildService(MainService.class).create();
		Activity report = AppStart.launch(openAdvisorRow(1));
		await(() -> listOf(report).getAdapter().getCount() == 6);
		assertTrue(AppStart.describe(report).contains("Camera and microphone\n  2 app(s)"));

		// Row 5 opens the camera and microphone list. It must hold Ad Camera for its CAMERA
		// permission and Plain for RECORD_AUDIO.
		click(report, 5);
		Activity apps = AppStart.launch(shadowOf(app).getNextStartedActivity());
		ListView list = listOf(apps);
		await(() -> list.getAdapter().getCount() == 2);
		View uninstall = apps.findViewById(R.id.view_uninstall);
		// Uninstall stays disabled until a row is selected.
		assertFalse(uninstall.isEnabled());
		// The test does not fix the row order, so the Ad Camera row is found by its text.
		int row = AppStart.texts(list.getAdapter().getView(0, null, list)).contains("Ad Camera") ? 0 : 1;
		click(apps, row);
		assertTrue(uninstall.isEnabled());
		uninstall.performClick();
		// Uninstalling goes through the system's delete screen with a package URI instead of
		// removing the package directly.
		Intent delete = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.adcamera", delete.getDataString());

		// The package leaves the shadow manager before the removal broadcast, so a later rescan no
		// longer sees it. Idling the looper delivers the broadcast, after which the open app list
		// and the still-open report must both drop Ad Camera.
		shadowOf(app.getPackageManager()).removePackage("com.example.adcamera");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.adcamera")));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(AppStart.describe(apps).contains("Ad Camera"));
		assertTrue(AppStart.describe(report).contains("Camera and microphone\n  1 app(s)"));
	}

	@Test
	public void packageRemovedWhileTheReportScansLeavesTheRowsToTheScan() throws Exception {
		installApps();
		// The activity is only built and created, so its scan thread is still running when the
		// removal event is posted.
		ActivityController<PrivacyReportActivity> report = Robolectric
				.buildActivity(PrivacyReportActivity.class, openAdvisorRow(1)).create();
		Actions.getInstance().post(Actions.ACTION_PACKAGE_REMOVED);
		((Thread) ReflectionHelpers.getField(report.get(), "scanThread")).join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, listOf(report.get()).getAdapter().getCount());
		report.destroy();
	}

	@Test
	public void vulnerabilityScanListsWhatAffectsThisVersionAndTheBadgeShowsTheCount() throws Exception {
		// Before any scan, the badge on the advisor's row 2 reads "Never scanned".
		assertEquals("Never scanned", badge(AppStart.launch(openAdvisorRow(-1)), 2).getText().toString());
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is forced to 22 so the vulnerability list is chosen for that version: three are
		// listed and two others excluded. The finally block restores the real value even if an
		// assertion fails.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
		try {
			String shown = AppStart.describe(AppStart.launch(openAdvisorRow(2)));
			assertTrue(shown, shown.contains("3 known vulnerabilities affect this Android version"));
			assertTrue(shown, shown.contains("CVE-2015-1538") && shown.contains("CVE-2016-5195")
					&& shown.contains("CVE-2017-13156"));
			assertFalse(shown, shown.contains("CVE-2014-3153") || shown.contains("CVE-2019-2215"));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		// The scan stores its count in ScanHistory, and a newly launched advisor shows that count
		// as the badge.
		assertEquals(3, new ScanHistory().getVulnerabilityCount());
		assertEquals("3", badge(AppStart.launch(openAdvisorRow(-1)), 2).getText().toString());
	}

	@Test
	public void antiEavesdroppingSwitchesWithSignInAndConfirmationAndTheBadgeFollows() throws Exception {
		// The badge on row 3 is visible while protection is off.
		assertEquals(View.VISIBLE, badge(AppStart.launch(openAdvisorRow(-1)), 3).getVisibility());
		Activity screen = AppStart.launch(openAdvisorRow(3));
		View onOff = screen.findViewById(R.id.protection_list_header_onoff);
		// Without a signed-in account, the first click leaves protection off.
		onOff.performClick();
		assertFalse("needs an account", new AppPrefs().isAntiEavesdropping());

		new AccountSession().login("user@example.com", "token", new JSONObject());
		onOff.performClick();
		assertTrue(new AppPrefs().isAntiEavesdropping());
		// Switching on records a start time, which must be positive.
		assertTrue(new AppPrefs().getAntiEavesdroppingStartTime() > 0);
		assertTrue(AppStart.describe(screen).contains("Anti-eavesdropping protection is on"));
		assertEquals(View.GONE, badge(AppStart.launch(openAdvisorRow(-1)), 3).getVisibility());

		// Switching off first shows a confirmation dialog. The setting stays on until the positive
		// button is clicked, and that click also resets the start time to 0.
		onOff.performClick();
		assertTrue(new AppPrefs().isAntiEavesdropping());
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_positive).performClick();
		assertFalse(new AppPrefs().isAntiEavesdropping());
		assertEquals(0, new AppPrefs().getAntiEavesdroppingStartTime());
		assertEquals(View.VISIBLE, badge(AppStart.launch(openAdvisorRow(-1)), 3).getVisibility());
	}

	/** From the home screen's first row into the privacy advisor, then its row (or -1: the advisor). */
	private Intent openAdvisorRow(int row) throws Exception {
		Activity main = AppStart.launch(new Intent(app, MainActivity.class));
		click(main, 0);
		// getNextStartedActivity consumes the intent it returns, so the advisor's intent is read
		// here, before the row click starts the next activity.
		Intent advisor = shadowOf(app).getNextStartedActivity();
		if (row < 0) {
			return advisor;
		}
		click(AppStart.launch(advisor), row);
		return shadowOf(app).getNextStartedActivity();
	}

	private static ListView listOf(Activity activity) {
		return (ListView) activity.findViewById(R.id.view_listView);
	}

	private static void click(Activity activity, int position) {
		ListView list = listOf(activity);
		// A fresh row view is built from the adapter for each click, and the position also serves
		// as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static TextView badge(Activity advisor, int row) {
		ListView list = listOf(advisor);
		// The badge is read from a newly built row view, so it reflects the adapter's state at
		// call time. Tests relaunch the advisor to pick up changed settings.
		return (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.item2_badge);
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 100 times, 100 ms apart (about 10 seconds), idling the main looper each
		// time. The final assert fails the test if the condition never held.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private void installApps() throws Exception {
		// Ad Camera has one ad class and CAMERA. Plain has no ad class and RECORD_AUDIO. Both
		// therefore fall in the camera and microphone category, but only Ad Camera has ads.
		install("com.example.adcamera", "Ad Camera", new String[] { Manifest.permission.CAMERA },
				"com.inmobi.ads.InMobiBanner", "com.example.adcamera.Main");
		install("com.example.plain", "Plain", new String[] { Manifest.permission.RECORD_AUDIO },
				"com.example.plain.Main");
	}

	/** Installs an app whose APK holds a classes.dex defining the classes. */
	private void install(String name, String label, String[] permissions, String... classes) throws Exception {
		// The APK goes in the cache directory and its path becomes sourceDir, so anything reading
		// sourceDir finds a zip with a single classes.dex entry. nonLocalizedLabel supplies the
		// name shown in lists.
		File apk = new File(app.getCacheDir(), name + ".apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("classes.dex"));
			zip.write(dex(classes));
		}
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.requestedPermissions = permissions;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.sourceDir = apk.getPath();
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** A dex file: header, string ids, type ids, class defs (no superclass), string data, map. */
	private static byte[] dex(String... classes) throws Exception {
		// The TreeSet sorts the descriptors and drops duplicates. As a result n can be below
		// classes.length, the string ids come out in the sorted order the format expects, and
		// string index i also names type i.
		TreeSet<String> descriptors = new TreeSet<String>();
		for (String name : classes) {
			descriptors.add("L" + name.replace('.', '/') + ";");
		}
		// Sections follow the 0x70-byte header, at 4 bytes per string id, 4 per type id and 32 per
		// class def. For Ad Camera's two classes: typeIds = 0x70 + 8 = 120, classDefs = 128 and
		// data = 192. The buffer adds 64 bytes per string plus 80 for the map, 400 in all.
		int n = descriptors.size(), typeIds = 0x70 + 4 * n, classDefs = typeIds + 4 * n, data = classDefs + 32 * n;
		ByteArrayOutputStream strings = new ByteArrayOutputStream();
		ByteBuffer dex = ByteBuffer.allocate(data + n * 64 + 80).order(ByteOrder.LITTLE_ENDIAN);
		int i = 0;
		for (String descriptor : descriptors) {
			// String id i points at its descriptor's offset in the data area, and type id i names
			// string i.
			dex.putInt(0x70 + 4 * i, data + strings.size()).putInt(typeIds + 4 * i, i);
			// Each class def sets class index i, access flags 1, and -1 at offsets 8 and 16, where
			// -1 marks the missing superclass. Every other field stays zero.
			dex.putInt(classDefs + 32 * i, i).putInt(classDefs + 32 * i + 4, 1).putInt(classDefs + 32 * i + 8, -1)
					.putInt(classDefs + 32 * i + 16, -1);
			strings.write(descriptor.length()); // uleb128 of a length under 128
			strings.write(descriptor.getBytes("UTF-8"));
			strings.write(0);
			i++;
		}
		// The map offset is rounded up to a multiple of 4, and the map takes 4 bytes for its count
		// plus 12 per item. For Ad Camera the strings take 31 + 29 = 60 bytes, so map = (192 + 60
		// + 3) & ~3 = 252 and size = 252 + 76 = 328.
		int map = (data + strings.size() + 3) & ~3, size = map + 4 + 6 * 12;
		dex.position(data);
		dex.put(strings.toByteArray()).position(map);
		// Each item holds a type code, a count and an offset, in the section order named above.
		// The header and the map each count once.
		int[][] items = { { 0, 1, 0 }, { 1, n, 0x70 }, { 2, n, typeIds }, { 6, n, classDefs }, { 0x2002, n, data },
				{ 0x1000, 1, map } };
		dex.putInt(items.length);
		for (int[] item : items) {
			dex.putInt(item[0]).putInt(item[1]).putInt(item[2]);
		}
		dex.position(0);
		// The header records the total size, the header size and the map offset. It then holds
		// count and offset pairs for the string ids, type ids and class defs, and finally the data
		// area's size and offset.
		dex.put("dex\n035\0".getBytes("US-ASCII"));
		dex.putInt(0x20, size).putInt(0x24, 0x70).putInt(0x28, 0x12345678).putInt(0x34, map);
		dex.putInt(0x38, n).putInt(0x3C, 0x70).putInt(0x40, n).putInt(0x44, typeIds).putInt(0x60, n)
				.putInt(0x64, classDefs).putInt(0x68, size - data).putInt(0x6C, data);
		// The buffer is trimmed to the real size before hashing.
		byte[] bytes = java.util.Arrays.copyOf(dex.array(), size);
		// The SHA-1 of everything after byte 32 goes into bytes 12 to 31. Only then is the
		// Adler-32 of bytes 12 onward written into bytes 8 to 11. The checksum covers the
		// signature, so swapping the two steps would leave the checksum stale.
		System.arraycopy(MessageDigest.getInstance("SHA-1").digest(java.util.Arrays.copyOfRange(bytes, 32, size)), 0,
				bytes, 12, 20);
		Adler32 checksum = new Adler32();
		checksum.update(bytes, 12, size - 12);
		ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).putInt(8, (int) checksum.getValue());
		return bytes;
	}
}
