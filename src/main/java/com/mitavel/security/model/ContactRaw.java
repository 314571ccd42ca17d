/*
 * Public-field holder keyed by contactid, with its version and account name and type.
 */
package com.mitavel.security.model;

/**
 * One row of the raw contacts table.
 */
public class ContactRaw {
	public long contactid;
	public int version;
	public String accountname;
	public String accounttype;
}
