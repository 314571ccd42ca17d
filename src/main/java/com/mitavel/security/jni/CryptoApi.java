/*
 * Declares static native buffer routines backed by the "cryptoapi" library. loadLibraries() loads
 * "common" first and must run before any of them is called.
 */
package com.mitavel.security.jni;

public class CryptoApi 
{
	public static void loadLibraries()
	{
		System.loadLibrary("common");
		System.loadLibrary("cryptoapi");
	}
	public static native int fnv1_32(byte[] buf,int len);
	public native static void rc4(byte[] buf,int len,byte[] bubuf,int bulen);
	public native static void rc4_2(byte[] buf,int len);
	public native static int unzip(byte[] buf,int len,byte[] bufunzip,int buflen);
	public native static int zip(byte[] buf,int len,byte[] bufzip,int buflen);
 }
