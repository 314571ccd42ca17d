/*
 * An immutable pair of an error code and its message, set once in the constructor.
 */
package com.mitavel.security.contacts;

/**
 * An error code with its message, carried by AppException.
 */
public class ErrorInfo {
	private final int code;
	private final String message;

	public ErrorInfo(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
