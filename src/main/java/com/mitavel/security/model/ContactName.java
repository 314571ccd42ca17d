/*
 * Public-field holder for the name row; nameid is the row id, and contactid is its raw contact.
 */
package com.mitavel.security.model;

/**
 * The structured name row of a contact.
 */
public class ContactName {
	public long contactid;
	public String mimetype;
	public long nameid;
	public String firstname;
	public String middlename;
	public String lastname;
	public String prefix;
	public String suffix;
	public String firstnamephonetic;
	public String lastnamephonetic;
}
