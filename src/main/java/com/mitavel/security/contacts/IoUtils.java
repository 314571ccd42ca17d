/*
 * Closes streams without letting close errors or null streams escape.
 */
package com.mitavel.security.contacts;

import java.io.Closeable;

public class IoUtils {
	/**
	 * Closes the stream if there is one, ignoring errors on close.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (Exception e) {
		}
	}
}
