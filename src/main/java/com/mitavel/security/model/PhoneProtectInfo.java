/*
 * ORMLite row of phone_protect_info: a generated id, a NOT NULL number and a NOT NULL type code.
 */
package com.mitavel.security.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A number protected by the anti-harassment rules; DatabaseHelper creates its table.
 */
@DatabaseTable(tableName = "phone_protect_info")
public class PhoneProtectInfo {
	@DatabaseField(generatedId = true)
	private int _id;
	@DatabaseField(canBeNull = false)
	private String mPhoneNumber;
	@DatabaseField(canBeNull = false)
	private int mType;
}
