/*
 * Public-field holder for one organization row, tied to its raw contact through contactid.
 */
package com.mitavel.security.model;

/**
 * An organization row of a contact.
 */
public class ContactOrganization {
	public long contactid;
	public String mimetype;
	public long id;
	public int type;
	public String label;
	public String company;
	public String title;
	public String jobtitle;
	public String department;
}
