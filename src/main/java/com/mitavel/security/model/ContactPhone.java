/*
 * Public-field holder; contactid links the row to its raw contact.
 */
package com.mitavel.security.model;

/**
 * A phone row of a contact.
 */
public class ContactPhone {
	public long contactid;
	public String mimetype;
	public long id;
	public int type;
	public String label;
	public String value;
}
