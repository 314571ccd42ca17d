/*
 * The three kinds of consumer that power use is charged to.
 */
package com.mitavel.security.contacts;

/**
 * What a BatterySipper's power use is charged to.
 */
public enum DrainType {
	APP,
	KERNEL,
	MEDIASERVER
}
