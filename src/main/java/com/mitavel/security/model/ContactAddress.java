/*
 * Public-field holder for one address row; contactid links it to its raw contact, and id is the
 * row's own id.
 */
package com.mitavel.security.model;

/**
 * A postal address row of a contact.
 */
public class ContactAddress {
	public long contactid;
	public String mimetype;
	public long id;
	public int type;
	public String label;
	public String street;
	public String po;
	public String neighborhood;
	public String city;
	public String state;
	public String zip;
	public String country;
}
