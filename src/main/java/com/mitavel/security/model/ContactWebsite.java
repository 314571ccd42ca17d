/*
 * Public-field holder; contactid links the website row to its raw contact.
 */
package com.mitavel.security.model;

/**
 * A website row of a contact.
 */
public class ContactWebsite {
	public long contactid;
	public String mimetype;
	public long id;
	public int type;
	public String label;
	public String value;
}
