/*
 * Robolectric tests of the contacts backup screen: backup, restore, sign-in on demand, network and
 * token failures, cancel, and the privacy policy row. setUp starts a fresh local cloud server and
 * registers an in-memory contacts provider. It holds two contacts with data and one raw contact
 * without any, so a full backup uploads 2. Outcomes are read from the final dialog's message, the
 * screen header, the log_item table, the server's stored Base64 backup and AutoStartSetter's last
 * backup time.
 */
package com.mitavel.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Base64;
import android.widget.ListView;
import android.widget.TextView;

import com.mitavel.security.activity.AccountManagerActivity;
import com.mitavel.security.activity.MainActivity;
import com.mitavel.security.activity.PrivacyPolicyActivity;
import com.mitavel.security.api.CloudClient;
import com.mitavel.security.contacts.DateUtils;
import com.mitavel.security.storage.AccountSession;
import com.mitavel.security.storage.AutoStartSetter;
import com.mitavel.security.storage.DatabaseHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
	private static final String EMAIL = "ann@example.com";
	private final Application app = RuntimeEnvironment.getApplication();
	private CloudServer server;

	/** The device's contacts provider, which Robolectric lacks: its three tables in memory. */
	public static class ContactsProvider extends ContentProvider {
		/**
		 * In-memory database made in onCreate; it lives only as long as the provider instance.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			// The defaults let a raw contact be inserted from empty ContentValues, as setUp does,
			// and still have version 1 and not be deleted.
			db.execSQL("create table t_raw_contacts (_id integer primary key, version default 1, account_name,"
					+ " account_type, aggregation_mode, deleted default 0)");
			String data = "create table t_data (_id integer primary key, raw_contact_id, mimetype, data_version";
			// Appends data1 through data15 to the column list, the data columns the contacts
			// contract uses.
			for (int i = 1; i <= 15; i++) {
				data += ", data" + i;
			}
			db.execSQL(data + ")");
			db.execSQL("create table t_groups (_id integer primary key, title)");
			return true;
		}

		private String table(Uri uri) {
			// Only the first path segment picks the table: raw_contacts maps to t_raw_contacts and
			// data to t_data. Further segments, such as an id, are ignored, so any filtering comes
			// from the where clause alone.
			return "t_" + uri.getPathSegments().get(0);
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			return db.query(table(uri), columns, where, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Returns the table URI with the new row id appended, which addContact parses back;
			// db.insert gives -1 on failure.
			return ContentUris.withAppendedId(uri, db.insert(table(uri), "_id", values));
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return db.delete(table(uri), where, args);
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return db.update(table(uri), values, where, args);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		// Registering under ContactsContract.AUTHORITY routes the app's own resolver calls for
		// contacts to this provider.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		addContact("Ann", "Lee", "+15550100", EMAIL);
		addContact("Bob", "Ray", "+15550111", null);
		// A raw contact with no data rows, which the backup must skip.
		app.getContentResolver().insert(RawContacts.CONTENT_URI, new ContentValues());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void backupWhileSignedOutOpensSignInAndBacksUpWhenItSucceeds() throws Exception {
		Activity screen = openBackupScreen();
		// Row 0 is backup; while signed out, it starts the sign-in screen for a result instead.
		click(screen, 0);
		ShadowActivity.IntentForResult signIn = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(AccountManagerActivity.class.getName(), signIn.intent.getComponent().getClassName());

		signIn();
		// Signing in first and then delivering RESULT_OK lets the screen continue the backup it
		// deferred.
		shadowOf(screen).receiveResult(signIn.intent, Activity.RESULT_OK, null);
		assertEquals(app.getString(R.string.text_backup_contacts, 2), message(awaitResult(ShadowDialog.getLatestDialog())));
	}

	@Test
	public void backupUploadsContactsWithDataAndShowsCountTimeAndLog() throws Exception {
		signIn();
		Activity screen = openBackupScreen();
		assertEquals(app.getString(R.string.text_backup_contacts, 2), confirmAndAwait(screen, 0));
		// The server keeps the upload as Base64; decoding gives the JSON text with the contact
		// fields.
		String backup = new String(Base64.decode(server.account(EMAIL).backup, Base64.DEFAULT), "UTF-8");
		assertTrue(backup, backup.contains("\"firstname\":\"Ann\"") && backup.contains("\"lastname\":\"Lee\""));
		long time = new AutoStartSetter().getLastBackupTime();
		assertTrue(header(screen).contains(DateUtils.formatTime(time, "yyyy-MM-dd HH:mm:ss")));
		assertTrue(header(screen).contains(": 3"));
		// Log rows read as type:message. In these tests a success is logged as type 0, and a
		// failure or cancel as type 1.
		assertTrue(logs().contains("0:" + app.getString(R.string.log_backup_success)));

		// A second backup with nothing changed is refused with no_need_backup.
		click(screen, 0);
		assertEquals(app.getString(R.string.no_need_backup), message(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void changedContactIsBackedUpAgain() throws Exception {
		signIn();
		Activity screen = openBackupScreen();
		confirmAndAwait(screen, 0);
		ContentValues number = new ContentValues();
		number.put(Phone.NUMBER, "+15550199");
		// Changing Bob's number in data1 changes his contact, so the next backup uploads both
		// contacts again.
		app.getContentResolver().update(Data.CONTENT_URI, number, Data.DATA1 + "=?", new String[] { "+15550111" });
		assertEquals(app.getString(R.string.text_backup_contacts, 2), confirmAndAwait(screen, 0));
	}

	@Test
	public void backupWithoutNetworkSaysSo() throws Exception {
		signIn();
		// With no active network, the screen reports network_unavailable_desc without waiting for
		// a result.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity screen = openBackupScreen();
		click(screen, 0);
		clickButton(ShadowDialog.getLatestDialog(), R.id.dlg_positive);
		assertEquals(app.getString(R.string.network_unavailable_desc), message(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void unreachableServerFailsBackupWithNetworkMessageAndLog() throws Exception {
		signIn();
		Activity screen = openBackupScreen();
		// The server stops after the screen opens, so the upload itself fails and the backup time
		// stays -1.
		server.stop();
		assertEquals(app.getString(R.string.network_unavailable_desc), confirmAndAwait(screen, 0));
		assertTrue(logs().contains("1:" + app.getString(R.string.log_backup_failed)));
		assertEquals(-1, new AutoStartSetter().getLastBackupTime());
	}

	@Test
	public void restoreBringsClearedContactsBack() throws Exception {
		signIn();
		Activity screen = openBackupScreen();
		confirmAndAwait(screen, 0);
		TreeSet<String> before = contacts();
		// Deletes every data row and raw contact so restore has to recreate them; both backed-up
		// contacts come back.
		app.getContentResolver().delete(Data.CONTENT_URI, null, null);
		app.getContentResolver().delete(RawContacts.CONTENT_URI, null, null);

		assertEquals(app.getString(R.string.contacts_restore_completed_tips, 2, 2), confirmAndAwait(screen, 1));
		assertEquals(before, contacts());
		// The row strings show the name row with lowercase phonetic names, and the organization
		// row of company, type, title, department and description.
		assertTrue(before.toString(), before.toString().contains("|Ann|Lee|null|null|null|ann|null|lee")
				&& before.toString().contains("|Acme|1|null|Engineer|Research|Builds tools|"));
	}

	@Test
	public void restoreSkipsContactsAlreadyOnTheDevice() throws Exception {
		signIn();
		Activity screen = openBackupScreen();
		confirmAndAwait(screen, 0);
		// The device still holds every contact, so none is restored.
		assertEquals(app.getString(R.string.contacts_restore_completed_tips, 0, 3), confirmAndAwait(screen, 1));
	}

	@Test
	public void restoreWithNothingOnServerSaysSo() throws Exception {
		signIn();
		assertEquals(app.getString(R.string.not_need_restore), confirmAndAwait(openBackupScreen(), 1));
	}

	@Test
	public void unreadableBackupFailsRestore() throws Exception {
		signIn();
		// A Base64 value that the restore cannot read as a backup.
		server.account(EMAIL).backup = "bm90IGEgYmFja3Vw";
		assertEquals(app.getString(R.string.restore_failed), confirmAndAwait(openBackupScreen(), 1));
	}

	@Test
	public void refusedTokenSignsOutAndAsksToSignIn() throws Exception {
		// A token the server never issued, stored with an empty profile. The first server call
		// refuses it, which must sign out and update the header.
		new AccountSession().login(EMAIL, "expired", new JSONObject());
		Activity screen = openBackupScreen();
		assertEquals(app.getString(R.string.token_error), confirmAndAwait(screen, 1));
		assertFalse(new AccountSession().isLoggedIn());
		assertTrue(header(screen).contains(app.getString(R.string.anti_theft_not_logged_in)));
	}

	@Test
	public void cancellingBackupStopsItAndLogsTheCancel() throws Exception {
		signIn();
		Activity screen = openBackupScreen();
		click(screen, 0);
		clickButton(ShadowDialog.getLatestDialog(), R.id.dlg_positive);
		Dialog progress = ShadowDialog.getLatestDialog();
		clickButton(progress, R.id.dlg_negative);
		// Gives the background work 1.5 s of real time to stop before the looper runs what it
		// posted.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		// No later dialog replaced the progress dialog, and it has been dismissed.
		assertTrue(ShadowDialog.getLatestDialog() == progress && !progress.isShowing());
		assertTrue(logs().contains("1:" + app.getString(R.string.log_backup_cancel)));
		assertEquals(-1, new AutoStartSetter().getLastBackupTime());
	}

	@Test
	public void privacyPolicyRowOpensPolicyPage() throws Exception {
		Activity screen = openBackupScreen();
		click(screen, 2);
		Activity policy = AppStart.launch(shadowOf(screen).getNextStartedActivity());
		assertTrue(policy instanceof PrivacyPolicyActivity);
		assertEquals("file:///android_asset/html/PrivacyPolicy.html",
				shadowOf((android.webkit.WebView) policy.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	private void addContact(String given, String family, String phone, String email) {
		ContentResolver resolver = app.getContentResolver();
		long id = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
		// StructuredName columns: data2 is the given name and data3 the family name. data7 and
		// data9 are the phonetic given and family names, here the lowercase forms.
		insertData(id, StructuredName.CONTENT_ITEM_TYPE, null, given, family, null, null, null,
				given.toLowerCase(), null, family.toLowerCase());
		// Phone type 2 is TYPE_MOBILE.
		insertData(id, Phone.CONTENT_ITEM_TYPE, phone, "2");
		if (email != null) {
			// Email type 1 is TYPE_HOME.
			insertData(id, Email.CONTENT_ITEM_TYPE, email, "1");
			// Organization columns: data1 company, data2 type 1 (TYPE_WORK), data4 title, data5
			// department, data6 job description.
			insertData(id, Organization.CONTENT_ITEM_TYPE, "Acme", "1", null, "Engineer", "Research", "Builds tools");
		}
	}

	private void insertData(long rawId, String mimetype, String... values) {
		ContentValues row = new ContentValues();
		row.put(Data.RAW_CONTACT_ID, rawId);
		row.put(Data.MIMETYPE, mimetype);
		for (int i = 0; i < values.length; i++) {
			// values[i] goes to column data(i+1); a null stays null.
			row.put("data" + (i + 1), values[i]);
		}
		app.getContentResolver().insert(Data.CONTENT_URI, row);
	}

	/** The device's contact data rows: the type, then columns data1 to data9. */
	private TreeSet<String> contacts() {
		TreeSet<String> out = new TreeSet<String>();
		// A sorted set compares the rows regardless of their order and row ids.
		Cursor cursor = app.getContentResolver().query(Data.CONTENT_URI, new String[] { Data.MIMETYPE, Data.DATA1,
				Data.DATA2, Data.DATA3, Data.DATA4, Data.DATA5, Data.DATA6, Data.DATA7, Data.DATA8, Data.DATA9 },
				null, null, null);
		while (cursor.moveToNext()) {
			StringBuilder row = new StringBuilder(cursor.getString(0));
			for (int i = 1; i <= 9; i++) {
				// A null column is appended as the text null, which the expected strings in
				// restoreBringsClearedContactsBack contain.
				row.append('|').append(cursor.getString(i));
			}
			out.add(row.toString());
		}
		cursor.close();
		return out;
	}

	private void signIn() throws Exception {
		// Signs in through CloudClient instead of the screen, then stores the answer's token and
		// profile as the app does.
		JSONObject answer = CloudClient.call("login", new JSONObject().put("email", EMAIL).put("password", "secret"));
		new AccountSession().login(EMAIL, answer.getString("token"), answer.getJSONObject("profile"));
	}

	private Activity openBackupScreen() throws Exception {
		Activity main = Robolectric.setupActivity(MainActivity.class);
		// List row 5 on the home screen opens the backup screen.
		click(main, 5);
		return AppStart.launch(shadowOf(main).getNextStartedActivity());
	}

	private void click(Activity activity, int row) {
		shadowOf((ListView) activity.findViewById(R.id.view_listView)).performItemClick(row);
	}

	private void clickButton(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	/** Clicks the row, confirms, and returns the message of the dialog that ends the work. */
	private String confirmAndAwait(Activity screen, int row) throws Exception {
		click(screen, row);
		clickButton(ShadowDialog.getLatestDialog(), R.id.dlg_positive);
		return message(awaitResult(ShadowDialog.getLatestDialog()));
	}

	private Dialog awaitResult(Dialog progress) throws Exception {
		// Up to 40 polls of 250 ms, about 10 s. The first showing dialog other than the progress
		// one is the result.
		for (int wait = 0; wait < 40; wait++) {
			Thread.sleep(250);
			shadowOf(Looper.getMainLooper()).idle();
			Dialog latest = ShadowDialog.getLatestDialog();
			if (latest != progress && latest.isShowing()) {
				return latest;
			}
		}
		fail("the work did not end");
		return null;
	}

	private String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.dlg_message)).getText().toString();
	}

	private String header(Activity screen) {
		// Takes the texts of the whole window the header belongs to, so the time and count lines
		// are both included.
		return AppStart.texts(screen.findViewById(R.id.protection_list_header_line1_tv).getRootView());
	}

	private List<String> logs() throws Exception {
		List<String> out = new ArrayList<String>();
		for (String[] row : DatabaseHelper.getInstance(app).getLogItemDao()
				.queryRaw("select type, message from log_item").getResults()) {
			out.add(row[0] + ":" + row[1]);
		}
		return out;
	}
}
