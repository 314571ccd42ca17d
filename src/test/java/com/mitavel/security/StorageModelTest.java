/*
 * Robolectric tests for the app's stored data and model types: referrer parsing into campaign
 * fields, database install through AppPrefs, the scan-item, log and contact-backup stores, and the
 * equality, joining and sorting rules of several model classes. Each test builds its objects
 * directly against the sandboxed Application. Within a test, files and preferences written by one
 * call are seen by the next, and firstStartAndVersionChangeInstallDatabases depends on that.
 */
package com.mitavel.security;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.mitavel.security.contacts.DrainType;
import com.mitavel.security.model.*;
import com.mitavel.security.storage.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.*;
import java.util.concurrent.*;

@RunWith(RobolectricTestRunner.class)
public class StorageModelTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void referrerIsSplitIntoCampaignFields() {
		ReferrerPrefs prefs = new ReferrerPrefs();
		// The input is still percent-encoded (%3D is = and %26 is &), so source and term can only
		// come out as plain values if parsing decodes before it splits; getReferrer keeps the raw
		// encoded string.
		prefs.parseReferrer("utm_source%3Dshop%26utm_term%3Dsafe%26utm_content%3Da%3Db%26junk");
		assertEquals("shop", prefs.getUtmSource());
		assertEquals("safe", prefs.getUtmTerm());
		assertEquals("utm_source%3Dshop%26utm_term%3Dsafe%26utm_content%3Da%3Db%26junk", prefs.getReferrer());
		// A referrer with no key=value pairs ends up as the medium.
		prefs.parseReferrer("organic");
		assertEquals("organic", prefs.getUtmMedium());
	}

	@Test
	public void firstStartAndVersionChangeInstallDatabases() {
		File virusDb = new File(DbPathProvider.getVirusDbPath());
		File adDb = new File(DbPathProvider.getAdDbPath());
		assertFalse(virusDb.exists());
		// Constructing AppPrefs is what installs both databases on first start, so the existence
		// check above must run before it.
		AppPrefs prefs = new AppPrefs();
		assertTrue(prefs.isFirstStart());
		assertEquals("3.0", prefs.getVersion());
		assertEquals("values-en", prefs.getLanguage());
		assertTrue(prefs.isAutoStart());
		assertTrue(virusDb.length() > 0 && adDb.length() > 0);

		// Once the first start is over, a deleted database is not restored by a plain
		// construction; only a version change brings it back.
		virusDb.delete();
		new AppPrefs();
		assertFalse(virusDb.exists());
		// Storing an older version makes the next construction see a version change, which
		// rewrites the version and reinstalls the deleted virus database.
		prefs.setVersion("2.0");
		new AppPrefs();
		assertEquals("3.0", prefs.getVersion());
		assertTrue(virusDb.length() > 0);
	}

	/**
	 * The item name is derived from the package, so a lookup can be checked by the name it
	 * returns.
	 */
	private static ScanItem item(String type, String pkg) {
		ScanItem item = new ScanItem();
		item.setEnumType(type);
		item.setPackageName(pkg);
		item.setItemName(pkg + " name");
		return item;
	}

	@Test
	public void ignoredScanItemsAndLogsAreStoredByType() {
		ScanItemDao scans = new ScanItemDao(app);
		scans.insert(item("cache", "x.a"));
		scans.insert(item("cache", "x.b"));
		scans.insert(item("process", "x.a"));
		// Lookup matches on both type and package: the process entry for x.a is found, but x.b
		// exists only as a cache entry.
		assertEquals("x.a name", scans.getByItem(item("process", "x.a")).getItemName());
		assertNull(scans.getByItem(item("process", "x.b")));
		assertEquals(2, scans.getByEnumType("cache").size());
		// delete reports whether a row went away, so deleting the same item a second time returns
		// false.
		assertTrue(scans.delete(item("cache", "x.a")));
		assertFalse(scans.delete(item("cache", "x.a")));
		assertEquals("x.b", scans.getByEnumType("cache").get(0).getPackageName());

		LogItemDao logs = new LogItemDao(app);
		logs.insert(new LogItem(1, "one"));
		logs.insert(new LogItem(1, "two"));
		logs.insert(new LogItem(2, "other"));
		assertEquals(2, logs.getByType(1).size());
		// deleteByType also returns false once no rows of that type remain, and leaves rows of
		// other types in place.
		assertTrue(logs.deleteByType(1));
		assertFalse(logs.deleteByType(1));
		assertEquals(0, logs.getByType(1).size());
		assertEquals(1, logs.getByType(2).size());
	}

	@Test
	public void contactBackupRowsAreInsertedTogether() throws Exception {
		ContactBackupDao dao = new ContactBackupDao();
		// An empty list inserts nothing and returns false.
		assertFalse(dao.insertAll(new ArrayList<CloudBackupInfo>()));
		assertTrue(dao.insertAll(Arrays.asList(new CloudBackupInfo(1, 11), new CloudBackupInfo(2, 22))));
		assertTrue(dao.insertAll(Arrays.asList(new CloudBackupInfo(3, 33))));
		// A fresh DAO on another thread must see the committed rows; the 5 second timeout keeps a
		// hang from stalling the run, and get(1) holding hash 22 expects insertion order.
		List<CloudBackupInfo> all = Executors.newSingleThreadExecutor().submit(() -> new ContactBackupDao().getAll())
				.get(5, TimeUnit.SECONDS);
		assertEquals(3, all.size());
		assertEquals(22, all.get(1).getHash());
	}

	@Test
	public void listEntriesAreEqualByNumberAndType() {
		// Equality uses phone number and type only: a and b differ in name yet are equal, c
		// differs in type, so the set holds two.
		BlackWhiteList a = new BlackWhiteList(), b = new BlackWhiteList(), c = new BlackWhiteList();
		a.setPhoneNumber("123");
		a.setContactName("Ann");
		b.setPhoneNumber("123");
		c.setPhoneNumber("123");
		c.setType(1);
		assertEquals(a, b);
		assertNotEquals(a, c);
		assertEquals(new HashSet<>(Arrays.asList(a, b, c)).size(), 2);
	}

	@Test
	public void adInfoJoinsRawEntries() {
		AdInfo info = new AdInfo();
		info.addRawInfo("a;x");
		info.addRawInfo("b;y");
		// Raw entries are joined with #, and the copy constructor carries the joined string over.
		assertEquals("a;x#b;y", info.mRawAdInfo);
		assertEquals("a;x#b;y", new AdInfo(info).mRawAdInfo);
		info.clear();
		info.addRawInfo("c");
		assertEquals("c", info.mRawAdInfo);
		// parse splits on # back into the list, and an empty string fails.
		assertTrue(info.parse("a;x#b;y"));
		assertEquals(Arrays.asList("a;x", "b;y"), info.mAdInfoList);
		assertFalse(info.parse(""));
	}

	@Test
	public void batterySippersSortByDrainAndNameThePackage() {
		PackageInfo pi = new PackageInfo();
		pi.packageName = "x.drain";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = "x.drain";
		pi.applicationInfo.nonLocalizedLabel = "Drainer";
		pi.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
		shadowOf(app.getPackageManager()).installPackage(pi);
		// Only the installed package gets a label, icon and flags from the package manager; the
		// unknown one keeps a null name.
		BatterySipper known = new BatterySipper(app, "x.drain", 3, 10001);
		BatterySipper unknown = new BatterySipper(app, "x.none", 5, 10002);
		assertEquals("Drainer", known.appName);
		assertNotNull(known.appIcon);
		assertTrue((known.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
		assertEquals(DrainType.APP, known.getDrainType());
		assertNull(unknown.appName);
		List<BatterySipper> list = new ArrayList<>(Arrays.asList(known, unknown));
		// Sorting puts the sipper built with 5 ahead of the one built with 3, so the higher drain
		// comes first.
		Collections.sort(list);
		assertSame(unknown, list.get(0));
	}
}
