/*
 * Tests the speed-up screens end to end: the task list, app cache, junk file and history lists
 * opened from the home screen's rows, the ignore list and the one-key optimization shortcut. Each
 * test fakes system state through Robolectric shadows (processes, installed packages, cache sizes,
 * external files, the clipboard), opens a list with openRow and waits for its background scan. It
 * then clicks the list's buttons and checks the result dialog text from resultText. Robolectric
 * gives each test a fresh application, so faked state does not leak between tests.
 */
package com.mitavel.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mitavel.security.activity.MainActivity;
import com.mitavel.security.activity.PerformanceActivity;
import com.mitavel.security.storage.AppPrefs;
import com.mitavel.security.storage.ScanItemDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PerformanceTest {
	/**
	 * Both fields come from the Robolectric application, so the shadows set here are the ones the
	 * app's own code reads.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final ActivityManager am = app.getSystemService(ActivityManager.class);

	@Test
	public void taskListShowsRunningAppsWithMemoryAndStopsTheSelectedOnes() throws Exception {
		runApps();
		Activity list = openRow(1);
		String shown = AppStart.describe(list);
		assertTrue(shown, shown.contains("Running apps(3)") && shown.contains("Game"));
		// Mail's two processes add up to 2048 + 1024 = 3072 kB, so the expected size is 3072 *
		// 1024 bytes, shown under its row.
		assertTrue(shown, shown.contains("Mail\n  " + Formatter.formatFileSize(app, 3072 * 1024L)));

		// With no app selected, button1 must only warn through a toast and stop nothing.
		list.findViewById(android.R.id.button2).performClick();
		list.findViewById(android.R.id.button1).performClick();
		assertEquals(app.getString(R.string.select_item_alert_desc_str), ShadowToast.getTextOfLatestToast());

		// The second button2 click and the click on row 1 leave only Mail selected, as the result
		// text below shows.
		list.findViewById(android.R.id.button2).performClick();
		clickRow(list, R.id.junk_file_list_view, 1);
		list.findViewById(android.R.id.button1).performClick();
		assertEquals("1 app(s) stopped, " + Formatter.formatFileSize(app, 3072 * 1024L) + " of memory freed.",
				resultText());
		// The ActivityManager shadow records the last package whose background processes were
		// killed.
		assertEquals("com.example.mail", shadowOf(am).getBackgroundPackage());
	}

	@Test
	public void cacheRowOpensAppSettingsAndAppWithoutCacheLeavesOnReturn() throws Exception {
		install("com.example.mail", "Mail");
		install("com.example.game", "Game");
		cache("com.example.mail", 5000000);
		// Game has a zero cache size, so the list must leave it out and count one app.
		cache("com.example.game", 0);
		Activity list = openRow(2);
		String shown = AppStart.describe(list);
		assertTrue(shown, shown.contains("App cache(1)") && shown.contains("Mail") && !shown.contains("Game"));

		clickRow(list, R.id.junk_file_list_view, 0);
		Intent settings = shadowOf(list).getNextStartedActivity();
		assertEquals("package:com.example.mail", settings.getDataString());
		// The cache is emptied while settings are open, so the list must drop Mail once the
		// settings result comes back.
		cache("com.example.mail", 0);
		shadowOf(list).receiveResult(settings, Activity.RESULT_CANCELED, null);
		// The main looper is idled so the rescan posted on return reaches the views before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(AppStart.describe(list).contains("Mail"));
	}

	@Test
	public void cleanAllClearsTheAppCaches() throws Exception {
		String[] apps = { "Mail", "Game", "Maps" };
		for (int i = 0; i < apps.length; i++) {
			install("com.example." + apps[i], apps[i]);
			// Caches of 1, 2 and 3 million bytes sum to the 6,000,000 bytes the result text must
			// report.
			cache("com.example." + apps[i], 1000000L * (i + 1));
		}
		Activity list = openRow(2);
		assertTrue(AppStart.describe(list).contains("App cache(3)"));
		list.findViewById(android.R.id.button1).performClick();
		assertEquals("3 app cache(s) cleaned, " + Formatter.formatFileSize(app, 6000000L) + " freed.", resultText());
		// A fresh screen rescans the cleared caches and must find none.
		String shown = AppStart.describe(openRow(2));
		assertTrue(shown, shown.contains("App cache(0)") && !shown.contains("Maps"));
	}

	@Test
	public void junkFileCleaningDeletesTheJunkAndKeepsOtherFiles() throws Exception {
		// Without a mounted state the scan finds no files, as the last test shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File sd = Environment.getExternalStorageDirectory();
		File[] junk = { write(sd, "Download/a.tmp"), write(sd, "app.log"), write(sd, "DCIM/.thumbnails/1.jpg"),
				new File(sd, "empty") };
		junk[3].mkdirs();
		File[] kept = { write(sd, "DCIM/photo.jpg"), write(sd, "Download/notes.txt") };
		Activity list = openRow(3);
		String shown = AppStart.describe(list);
		assertTrue(shown, shown.contains("Junk files(4)") && shown.contains("Temporary files"));

		list.findViewById(android.R.id.button1).performClick();
		assertEquals("4 junk file(s) deleted.", resultText());
		for (File file : junk) {
			assertFalse(file.getPath(), file.exists());
		}
		assertTrue(kept[0].exists() && kept[1].exists());
	}

	@Test
	public void historyShowsTheClipboardAndCleaningClearsIt() throws Exception {
		ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
		clipboard.setPrimaryClip(ClipData.newPlainText("", "my secret"));
		Activity list = openRow(4);
		String shown = AppStart.describe(list);
		assertTrue(shown, shown.contains("History(1)") && shown.contains("Clipboard\n  my secret"));

		list.findViewById(android.R.id.button1).performClick();
		assertEquals("1 history item(s) cleared.", resultText());
		assertFalse(clipboard.hasPrimaryClip());
	}

	@Test
	public void uninstalledAppLeavesTheList() throws Exception {
		runApps();
		Activity list = openRow(1);
		// The package is deleted before the broadcast, so the list's reload sees it gone.
		shadowOf(app.getPackageManager()).deletePackage("com.example.game");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")));
		shadowOf(Looper.getMainLooper()).idle();
		String shown = AppStart.describe(list);
		assertTrue(shown, shown.contains("Running apps(2)") && !shown.contains("Game"));
	}

	@Test
	public void checkedIgnoreListAppsAreLeftOutOfTheNextTaskScan() throws Exception {
		runApps();
		Activity list = openRow(1);
		list.findViewById(R.id.title_right).performClick();
		Activity ignore = AppStart.launch(shadowOf(list).getNextStartedActivity());
		String shown = AppStart.describe(ignore);
		assertTrue(shown, shown.contains("Game") && shown.contains("Mail"));
		// The ignore list shows Game before Mail, so row 0 is Game and row 1 is Mail.
		assertTrue(shown, shown.indexOf("Game") < shown.indexOf("Mail"));
		// Row 1 is clicked twice to check and then uncheck Mail, leaving only Game stored under
		// task_enum.
		clickRow(ignore, R.id.ignore_list_view, 1);
		clickRow(ignore, R.id.ignore_list_view, 1);
		clickRow(ignore, R.id.ignore_list_view, 0);
		assertEquals("com.example.game", new ScanItemDao(app).getByEnumType("task_enum").get(0).getPackageName());
		assertEquals(1, new ScanItemDao(app).getByEnumType("task_enum").size());

		PreferenceActivity settings = openSettings();
		clickPreference(settings, R.string.pre_key_ignore_list);
		// The settings entry must open the same ignore list screen.
		assertEquals(ignore.getComponentName(), shadowOf(settings).getNextStartedActivity().getComponent());
		shown = AppStart.describe(openRow(1));
		assertTrue(shown, shown.contains("Running apps(2)") && !shown.contains("Game"));
	}

	@Test
	public void shortcutIsAddedOnceAndStopsTheBackgroundApps() throws Exception {
		runApps();
		PreferenceActivity settings = openSettings();
		clickPreference(settings, R.string.pre_key_add_shortcut_for_optimization);
		// The first click shows the off toast and the second the on toast; only one shortcut is
		// pinned after both.
		assertEquals(app.getString(R.string.onekey_optimization_switch_off), ShadowToast.getTextOfLatestToast());
		clickPreference(settings, R.string.pre_key_add_shortcut_for_optimization);
		assertEquals(app.getString(R.string.onekey_optimization_switch_on), ShadowToast.getTextOfLatestToast());
		ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
		assertEquals(1, shortcuts.getPinnedShortcuts().size());

		final Activity oneKey = AppStart.launch(shortcuts.getPinnedShortcuts().get(0).getIntent());
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The positive button shows once the one-key run has finished.
				return oneKey.findViewById(R.id.btn_positive).getVisibility() == View.VISIBLE;
			}
		});
		// Mail's 3072 kB plus Game's 512 kB; the unknown package and this app are not counted.
		long freed = (3072 + 512) * 1024L;
		assertTrue(AppStart.describe(oneKey).contains("2 app(s) stopped, " + Formatter.formatFileSize(app, freed)));
		assertEquals(freed, new AppPrefs().getCleanupTotalSize());
		assertTrue(new AppPrefs().getLastSpeedupTime() > 0);
	}

	@Test
	public void junkFileListIsEmptyWithoutSdCardAndClosingItEndsItsWorkerThread() throws Exception {
		// No storage state is set here, so the junk list shows the empty content text.
		assertTrue(AppStart.describe(openRow(3)).contains("Junk files(0)\n  " + app.getString(R.string.no_content)));
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		clickRow(main, R.id.view_listView, 3);
		// The list is built through a controller rather than openRow so the test can destroy it.
		ActivityController<?> list = Robolectric.buildActivity(PerformanceActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		// The private worker thread is read by reflection to check that destroying the screen ends
		// it within five seconds.
		Thread worker = ReflectionHelpers.getField(list.get(), "workerThread");
		list.destroy();
		worker.join(5000);
		assertFalse(worker.isAlive());
	}

	/**
	 * Mail runs two processes of 2048 and 1024 kB, Game one of 512 kB (see ProcessMemoryShadow),
	 * besides this app and a process of no installed app.
	 */
	private void runApps() {
		install("com.example.mail", "Mail");
		install("com.example.game", "Game");
		// These processes give Mail 3072 kB and Game 512 kB in total; com.example.gone has no
		// installed package.
		shadowOf(am).setProcesses(Arrays.asList(new RunningAppProcessInfo("com.example.mail", 2048, null),
				new RunningAppProcessInfo("com.example.mail:sync", 1024, null),
				new RunningAppProcessInfo("com.example.game", 512, null),
				new RunningAppProcessInfo("com.example.gone", 999, null),
				new RunningAppProcessInfo(app.getPackageName(), 256, null)));
	}

	/**
	 * Installs a package whose label is the given name, so lists show it by that name.
	 */
	private void install(String packageName, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * Stores stats for the default volume and the current user, where the cache scan reads them.
	 */
	private void cache(String packageName, long bytes) {
		StorageStats stats = new StorageStats();
		stats.cacheBytes = bytes;
		shadowOf(app.getSystemService(StorageStatsManager.class)).addStorageStats(StorageManager.UUID_DEFAULT,
				packageName, Process.myUserHandle(), stats);
	}

	/**
	 * Creates missing parent folders and writes 100 zero bytes, so every file has content to
	 * delete.
	 */
	private File write(File dir, String path) throws Exception {
		File file = new File(dir, path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[100]);
		out.close();
		return file;
	}

	/** Clicks the home screen's row and shows the started list once its scan is done. */
	private Activity openRow(int row) throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		clickRow(main, R.id.view_listView, row);
		final Activity list = AppStart.launch(shadowOf(main).getNextStartedActivity());
		// The bottom bar or the empty view becomes visible only when the scan has finished.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return list.findViewById(R.id.layout_bottom).getVisibility() == View.VISIBLE
						|| list.findViewById(R.id.layout_no_content).getVisibility() == View.VISIBLE;
			}
		});
		return list;
	}

	private PreferenceActivity openSettings() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Menu item id 2 opens the settings screen.
		main.onOptionsItemSelected(new RoboMenuItem(2));
		return (PreferenceActivity) AppStart.launch(shadowOf(main).getNextStartedActivity());
	}

	private void clickPreference(PreferenceActivity settings, int key) {
		Preference preference = settings.findPreference(app.getString(key));
		// Calls the click listener directly, as a click on the preference row would.
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	private void clickRow(Activity activity, int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// Passes no view, so the list's item click listener gets position and id both equal to the
		// row.
		list.performItemClick(null, position, position);
	}

	/** The text of the result dialog that cleaning ends with. */
	private String resultText() throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				// The dialog counts as the result only once it shows an OK button, so progress
				// dialogs shown earlier are skipped.
				return dialog != null && dialog.isShowing() && AppStart.texts(dialog.getWindow().getDecorView()).contains(app.getString(R.string.ok));
			}
		});
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_message)).getText()
				.toString();
	}

	private void await(Callable<Boolean> done) throws Exception {
		// The scans run on their own threads: up to 20 s on a busy machine.
		for (long end = System.currentTimeMillis() + 20000; !done.call() && System.currentTimeMillis() < end;) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		// Checking once more after the loop fails the test when the time runs out.
		assertTrue(done.call());
	}
}
