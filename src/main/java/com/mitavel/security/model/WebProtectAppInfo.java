/*
 * ORMLite row of web_protect_app_info: a generated id and a NOT NULL package name.
 */
package com.mitavel.security.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An app covered by web protection; DatabaseHelper creates its table.
 */
@DatabaseTable(tableName = "web_protect_app_info")
public class WebProtectAppInfo {
	@DatabaseField(generatedId = true)
	private int _id;
	@DatabaseField(canBeNull = false)
	private String mPackageName;
}
