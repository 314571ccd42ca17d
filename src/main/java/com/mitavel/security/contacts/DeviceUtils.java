/*
 * Static device helpers that use the application context from AppContextHolder. They cover the
 * external storage path, dp-to-pixel conversion and two checks on the home launcher used before
 * adding a shortcut.
 */
package com.mitavel.security.contacts;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;
import android.os.Environment;

public class DeviceUtils {
	/**
	 * Null when no external storage is mounted.
	 */
	public static String getSdCardPath() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static int dpToPx(float dp) {
		float density = AppContextHolder.getContext().getResources().getDisplayMetrics().density;
		// The result is rounded to the nearest pixel. For example, 10 dp at density 2.625 gives
		// 26.25 + 0.5 = 26.75, which becomes 26 px.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * True when no default home app is set (none, or the system's chooser answers the home
	 * intent), so there is no launcher to place a shortcut on.
	 */
	public static boolean hasLauncherRestriction() {
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo info = AppContextHolder.getContext().getPackageManager()
				.resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
		// The "android" package answers when the system's resolver would ask the user to choose a
		// home app.
		return info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName);
	}

	/**
	 * True when the launcher accepts requests to pin a shortcut; before Android 8 launchers take
	 * the install-shortcut broadcast.
	 */
	public static boolean supportsShortcut() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return true;
		}
		Context context = AppContextHolder.getContext();
		// ShortcutManager is looked up by class, which is possible from Android 8, the only case
		// that reaches here.
		return context.getSystemService(ShortcutManager.class).isRequestPinShortcutSupported();
	}
}
