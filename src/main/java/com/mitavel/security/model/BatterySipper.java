/*
 * Represents one consumer of battery power, either a BatteryStats uid or a named package, and
 * resolves a display name, icon and package for it. The uid constructor takes values[0] as the
 * usage value. Through getQuickNameIconForUid and getNameIcon it either reclassifies package-less
 * uids or looks up labels and icons from PackageManager. The package constructor resolves these
 * directly by package name. Instances sort by value, largest first.
 */
package com.mitavel.security.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.BatteryStats;
import android.os.Process;

import com.mitavel.security.contacts.DrainType;

import java.util.HashMap;

/**
 * Power use item.
 */
public class BatterySipper implements Comparable<BatterySipper> {
	private double[] values;

	private DrainType drainType;

	public double value;

	public double totalPercent;

	public double noCoveragePercent;

	public long usageTime;

	public long cpuTime;

	public long cpuFgTime;

	public long wakeLockTime;

	public long gpsTime;

	public long wifiRunningTime;

	public long tcpBytesReceived;

	public long tcpBytesSent;

	public Drawable appIcon;

	public String appName;

	public String defaultPackageName;

	private int appUid = -1;

	private BatteryStats.Uid uidObj;

	public int flags;

	public boolean isSystemTag = false;

	private final Context mContext;

	/**
	 * Keyed by the uid as a decimal string; getNameIcon writes entries and getQuickNameIconForUid
	 * reads them back.
	 */
	private final HashMap<String, UidToDetail> mUidCache = new HashMap<String, UidToDetail>();

	/**
	 * A non-null values array must have at least one element; only values[0] is read.
	 */
	public BatterySipper(Context context, DrainType drainType, BatteryStats.Uid uid, double[] values) {
		mContext = context;
		this.drainType = drainType;
		if (values != null)
			this.value = values[0];
		uidObj = uid;
		if (uidObj != null) {
			getQuickNameIconForUid(uidObj);
		}
	}

	public BatterySipper(Context context, String defaultPackageName, double value, int uid) {
		mContext = context;
		this.value = value;
		drainType = DrainType.APP;
		this.defaultPackageName = defaultPackageName;
		appUid = uid;
		getQuickNameIcon(defaultPackageName);
	}

	public DrainType getDrainType() {
		return drainType;
	}

	/**
	 * For a uid-based sipper, appUid stays -1 until this call copies the BatteryStats uid into it.
	 */
	public int getAppUid() {
		appUid = uidObj == null ? appUid : uidObj.getUid();
		return appUid;
	}

	/**
	 * The arguments are swapped so larger values sort first. With values 5.0 and 2.0, compare(2.0,
	 * 5.0) is negative, which places the 5.0 sipper ahead.
	 */
	@Override
	public int compareTo(BatterySipper other) {
		// descending by value
		return Double.compare(other.value, value);
	}

	private void getQuickNameIcon(String packageName) {
		PackageManager pm = mContext.getPackageManager();
		try {
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			appIcon = info.loadIcon(pm);
			appName = info.loadLabel(pm).toString();
			flags = info.flags;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void getQuickNameIconForUid(BatteryStats.Uid uid) {
		final int uidNum = uid.getUid();
		String uidStr = Integer.toString(uidNum);
		if (mUidCache.containsKey(uidStr)) {
			UidToDetail uidInfo = mUidCache.get(uidStr);
			defaultPackageName = uidInfo.packageName;
			appName = uidInfo.name;
			appIcon = uidInfo.icon;
			flags = uidInfo.flags;
			return;
		}
		// if it is a package, process it
		if (mContext.getPackageManager().getPackagesForUid(uidNum) == null) {
			// Uid 0 with no packages is classed as kernel and the media server's uid as media
			// server. Other package-less uids keep their type and get no name.
			if (uidNum == 0)
				drainType = DrainType.KERNEL;
			else if (uidNum == Process.MEDIA_UID) {
				drainType = DrainType.MEDIASERVER;
			}
			return;
		}
		getNameIcon();
	}

	/**
	 * Requires uidObj to be non-null; it is only reached from the uid constructor path, which
	 * checks that.
	 */
	private void getNameIcon() {
		PackageManager pm = mContext.getPackageManager();
		final int uid = uidObj.getUid();
		Drawable icon = pm.getDefaultActivityIcon();
		String[] packages = pm.getPackagesForUid(uid);
		if (packages != null) {
			String[] packageLabels = new String[packages.length];
			System.arraycopy(packages, 0, packageLabels, 0, packages.length);
			// Convert package names to user-facing labels where possible
			for (int i = 0; i < packageLabels.length; i++) {
				try {
					ApplicationInfo ai = pm.getApplicationInfo(packageLabels[i], 0);
					CharSequence label = ai.loadLabel(pm);
					if (label != null) {
						packageLabels[i] = label.toString();
					}
					// The first package with an icon resource supplies icon, flags and
					// defaultPackageName and ends the loop, so labels of later packages are never
					// loaded.
					if (ai.icon != 0) {
						defaultPackageName = packages[i];
						appIcon = ai.loadIcon(pm);
						flags = ai.flags;
						break;
					}
				} catch (PackageManager.NameNotFoundException e) {
					continue;
				}
			}
			// Falls back to the default activity icon when no package of the uid provided one.
			if (appIcon == null) {
				appIcon = icon;
			}
			if (packageLabels.length == 1) {
				appName = packageLabels[0];
			} else {
				// Look for an official name for this UID.
				for (String pkgName : packages) {
					try {
						PackageInfo pi = pm.getPackageInfo(pkgName, 0);
						if (pi.sharedUserLabel != 0) {
							CharSequence nm = pm.getText(pkgName, pi.sharedUserLabel, pi.applicationInfo);
							if (nm != null) {
								appName = nm.toString();
								if (pi.applicationInfo.icon != 0) {
									defaultPackageName = pkgName;
									appIcon = pi.applicationInfo.loadIcon(pm);
									flags = pi.applicationInfo.flags;
								}
								break;
							}
						}
					} catch (PackageManager.NameNotFoundException e) {
						continue;
					}
				}
			}
			String uidStr = Integer.toString(uidObj.getUid());
			UidToDetail uidToDetail = new UidToDetail();
			uidToDetail.name = appName;
			uidToDetail.icon = appIcon;
			uidToDetail.packageName = defaultPackageName;
			uidToDetail.flags = flags;
			mUidCache.put(uidStr, uidToDetail);
		} else {
			// A uid with no packages is named by its decimal uid.
			appName = Integer.toString(uid);
		}
	}

	static class UidToDetail {
		String name;
		String packageName;
		Drawable icon;
		int flags;
	}

}
