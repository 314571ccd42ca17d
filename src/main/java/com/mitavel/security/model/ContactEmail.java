/*
 * Public-field holder; contactid links the row to its raw contact.
 */
package com.mitavel.security.model;

/**
 * A email row of a contact.
 */
public class ContactEmail {
	public long contactid;
	public String mimetype;
	public long id;
	public int type;
	public String label;
	public String value;
}
