/*
 * Checks an installed app's DEX class names against a native ad database and collects the matches.
 * initialize() loads the native libraries, opens the database into dbHandle and creates adInfo.
 * scanApk() then sends class names to matchDb in batches and appends each non-empty result to
 * adInfo, and close() frees the native database.
 */
package com.mitavel.security.jni;

import android.content.pm.ApplicationInfo;

import com.mitavel.security.contacts.Logger;
import com.mitavel.security.storage.DbPathProvider;
import com.mitavel.security.model.AdInfo;
import com.mitavel.security.model.ScanItem;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.Enumeration;

public class AdEngine 
{
	public static void loadLibraries()
	{
		System.loadLibrary("common");
		System.loadLibrary("cryptoapi");
		System.loadLibrary("ad");
	}
	
	
	
	
	private long dbHandle;
	private String separator = ";";
	public AdInfo adInfo;
	
	public boolean initialize()
	{
		loadLibraries();
		String dbPath = DbPathProvider.getAdDbPath();
		// A zero handle means the open failed, and adInfo then stays null, so scanApk needs
		// initialize() to have returned true first.
		dbHandle = initDb(dbPath);
		if(dbHandle == 0)
		{
			return false;
		}
		else
		{
			adInfo = new AdInfo();
			return true;
		}
	}
	private native long initDb(String dbPath);
	
	
	
	public boolean scanApk(ScanItem scanItem)
	{
		boolean isAd = false;
		ApplicationInfo appInfo = scanItem.getAppInfo();
		try 
		{
			DexFile dexFile = new DexFile(appInfo.sourceDir);
			Enumeration<String> entries = dexFile.entries();
			int i;
			String batch;
			String result;
			while(entries.hasMoreElements())
			{
				// match the class names in batches of up to 200
				batch = "";
				// Each name is preceded by the separator, so a batch reads like ";a.B;c.D", with
				// at most 200 names per native call.
				for(i = 0; i < 200 && entries.hasMoreElements(); ++i)
				{
					batch = batch + separator + entries.nextElement();
				}
				result = this.matchDb(dbHandle, batch);
				if("".equals(result))
				{
					continue;
				}
				else
				{
					// An empty result means no hit. Hits pile up in adInfo across scans, joined by
					// "#", until adInfo.clear() is called.
					isAd = true;
					adInfo.addRawInfo(result);
				}
			}
			dexFile.close();
		} catch (IOException e) {
			Logger.info(scanItem.getItemName() + " "+e.getMessage());
			e.printStackTrace();
		}
		return isAd;
	}
	private native String matchDb(long dbHandle, String content);
	
	
	public void close()
	{
		this.cleanDb(dbHandle);
	}
	private native void cleanDb(long dbHandle);
	
}
