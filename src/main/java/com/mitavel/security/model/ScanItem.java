/*
 * Adds list-screen data to BaseScanItem. The getters return the stored objects themselves, not
 * copies, so changes made through them show in the item.
 */
package com.mitavel.security.model;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * A scan result row in memory: an app, process, file group or privacy category, with its child
 * items, icon, process ids and a free tag for the screen that shows it.
 */
public class ScanItem extends BaseScanItem {
	public boolean isImportantApps;
	/**
	 * Starts as an empty array, so callers can loop over the pids without a null check; setPids
	 * keeps the array it is passed.
	 */
	private int[] mPids = new int[0];
	private List<ScanItem> mChilds = new ArrayList<ScanItem>();
	private Bitmap mIcon;
	private ApplicationInfo mAppInfo;
	private Object mTag;

	public int[] getPids() {
		return mPids;
	}

	public void setPids(int[] pids) {
		mPids = pids;
	}

	/**
	 * The package part of the item name: a process name such as "com.example:remote" gives
	 * "com.example"; a name without ':' is returned whole.
	 */
	public String extractPackageName() {
		String name = getPackageName();
		int i = name.indexOf(':');
		return i < 0 ? name : name.substring(0, i);
	}

	public int getChildCount() {
		return mChilds.size();
	}

	/**
	 * This is the live list: ScanResultStore.getItem removes children through its iterator.
	 */
	public List<ScanItem> getChilds() {
		return mChilds;
	}

	public void addChild(ScanItem child) {
		mChilds.add(child);
	}

	public Bitmap getIcon() {
		return mIcon;
	}

	public void setIcon(Bitmap icon) {
		mIcon = icon;
	}

	public ApplicationInfo getAppInfo() {
		return mAppInfo;
	}

	public void setAppInfo(ApplicationInfo appInfo) {
		mAppInfo = appInfo;
	}

	public Object getTag() {
		return mTag;
	}

	public void setTag(Object tag) {
		mTag = tag;
	}
}
