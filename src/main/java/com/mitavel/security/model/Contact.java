/*
 * Plain holder that groups a raw contact's rows by kind: single rows as fields, repeatable rows as
 * lists.
 */
package com.mitavel.security.model;

import java.util.ArrayList;

/**
 * One raw contact with all its data rows, as read from and written to the contacts provider.
 */
public class Contact {
	public ContactName name;
	public ContactOtherData nickName;
	public ContactOtherData photo;
	public ContactRaw raw;
	/**
	 * The lists start empty, so rows can be appended and iterated without null checks. The
	 * single-row fields stay null until set.
	 */
	public ArrayList<ContactPhone> phone = new ArrayList<ContactPhone>();
	public ArrayList<ContactEmail> email = new ArrayList<ContactEmail>();
	public ArrayList<ContactIM> im = new ArrayList<ContactIM>();
	public ArrayList<ContactAddress> address = new ArrayList<ContactAddress>();
	public ArrayList<ContactOrganization> organization = new ArrayList<ContactOrganization>();
	public ArrayList<ContactWebsite> websites = new ArrayList<ContactWebsite>();
	public ArrayList<ContactOtherData> notes = new ArrayList<ContactOtherData>();
	public ArrayList<ContactOtherData> birthdays = new ArrayList<ContactOtherData>();
	public ArrayList<ContactOtherData> groupnames = new ArrayList<ContactOtherData>();
}
