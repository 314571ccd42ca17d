/*
 * Serializable so it can travel in an intent extra; all fields are public and set once by the
 * constructor.
 */
package com.mitavel.security.model;

import java.io.Serializable;

/**
 * Progress notice sent with ACTION_SCAN_NOTIFY: what 12 with scanPattern -1 carries the path being
 * scanned in mBody.
 */
public class NotifyMessage implements Serializable {
	/**
	 * Fixed, so serialized copies keep matching the class across builds.
	 */
	private static final long serialVersionUID = 1L;
	public int what;
	public int scanPattern;
	public String mBody;

	public NotifyMessage(int what, int scanPattern, String body) {
		this.what = what;
		this.scanPattern = scanPattern;
		this.mBody = body;
	}
}
