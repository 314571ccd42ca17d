/*
 * Holds ad-match results as one raw string of records joined by "#", which parse() splits into
 * mAdInfoList.
 */
package com.mitavel.security.model;

import java.util.ArrayList;

public class AdInfo 
{
	public static final String  MULTI_AD_INFO_SPLIT = "#";
	public static final String AD_INFO_SPLIT = ";";
	public String mRawAdInfo;
	public ArrayList<String> mAdInfoList;
	/**
	 * Copies only the raw string, so mAdInfoList stays null until parse() runs.
	 */
	public AdInfo(AdInfo other)
	{
		this.mRawAdInfo = other.mRawAdInfo;
	}
	
	public AdInfo()
	{
		init();
	}
	
	private void init()
	{
		this.mRawAdInfo = "";
	}
	
	public void setRawInfo(String rawAdInfo)
	{
		this.mRawAdInfo = rawAdInfo;
	}
	
	public void addRawInfo(String rawAdInfo)
	{
		// The first record is stored bare so the string never starts with "#": adding "a;x" then
		// "b;y" gives "a;x#b;y".
		if(mRawAdInfo.equals(""))
		{
			mRawAdInfo = rawAdInfo;
		}
		else
		{
			mRawAdInfo += MULTI_AD_INFO_SPLIT + rawAdInfo;
		}
	}
	
	/**
	 * Keeps the raw string and its records ("name;behaviours", split on "#"); returns whether
	 * there was any.
	 */
	public boolean parse(String rawAdInfo)
	{
		this.mRawAdInfo = rawAdInfo;
		this.mAdInfoList = new ArrayList<String>();
		for (String record : rawAdInfo.split(MULTI_AD_INFO_SPLIT))
		{
			// Empty pieces from "##" or a leading "#" are dropped, so an empty raw string yields
			// an empty list and false.
			if (record.length() > 0)
			{
				mAdInfoList.add(record);
			}
		}
		return !mAdInfoList.isEmpty();
	}
	
	public void clear()
	{
		this.mRawAdInfo = "";
	}

	public static class AdRecord 
	{
	    public String mName;
	    public String mBehaviors;
	    
		public AdRecord()
		{
			
		}
	}
}
