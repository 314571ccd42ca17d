/*
 * Hands out sequential IDs from a shared static counter; after 268435200 the next value is 0.
 */
package com.mitavel.security.contacts;

public class IdGenerator {
	public static int wrapLimit = 268435201;
	public static int reservedId = 268435202;
	public static int counter = 0;
	public static int next() {
		// This compares against the literal, not the wrapLimit field, so changing wrapLimit alone
		// has no effect.
		if (counter + 1 > 268435201) {
			counter = 0;
		}
		return counter ++;
	}
}
