/*
 * Queries and actions through the application context's PackageManager. The methods find system
 * packages that request boot-completed delivery, read installed apps' paths, icons and labels, and
 * read this app's version and debuggable flag. They also parse an APK file on disk and open the
 * system uninstall screen. Most lookups catch exceptions and return a fallback ("", null or true)
 * instead of throwing.
 */
package com.mitavel.security.contacts;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.pm.PermissionInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class PackageUtils {
	/**
	 * Returns only system packages, meaning FLAG_SYSTEM is set, that request
	 * RECEIVE_BOOT_COMPLETED. Each package is added at most once.
	 */
	public static ArrayList<String> getBootReceiverPackages() {
		ArrayList<String> packageNames = new ArrayList<String>();
		PackageManager pm = AppContextHolder.getContext().getPackageManager();
		// GET_PERMISSIONS is needed so requestedPermissions is filled in for the check below.
		List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);
		if (packages == null || packages.isEmpty()) {
			return packageNames;
		}
		for (PackageInfo packageInfo: packages) {
			// Packages that request no permissions are skipped before the flags check runs.
			if (packageInfo.requestedPermissions == null || (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				continue;
			}
			for (String permission: packageInfo.requestedPermissions) {
				if (Manifest.permission.RECEIVE_BOOT_COMPLETED.equals(permission)) {
					packageNames.add(packageInfo.packageName);
					break;
				}
			}
		}
		return packageNames;
	}
	public static String getSourceDir(String packageName) {
		PackageManager pm = AppContextHolder.getContext().getPackageManager();
		String apkPath = "";
		try {
            // The result is the installed APK path, or "" when the lookup throws.
            apkPath = pm.getApplicationInfo(packageName, 0).sourceDir;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return apkPath;
	}
	public static void uninstallPackage(String packageName) {
		// ACTION_DELETE with a package: URI opens the system uninstall screen. NEW_TASK is needed
		// because the activity is started from a non-Activity context.
		Uri uri = Uri.parse("package:" + packageName);
		Intent uninstall = new Intent(Intent.ACTION_DELETE, uri);
		uninstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppContextHolder.getContext().startActivity(uninstall);
	}
	public static String getVersionCodeText() {
		// 4096 is returned only when the lookup of this app's own package fails.
		Integer versionCode = 4096;
		NumberFormat formater = NumberFormat.getInstance();
		formater.setMinimumIntegerDigits(6);
		try {
			PackageInfo pkgInfo = AppContextHolder.getContext().getPackageManager()
					.getPackageInfo(AppContextHolder.getContext().getPackageName(), PackageManager.GET_META_DATA);
			versionCode = pkgInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Grouping is off so large codes print without separators. With at least six integer
		// digits, 123 formats as "000123" and 1234567 as "1234567".
		formater.setGroupingUsed(false);
		return formater.format(versionCode);
	}
	public static boolean isDebuggable() {
		PackageManager pm = AppContextHolder.getContext().getPackageManager();
		// This defaults to true, so a failed lookup reports the app as debuggable.
		boolean debuggable = true;
		try {
			ApplicationInfo ainfo = pm.getApplicationInfo(AppContextHolder.getContext().getPackageName(), 0);
			debuggable = (0 != (ainfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return debuggable;
	}
	public static ApplicationInfo getAppInfo(String packageName) {
		ApplicationInfo ai = null;
		try {
			// GET_META_DATA fills ai.metaData. Null is returned when the lookup throws.
			ai = AppContextHolder.getContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ai;
	}
	public static Drawable getAppIcon(String packageName) {
		Drawable icon = null;
		PackageManager pm = AppContextHolder.getContext().getPackageManager();
		ApplicationInfo ai = getAppInfo(packageName);
		if (ai != null) {
			try {
				icon = pm.getApplicationIcon(ai);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
			    e.printStackTrace();
			}
		}
		return icon;
	}
	public static String getAppLabelForPackage(String packageName) {
		String label = "";
		try {
			ApplicationInfo ai = AppContextHolder.getContext().getPackageManager().getApplicationInfo(packageName, 0);
			label = getAppLabel(ai);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return label;
	}
	public static String getAppLabel(ApplicationInfo ai) {
		PackageManager pm = AppContextHolder.getContext().getPackageManager();
		String label = pm.getApplicationLabel(ai).toString();
		if (label == null || label.trim().length() == 0) {
			//Label is empty, try loading by activity instead
			Intent intent = pm.getLaunchIntentForPackage(ai.packageName);
			// If the package has no launch intent, intent is null and getComponent throws. The
			// catch keeps the empty label, which is returned trimmed.
			try {
				ActivityInfo ainfo = pm.getActivityInfo(intent.getComponent(), PackageManager.GET_META_DATA);
				label = ainfo.loadLabel(pm).toString();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return label.trim();
	}
	public static ApplicationInfo parseApkInfo(String apkFile) {
		ApplicationInfo ai = null;
		try {
			PackageParser pp = new PackageParser();
			PackageParser.Package pkg = null;
			try {
				pkg = pp.parsePackage(new File(apkFile), 0);
			} catch (Exception ex) {
				// A file that PackageParser cannot handle still gets the archive-info try below.
				ex.printStackTrace();
			}
			if (pkg != null && pkg.applicationInfo != null) {
				ai = pkg.applicationInfo;
			} else {
				// This fallback uses the public getPackageArchiveInfo when parsing threw or gave
				// no applicationInfo.
				PackageInfo pinfo = AppContextHolder.getContext().getPackageManager().getPackageArchiveInfo(apkFile, PackageManager.GET_ACTIVITIES);
				if (pinfo != null && pinfo.applicationInfo != null) {
					ai = pinfo.applicationInfo;
				} else {
					ai = null;
				}
			}
			if (ai != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					// Pointing sourceDir and publicSourceDir at the APK path lets the
					// PackageManager load this archive's resources, such as the label in
					// getApkLabel. This is done only on API level 8 (FROYO) and up.
					ai.sourceDir = apkFile;
					ai.publicSourceDir = apkFile;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ai;
	}
	public static String getApkPackageName(String apkfile) {
		// The result is "" when neither parse path yields an ApplicationInfo.
		ApplicationInfo ai = parseApkInfo(apkfile);
		if (ai != null) {
			return ai.packageName;
		} else {
			return "";
		}
	}
	public static String getApkLabel(String apkfile) {
		ApplicationInfo ai = parseApkInfo(apkfile);
		if (ai != null) {
			return getAppLabel(ai);
		} else {
			return "";
		}
	}
}
