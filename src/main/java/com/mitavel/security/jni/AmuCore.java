/*
 * Declares static native entry points into the "amucore" library, which loadLibraries() must load,
 * after its dependencies, before any other method is called.
 */
package com.mitavel.security.jni;

public class AmuCore {
	public static void loadLibraries() {
		System.loadLibrary("common");
		System.loadLibrary("cryptoapi");
		System.loadLibrary("amucore");
	}

	// init malicious code database
	public static native long init(String dbPath);

	public static native int getLastResult(long handle);

	// clean amu db.
	public static native void clean(long handle);

	public static native boolean isMal(long handle, String URI);
}
