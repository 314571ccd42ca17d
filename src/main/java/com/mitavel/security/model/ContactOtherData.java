/*
 * Holds one row's value as a string, whatever its mimetype.
 */
package com.mitavel.security.model;

/**
 * A single-value data row of a contact: nickname, note, birthday, group name or photo.
 */
public class ContactOtherData {
	public long contactid;
	public String mimetype;
	public long id;
	public String value;
}
