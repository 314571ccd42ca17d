/*
 * Each log call builds a new LogItemDao on the application context and inserts one LogItem with
 * the given type and message, on the caller's thread.
 */
package com.mitavel.security.helper;

import com.mitavel.security.contacts.AppContextHolder;
import com.mitavel.security.model.LogItem;
import com.mitavel.security.storage.LogItemDao;

/**
 * Writes activity-log entries to the database.
 */
public class ActivityLogger {
	public static void log(int type, String message) {
		new LogItemDao(AppContextHolder.getContext()).insert(new LogItem(type, message));
	}
}
