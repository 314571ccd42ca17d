/*
 * A one-method callback, so callers can pass it as an anonymous class.
 */
package com.mitavel.security.customview;

/**
 * Receives the result code of a ConfirmDialog's work and, on success, the number of contacts.
 */
public interface OptionListener {
	void onResult(int code, int count);
}
