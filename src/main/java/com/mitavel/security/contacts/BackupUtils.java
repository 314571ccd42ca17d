/*
 * Helpers for contact backup: a timestamped log appended to backup.log, a CryptoApi.fnv1_32 hash
 * of a contact's identifying text, emptiness checks on contact fields, and creation of empty
 * backup files in the cache directory. The static initializer runs before any of these. It loads
 * the native libraries that computeContactHash needs and fixes the log file location.
 */
package com.mitavel.security.contacts;

import android.content.Context;
import android.text.TextUtils;

import com.mitavel.security.jni.CryptoApi;
import com.mitavel.security.model.Contact;
import com.mitavel.security.model.ContactEmail;
import com.mitavel.security.model.ContactIM;
import com.mitavel.security.model.ContactPhone;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

public class BackupUtils {
	private static final File backupLogFile;
	static {
		CryptoApi.loadLibraries();
		// The log goes under external storage when DeviceUtils reports a path, and under the app
		// cache directory otherwise. Both use the same AirCoverSecurity/backup.log relative path.
		String sdCard = DeviceUtils.getSdCardPath();
		if (TextUtils.isEmpty(sdCard)) {
			sdCard = AppContextHolder.getContext().getCacheDir().getAbsolutePath();
		}
		File appFolder = new File(sdCard, "AirCoverSecurity");
		backupLogFile = new File(appFolder, "backup.log");
	}
	public static void writeLog(String message) {
		Logger.writeTextToFile(formatLogMessage(message), backupLogFile, true);
	}
	// Prefixes the message with the current time and the source location of the logging caller.
	private static String formatLogMessage(String message) {
		StackTraceElement[] ste = Thread.currentThread().getStackTrace();
		// Index 4 counts frames from the top of the stack, so adding another wrapper between
		// writeLog and its caller changes which frame is reported.
		StackTraceElement srcLoc = ste[4];
		return "[ " + DateUtils.currentDateTime() + 
				":" + srcLoc.getFileName() + 
				":" + srcLoc.getLineNumber() + " ]" + 
				": " + message;
	}
	public static int computeContactHash(Contact c) {
		// The hash input is the three name parts, then every email, phone and IM value, joined
		// without separators. Group names are not included, and getBytes uses the platform default
		// charset.
		byte[] bs = buildContactText(c).getBytes();
		return CryptoApi.fnv1_32(bs, bs.length);
	}
	private static String buildContactText(Contact c) {
		StringBuffer sb = new StringBuffer();
		if (c.name != null) {
			sb.append(emptyIfNull(c.name.firstname));
			sb.append(emptyIfNull(c.name.middlename));
			sb.append(emptyIfNull(c.name.lastname));
		}
		if (!isEmptyCollection(c.email)) {
			for (ContactEmail ce: c.email) {
				sb.append(emptyIfNull(ce.value));
			}
		}
		if (!isEmptyCollection(c.phone)) {
			for (ContactPhone cp: c.phone) {
				sb.append(emptyIfNull(cp.value));
			}
		}
		if (!isEmptyCollection(c.im)) {
			for (ContactIM im: c.im) {
				sb.append(emptyIfNull(im.value));
			}
		}
		return sb.toString();
	}
	public static String emptyIfNull(String s) {
		// Null, whitespace-only and literal "null" strings (any case) all become "". Other strings
		// come back untrimmed, so " Ann " stays " Ann ".
		if (s == null || s.trim().length() <= 0 || s.equalsIgnoreCase("null")) {
			return "";
		} else {
			return s;
		}
	}
	public static boolean isEmptyCollection(Collection<?> c) {
		if (c == null || c.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}
	public static boolean hasContactData(Contact c) {
		if (c != null) {
			if (!isEmptyCollection(c.groupnames)) {
				return true;
			} else if (!isEmptyCollection(c.email)) {
				return true;
			} else if (!isEmptyCollection(c.phone)) {
				return true;
			} else if (!isEmptyCollection(c.im)) {
				return true;
			} else if (c.name != null && (!TextUtils.isEmpty(c.name.firstname)
					|| !TextUtils.isEmpty(c.name.middlename) || !TextUtils.isEmpty(c.name.lastname))) {
				return true;
			}
		}
		return false;
	}
	public static File createBackupFile(Context context) {
		return createBackupFileNamed(context, "contact_back_" + System.currentTimeMillis());
	}
	public static File createBackupFileNamed(Context context, String fileName) {
	    // The file always lives under the app cache directory. A fileName containing separators
	    // gets its subfolders made by mkdirs.
	    File fileContacts = new File(context.getCacheDir(), fileName);
	    File parentFolder = fileContacts.getParentFile();
	    if (parentFolder == null) {
	    	BackupUtils.writeLog("backup file create failed: " + fileContacts + " is no parent.");
	    	return null;
	    } else {
	    	if (!parentFolder.exists()) {
	    		parentFolder.mkdirs();
	    	}
	    	// An existing file of the same name is deleted so the caller starts from an empty
	    	// file. Null is returned if creation fails.
	    	if (fileContacts.exists()) {
	    		fileContacts.delete();
	    	}
			try {
	            fileContacts.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				BackupUtils.writeLog("backup file create failed: " + Logger.stackTraceToString(e));
				fileContacts = null;
			}
	    }
		return fileContacts;
	}
}
