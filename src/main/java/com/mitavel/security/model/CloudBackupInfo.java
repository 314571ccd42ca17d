/*
 * ORMLite entity for the cloud_backup table. Rows are created through the two-argument constructor
 * and read back through getHash.
 */
package com.mitavel.security.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A backed-up contact: its raw contact id and the hash of its content at backup time.
 */
@DatabaseTable(tableName = "cloud_backup")
public class CloudBackupInfo {
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField(canBeNull = false)
	private long contactID;
	@DatabaseField(canBeNull = false)
	private int hash;

	/**
	 * ORMLite builds the rows it reads from the table through this no-argument constructor.
	 */
	public CloudBackupInfo() {
	}

	public CloudBackupInfo(long contactID, int hash) {
		this.contactID = contactID;
		this.hash = hash;
	}

	public int getHash() {
		return hash;
	}
}
