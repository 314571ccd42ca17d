/*
 * ORMLite entity for log_item, in which only message may be null.
 */
package com.mitavel.security.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One activity-log entry: its type code, the time it was written and a message.
 */
@DatabaseTable(tableName = "log_item")
public class LogItem {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(canBeNull = false)
	private int type;
	@DatabaseField(canBeNull = false)
	private long datetime;
	@DatabaseField(canBeNull = true)
	private String message;

	public LogItem() {
	}

	/**
	 * Stamps the entry with the current wall-clock time in milliseconds, so the time recorded is
	 * that of creation, not of insertion.
	 */
	public LogItem(int type, String message) {
		this.type = type;
		this.datetime = System.currentTimeMillis();
		this.message = message;
	}
}
