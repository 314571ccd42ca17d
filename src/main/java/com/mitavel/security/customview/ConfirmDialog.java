/*
 * Runs one contacts backup or restore in a BackgroundTask while this dialog shows a loading
 * message. show starts the task, so setOptionListener must be called first. Backup reads every
 * device contact that has data, serialises its public fields to JSON and posts the data
 * Base64-encoded. It then replaces the stored contact hashes. Restore fetches and decodes the
 * data, then inserts only contacts whose hash is not already present. The cancel button sets a
 * shared flag that both paths check at fixed points. It also reports -10 at once, so the listener
 * can receive -10 and then a later code from onPostExecute.
 */
package com.mitavel.security.customview;

import android.content.Context;
import android.util.Base64;
import android.widget.Button;

import com.mitavel.security.R;
import com.mitavel.security.api.CloudClient;
import com.mitavel.security.contacts.BackgroundTask;
import com.mitavel.security.contacts.BackupUtils;
import com.mitavel.security.contacts.ContactReader;
import com.mitavel.security.contacts.ContactWriter;
import com.mitavel.security.contacts.IoUtils;
import com.mitavel.security.contacts.Logger;
import com.mitavel.security.model.CloudBackupInfo;
import com.mitavel.security.model.Contact;
import com.mitavel.security.model.ContactRaw;
import com.mitavel.security.storage.AccountSession;
import com.mitavel.security.storage.AutoStartSetter;
import com.mitavel.security.storage.ContactBackupDao;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Progress dialog that runs the contacts backup (mode 10) or restore (mode 11) and reports the
 * result to its OptionListener: 10 done with the count, 11 failure, 15 no network, 16 token
 * refused, 17 nothing to back up, 19 unreadable backup, 20 nothing on the server, -10 cancelled.
 * The backup is a JSON array of the contacts' public fields, sent Base64-encoded.
 */
