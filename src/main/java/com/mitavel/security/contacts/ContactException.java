/*
 * Checked exception for contact operations, with an optional detail message.
 */
package com.mitavel.security.contacts;

public class ContactException extends Exception {

	private static final long serialVersionUID = 1L;

	public ContactException() {
		super();
	}
	
	public ContactException(String detailMessage) {
		super(detailMessage);
	}
}
