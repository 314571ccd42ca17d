/*
 * Public-field holder for one instant-messaging row, linked to its raw contact through contactid.
 */
package com.mitavel.security.model;

/**
 * An instant-messaging row of a contact; name is the display name of the protocol.
 */
public class ContactIM {
	public long contactid;
	public String mimetype;
	public long id;
	public int type;
	public String label;
	public String value;
	public int protocol;
	public String customProtocol;
	public String name;
}
