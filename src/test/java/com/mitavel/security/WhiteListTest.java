/*
 * Robolectric UI tests for the white list, blocked-call and blocked-message screens, reached from
 * the home screen's list in MainActivity. A ContentProvider registered for the call log, contacts
 * and SMS authorities supplies the rows the import pickers read and receives the row a restored
 * message writes, while BlackWhiteDao and BlockHistoryDao seed and read the app's own database.
 * setUp empties the type-0 list entries and both history categories, so checks on stored rows see
 * only what the test added. Picker results are passed back to the list by hand with receiveResult.
 */
package com.mitavel.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.Telephony.Sms;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.mitavel.security.activity.MainActivity;
import com.mitavel.security.model.BlackWhiteList;
import com.mitavel.security.model.BlockHistoryEntity;
import com.mitavel.security.storage.BlackWhiteDao;
import com.mitavel.security.storage.BlockHistoryDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WhiteListTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Provider provider = new Provider();
	private final BlackWhiteDao whiteDao = new BlackWhiteDao(app);
	private final BlockHistoryDao historyDao = new BlockHistoryDao(app);

	/**
	 * Robolectric emulates none of the call log, contacts and SMS providers: rows by content URI,
	 * each query answering the projection's columns in the order the rows were put in.
	 */
	public static class Provider extends ContentProvider {
		/**
		 * Rows are kept per exact Uri, so a query sees only rows inserted under the identical Uri.
		 */
		final Map<Uri, List<ContentValues>> rows = new HashMap<>();

		public boolean onCreate() {
			return true;
		}

		public Uri insert(Uri uri, ContentValues values) {
			// Every insert appends, duplicates included, and the Uri passed in is returned without
			// a row id.
			rows.computeIfAbsent(uri, k -> new ArrayList<>()).add(values);
			return uri;
		}

		/**
		 * Selection, arguments and sort are ignored: every row under the Uri comes back in
		 * insertion order, and a column missing from a row reads as null.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			for (ContentValues row : rows.getOrDefault(uri, new ArrayList<>())) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < values.length; i++) {
					values[i] = row.get(projection[i]);
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		// One provider under all three authorities lets a single rows map answer every Uri the
		// screens query.
		for (String authority : new String[] { CallLog.AUTHORITY, "com.android.contacts", "sms" }) {
			ShadowContentResolver.registerProviderInternal(authority, provider);
		}
		// The app's database outlives a test in the shared sandbox.
		for (BlackWhiteList item : whiteDao.getByType(0)) {
			whiteDao.delete(item);
		}
		historyDao.deleteByCategory(BlockHistoryEntity.CALL_LOG);
		historyDao.deleteByCategory(BlockHistoryEntity.SMS);
	}

	/**
	 * Takes alternating column and value arguments, so it expects an even count.
	 */
	private void put(Uri uri, String... pairs) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put(pairs[i], pairs[i + 1]);
		}
		provider.insert(uri, values);
	}

	/** Clicks the home screen's row and brings up the screen it starts. */
	private Activity open(int row) throws Exception {
		// setupActivity runs the activity through create, start and resume, so its home list is
		// filled before the click.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		((ListView) main.findViewById(R.id.view_listView)).performItemClick(null, row, row);
		return AppStart.launch(shadowOf(main).getNextStartedActivity());
	}

	private static String shown(Activity activity) {
		// Idles the main looper first so posted list updates are laid out before the text is read.
		shadowOf(Looper.getMainLooper()).idle();
		return AppStart.texts(activity.findViewById(R.id.lv_black_white_list));
	}

	private static void clickDialogButton(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** Opens the white list, picks the add menu's entry, lets the picker act and hands back its result. */
	private Activity add(int menuEntry, Picker picker) throws Exception {
		// Row 6 opens the white list, whose button1 brings up the add menu; the menu entry chooses
		// the source screen.
		Activity list = open(6);
		list.findViewById(android.R.id.button1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(menuEntry);
		// The picker is started for a result, so its intent is taken from that record and the
		// result is later delivered to the list with receiveResult.
		Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
		Activity screen = AppStart.launch(intent);
		picker.act(screen);
		// Confirming must finish the picker; the result code and intent it set are then passed
		// back.
		screen.findViewById(android.R.id.button1).performClick();
		assertTrue(screen.isFinishing());
		shadowOf(list).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return list;
	}

	interface Picker {
		void act(Activity screen) throws Exception;
	}

	/**
	 * Clicks the given rows of the screen's list in order to tick them.
	 */
	private static Picker tick(int... rows) {
		return screen -> {
			ListView list = screen.findViewById(R.id.lv_black_white_list);
			for (int row : rows) {
				list.performItemClick(null, row, row);
			}
		};
	}

	/**
	 * Lists stored entries as number and name, sorted so checks do not depend on storage order; a
	 * missing name shows as null.
	 */
	private List<String> stored() {
		List<String> numbers = new ArrayList<>();
		for (BlackWhiteList item : whiteDao.getByType(0)) {
			numbers.add(item.getPhoneNumber() + " " + item.getContactName());
		}
		numbers.sort(null);
		return numbers;
	}

	@Test
	public void emptyWhiteListSaysSo() throws Exception {
		Activity list = open(6);
		assertTrue(AppStart.describe(list).contains(app.getString(R.string.anti_harass_no_white_list)));
		// With nothing listed, the delete button is disabled.
		assertFalse(list.findViewById(android.R.id.button2).isEnabled());
	}

	@Test
	public void addManuallyRefusesEmptyNumberThenAddsTypedNumberAndName() throws Exception {
		Activity list = add(3, screen -> {
			// Confirming with an empty number shows a toast and keeps the screen open.
			screen.findViewById(android.R.id.button1).performClick();
			assertEquals(app.getString(R.string.whitelist_number_empty), ShadowToast.getTextOfLatestToast());
			assertFalse(screen.isFinishing());
			((EditText) screen.findViewById(R.id.edit_number)).setText("5551234");
			((EditText) screen.findViewById(R.id.edit_name)).setText("Ann");
		});
		assertEquals(List.of("5551234 Ann"), stored());
		assertTrue(shown(list).contains("Ann\n  5551234"));
	}

	@Test
	public void importFromCallLogAddsTickedNumbersOnceEach() throws Exception {
		// The call log holds a repeated number and an empty one; the picker drops the empty row
		// and shows the repeat once, so rows 0 and 2 are the first and third distinct numbers.
		put(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, "5550001", CallLog.Calls.CACHED_NAME, "Bob");
		put(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, "");
		put(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, "5550001", CallLog.Calls.CACHED_NAME, "Bob");
		put(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, "5550002");
		put(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, "5550003");
		Activity list = add(0, screen -> {
			assertEquals("  Bob\n  5550001\n  5550002\n  5550003", shown(screen));
			tick(0, 2).act(screen);
		});
		// A number without a cached name is stored with a null name.
		assertEquals(List.of("5550001 Bob", "5550003 null"), stored());
		assertTrue(shown(list).contains("Bob\n  5550001"));
	}

	@Test
	public void importFromContactsAddsTickedNumbers() throws Exception {
		put(Phone.CONTENT_URI, Phone.NUMBER, "5550011", Phone.DISPLAY_NAME, "Cid");
		put(Phone.CONTENT_URI, Phone.NUMBER, "5550012", Phone.DISPLAY_NAME, "Dee");
		// Entry 1 imports from contacts, and ticking row 1 picks only the second contact.
		add(1, tick(1));
		assertEquals(List.of("5550012 Dee"), stored());
	}

	@Test
	public void importFromMessagesAddsTickedSendersWithTheirContactNames() throws Exception {
		put(Sms.Inbox.CONTENT_URI, Sms.ADDRESS, "5550021");
		put(Sms.Inbox.CONTENT_URI, Sms.ADDRESS, "5550022");
		// Sender names come from a PhoneLookup query on the filter Uri with the number appended,
		// which the provider answers only for this exact Uri.
		put(Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, "5550022"), PhoneLookup.DISPLAY_NAME, "Eve");
		add(2, screen -> {
			// The names of the rows in view are looked up on the loader thread.
			for (int i = 0; i < 200 && !shown(screen).contains("Eve"); i++) {
				// Polls up to 200 times at 100 ms, about 20 seconds, with shown idling the main
				// looper each round.
				Thread.sleep(100);
			}
			assertTrue(shown(screen).contains("Eve"));
			tick(0, 1).act(screen);
		});
		assertEquals(List.of("5550021 null", "5550022 Eve"), stored());
	}

	@Test
	public void tickedEntriesAreDeletedAfterConfirmationOnly() throws Exception {
		for (String number : new String[] { "5550031", "5550032", "5550033" }) {
			BlackWhiteList item = new BlackWhiteList();
			item.setPhoneNumber(number);
			whiteDao.insert(item);
		}
		Activity list = open(6);
		ListView rows = list.findViewById(R.id.lv_black_white_list);
		// Lays the list out so getChildAt returns row views; the clicks then tick rows 0 and 2.
		shown(list);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		list.findViewById(android.R.id.button2).performClick();
		// Cancelling the confirmation must leave all three entries; only the positive button
		// deletes the ticked ones.
		clickDialogButton(R.id.dlg_negative);
		assertEquals(3, stored().size());
		list.findViewById(android.R.id.button2).performClick();
		clickDialogButton(R.id.dlg_positive);
		assertEquals(List.of("5550032 null"), stored());
		// The list is reloaded after the delete and shows only the unticked number.
		assertEquals("  5550032", shown(list));
	}

	/**
	 * Seeds one history row; read 0 is shown with the unread marker, as the checks below expect.
	 */
	private void blocked(String category, String number, long date, int read, String body) {
		BlockHistoryEntity entity = new BlockHistoryEntity();
		entity.setCategory(category);
		entity.setPhoneNumber(number);
		entity.setDate(date);
		entity.setRead(read);
		entity.setMsgBody(body);
		historyDao.insert(entity);
	}

	/** The row at the list's flat position (groups, and the expanded group's buttons) as laid out. */
	private static View row(Activity activity, int position) {
		shown(activity);
		// getChildAt covers only laid-out rows: the group rows, plus the expanded group's button
		// row right after it.
		return ((ExpandableListView) activity.findViewById(R.id.lv_black_white_list)).getChildAt(position);
	}

	private static void expand(Activity activity, int group) {
		ExpandableListView list = activity.findViewById(R.id.lv_black_white_list);
		list.performItemClick(row(activity, group), group, group);
	}

	@Test
	public void blockedCallsShowNewestFirstMarkUnreadUntilExpandedAndCallBack() throws Exception {
		blocked(BlockHistoryEntity.CALL_LOG, "5550041", 1000, 1, null);
		blocked(BlockHistoryEntity.CALL_LOG, "5550042", 2000, 0, null);
		Activity calls = open(7);
		String text = shown(calls);
		// Newest first: the row dated 2000 must appear before the one dated 1000.
		assertTrue(text, text.indexOf("5550042") >= 0 && text.indexOf("5550042") < text.indexOf("5550041"));
		assertEquals(View.VISIBLE, row(calls, 0).findViewById(R.id.image_read_type_img).getVisibility());
		assertEquals(View.INVISIBLE, row(calls, 1).findViewById(R.id.image_read_type_img).getVisibility());

		// Expanding the unread group marks it read in the database as well as on screen, bringing
		// the unread count to zero.
		expand(calls, 0);
		assertEquals(0, historyDao.countUnread(BlockHistoryEntity.CALL_LOG));
		assertEquals(View.INVISIBLE, row(calls, 0).findViewById(R.id.image_read_type_img).getVisibility());
		// After expansion, position 1 is the expanded group's button row, whose button1 dials that
		// group's number.
		row(calls, 1).findViewById(android.R.id.button1).performClick();
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5550042", dial.getDataString());
	}

	@Test
	public void restoredMessageGoesBackToTheInboxAndLeavesTheList() throws Exception {
		blocked(BlockHistoryEntity.SMS, "5550051", 1000, 0, "first text");
		blocked(BlockHistoryEntity.SMS, "5550052", 2000, 0, "second text");
		Activity messages = open(8);
		// Newest comes first, so group 1 is the older message and its button row sits at flat
		// position 2.
		expand(messages, 1);
		row(messages, 2).findViewById(android.R.id.button1).performClick();

		Cursor inbox = app.getContentResolver().query(Sms.Inbox.CONTENT_URI,
				new String[] { Sms.ADDRESS, Sms.BODY }, null, null, null);
		assertEquals(1, inbox.getCount());
		inbox.moveToFirst();
		// Restoring writes number and body to the inbox and removes the history row, so only the
		// other message stays listed.
		assertEquals("5550051 first text", inbox.getString(0) + " " + inbox.getString(1));
		inbox.close();
		String text = shown(messages);
		assertFalse(text, text.contains("first text"));
		assertTrue(text, text.contains("second text"));
		assertEquals(1, historyDao.getByCategory(BlockHistoryEntity.SMS).size());
	}

	@Test
	public void deleteRemovesOneRowAndClearAllEmptiesTheListAfterConfirmation() throws Exception {
		blocked(BlockHistoryEntity.CALL_LOG, "5550061", 1000, 1, null);
		blocked(BlockHistoryEntity.CALL_LOG, "5550062", 2000, 1, null);
		blocked(BlockHistoryEntity.CALL_LOG, "5550063", 3000, 1, null);
		Activity calls = open(7);
		// Group 1 is the middle number; its button2 at flat position 2 deletes just that row.
		expand(calls, 1);
		row(calls, 2).findViewById(android.R.id.button2).performClick();
		String text = shown(calls);
		assertTrue(text, text.contains("5550063") && text.contains("5550061") && !text.contains("5550062"));

		// The clear-all button is looked up inside the bottom layout, since list rows also hold a
		// button1.
		View clearAll = calls.findViewById(R.id.layout_bottom).findViewById(android.R.id.button1);
		clearAll.performClick();
		// Cancelling keeps both remaining rows; confirming removes them all and the screen shows
		// the no-content text.
		clickDialogButton(R.id.dlg_negative);
		assertEquals(2, historyDao.getByCategory(BlockHistoryEntity.CALL_LOG).size());
		clearAll.performClick();
		clickDialogButton(R.id.dlg_positive);
		assertTrue(historyDao.getByCategory(BlockHistoryEntity.CALL_LOG).isEmpty());
		assertTrue(AppStart.describe(calls).contains(app.getString(R.string.no_content)));
	}
}
