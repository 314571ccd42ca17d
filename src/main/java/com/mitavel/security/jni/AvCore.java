package com.mitavel.security.jni;

public class AvCore 
{
	/**
	 * Loads common and cryptoapi before avcore. Every native method below fails with
	 * UnsatisfiedLinkError until this has run.
	 */
	public static void loadLibraries()
	{
		System.loadLibrary("common");
		System.loadLibrary("cryptoapi");
		System.loadLibrary("avcore");
	}
    
	//init V db and N db
    public static native long init(String vDbPath, String nDbPath);
	
	//get Version number of N db
    public static native String getNDbVersion(String nDbPath);
	
	//get Version number of V db 
    public static native String getVDbVersion(String vDbPath);
    
	//get last scan result
	public static native String getLastResult(long handle);
	
	//clean V db and N db.
	public static native void destroy(long handle);

	//scan a file
	public static native boolean scanFile(long handle, String aPath);


}