public class ConfirmDialog extends ConfirmDialog2 {
	/**
	 * 10 means backup; any other value means restore.
	 */
	private final int mode;
	private OptionListener optionListener;
	/**
	 * Set on the task thread by backup or restore and read in onPostExecute.
	 */
	private int count;
	/**
	 * Volatile because the cancel button writes it on the UI thread while the task thread reads
	 * it.
	 */
	private volatile boolean cancelled;
	private final BackgroundTask<Void, Void, Integer> task = new BackgroundTask<Void, Void, Integer>() {
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				return mode == 10 ? backup() : restore();
			} catch (IOException e) {
				BackupUtils.writeLog("server unreachable: " + Logger.stackTraceToString(e));
				return 15;
			} catch (Exception e) {
				BackupUtils.writeLog("contacts " + (mode == 10 ? "backup" : "restore") + " failed: " + Logger.stackTraceToString(e));
				return 11;
			}
		}

		@Override
		protected void onPostExecute(Integer code) {
			// The dialog is dismissed before the listener hears the result.
			dismiss();
			optionListener.onResult(code, count);
		}
	};

	public ConfirmDialog(Context context, int mode) {
		super(context);
		this.mode = mode;
		setTitle(R.string.app_name);
		setContentLayout(R.layout.dlg_loading);
		setMessage(mode == 10 ? R.string.backing_up_contacts : R.string.restoring_contacts);
		// The dialog can't be dismissed with back, so the cancel button is the only way to stop
		// it.
		setCancelable(false);
		setNegativeButton(context.getString(R.string.cancel), new ButtonClickListener() {
			@Override
			public void onClick(Button button) {
				cancelled = true;
				task.cancel();
				optionListener.onResult(-10, 0);
			}
		});
	}

	public void setOptionListener(OptionListener listener) {
		this.optionListener = listener;
	}

	@Override
	public void show() {
		super.show();
		task.execute();
	}

	private int backup() throws Exception {
		ContactReader reader = new ContactReader();
		JSONArray contacts = new JSONArray();
		List<CloudBackupInfo> hashes = new ArrayList<CloudBackupInfo>();
		for (ContactRaw raw : reader.getRawContacts()) {
			Contact contact = reader.getContact(raw.contactid, true);
			// Contacts without data are skipped and get no stored hash. The count therefore covers
			// only contacts that were sent.
			if (BackupUtils.hasContactData(contact)) {
				contacts.put(toJson(contact));
				hashes.add(new CloudBackupInfo(raw.contactid, BackupUtils.computeContactHash(contact)));
			}
		}
		if (hashes.isEmpty()) {
			return 17;
		}
		byte[] data = contacts.toString().getBytes("UTF-8");
		File file = BackupUtils.createBackupFile(getContext());
		// The JSON is also written to a file from BackupUtils.createBackupFile, and the finally
		// block deletes it again.
		FileOutputStream out = new FileOutputStream(file);
		JSONObject answer;
		try {
			out.write(data);
			// A cancel before the upload returns -10 without contacting the server. The finally
			// block still closes and deletes the file.
			if (cancelled) {
				return -10;
			}
			answer = CloudClient.call("backup", new JSONObject().put("token", new AccountSession().getToken())
					.put("data", Base64.encodeToString(data, Base64.NO_WRAP)));
		} finally {
			IoUtils.closeQuietly(out);
			file.delete();
		}
		if (answer == null) {
			return 16;
		}
		// A cancel that arrives during the upload leaves the stored hashes and the backup time
		// unchanged, even though the server already has the data.
		if (cancelled) {
			return -10;
		}
		ContactBackupDao dao = new ContactBackupDao();
		// Stored hashes are replaced as a whole, so they always describe the most recent backup.
		dao.deleteAll();
		dao.insertAll(hashes);
		new AutoStartSetter().setLastBackupTime(System.currentTimeMillis());
		count = hashes.size();
		return 10;
	}

	private int restore() throws Exception {
		JSONObject answer = CloudClient.call("restore", new JSONObject().put("token", new AccountSession().getToken()));
		if (answer == null) {
			return 16;
		}
		// optString gives an empty string when "data" is missing, so a missing field and an empty
		// one both return 20.
		String data = answer.optString("data");
		if (data.length() == 0) {
			return 20;
		}
		List<Contact> contacts = new ArrayList<Contact>();
		try {
			// Everything is decoded and parsed before any contact is written, so a bad backup
			// returns 19 and inserts nothing.
			JSONArray array = new JSONArray(new String(Base64.decode(data, Base64.DEFAULT), "UTF-8"));
			for (int i = 0; i < array.length(); i++) {
				contacts.add(fromJson(array.getJSONObject(i), Contact.class));
			}
		} catch (Exception e) {
			BackupUtils.writeLog("backup unreadable: " + Logger.stackTraceToString(e));
			return 19;
		}
		// Contacts already on the device (same hash) are not inserted again.
		HashSet<Integer> present = new HashSet<Integer>();
		ContactReader reader = new ContactReader();
		for (ContactRaw raw : reader.getRawContacts()) {
			// Contacts that the reader returns as null add no hash and don't block any restored
			// contact.
			Contact contact = reader.getContact(raw.contactid, false);
			if (contact != null) {
				present.add(BackupUtils.computeContactHash(contact));
			}
		}
		ContactWriter writer = new ContactWriter();
		for (Contact contact : contacts) {
			if (cancelled) {
				return -10;
			}
			// add returns false for a hash already in the set, which also skips duplicates inside
			// the backup. For example, if the backup holds A, another A and B, and A is on the
			// device, only B is inserted and count becomes 1.
			if (present.add(BackupUtils.computeContactHash(contact))) {
				writer.insertContact(contact);
				count++;
			}
		}
		return 10;
	}

	/**
	 * The public fields of a contact part: texts and numbers as they are, parts as objects, lists
	 * as arrays.
	 */
	private static JSONObject toJson(Object part) throws Exception {
		JSONObject json = new JSONObject();
		// Only public fields are read, including inherited ones; private state is not saved.
		for (Field field : part.getClass().getFields()) {
			Object value = field.get(part);
			if (value instanceof List) {
				JSONArray array = new JSONArray();
				for (Object item : (List<?>) value) {
					array.put(toJson(item));
				}
				value = array;
			} else if (value != null && !(value instanceof String) && !(value instanceof Number)) {
				value = toJson(value);
			}
			// A null value leaves the key out, and fromJson then leaves that field at its default.
			json.put(field.getName(), value);
		}
		return json;
	}

	@SuppressWarnings("unchecked")
	private static <T> T fromJson(JSONObject json, Class<T> type) throws Exception {
		// Each part type needs a public no-argument constructor.
		T part = type.newInstance();
		for (Field field : type.getFields()) {
			Object value = json.opt(field.getName());
			if (value instanceof JSONArray) {
				// A list's item type comes from the field's generic declaration, so list fields
				// must be declared with a type argument such as List<Phone>.
				Class<?> itemType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
				JSONArray array = (JSONArray) value;
				for (int i = 0; i < array.length(); i++) {
					((List<Object>) field.get(part)).add(fromJson(array.getJSONObject(i), itemType));
				}
			} else if (value instanceof JSONObject) {
				field.set(part, fromJson((JSONObject) value, field.getType()));
			} else if (value != null) {
				// Scalars are set as org.json parsed them, so each field's type must accept that
				// value, for example a String for text or an int for a small number.
				field.set(part, value);
			}
		}
		return part;
	}
}
