/*
 * Checked exception that carries an ErrorInfo: every constructor ends in the (ErrorInfo,
 * Exception) one, which uses the ErrorInfo's message as the exception message and keeps the cause.
 */
package com.mitavel.security.contacts;

public class AppException extends Exception {

    ErrorInfo error;
    public AppException(ErrorInfo error) {
	this(error, null);
    }
    public AppException(int code, String message) {
	this(new ErrorInfo(code, message));
    }

    public AppException(ErrorInfo error, Exception e) {
	super(error.getMessage(), e);
	this.error = error;
    }

    public AppException(int code, String message, Exception e) {
	this(new ErrorInfo(code, message), e);
    }

    public ErrorInfo getError() {
	return error;
    }

}
