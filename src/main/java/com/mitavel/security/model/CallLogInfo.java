/*
 * ORMLite row for a call: a generated id plus number, date and type columns, all declared NOT
 * NULL.
 */
package com.mitavel.security.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A call record kept by the app; DatabaseHelper creates its table.
 */
@DatabaseTable(tableName = "call_log_info")
public class CallLogInfo {
	/**
	 * Assigned by the database on insert.
	 */
	@DatabaseField(generatedId = true)
	private int _id;
	@DatabaseField(canBeNull = false)
	private String mPhoneNumber;
	@DatabaseField(canBeNull = false)
	private long mDate;
	@DatabaseField(canBeNull = false)
	private int mType;
}
