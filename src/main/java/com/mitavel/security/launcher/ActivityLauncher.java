/*
 * Runs at most once per install. It skips when the created flag is set or the shortcut setting is
 * off, adds the shortcut only if none with the app name exists, and then sets the flag.
 */
package com.mitavel.security.launcher;

import android.content.Context;

import com.mitavel.security.R;
import com.mitavel.security.activity.WelcomeActivity;
import com.mitavel.security.contacts.AppContextHolder;
import com.mitavel.security.helper.ShortcutHelper;
import com.mitavel.security.storage.AppPrefs;
import com.mitavel.security.storage.ShortcutSetter;

/**
 * Adds the app's home-screen shortcut once, where the shortcut setting allows.
 */
public class ActivityLauncher {
	public void launch() {
		AppPrefs prefs = new AppPrefs();
		if (prefs.isShortcutCreated() || !new ShortcutSetter().isEnabled()) {
			return;
		}
		Context context = AppContextHolder.getContext();
		String label = context.getString(R.string.app_name);
		ShortcutHelper helper = new ShortcutHelper();
		if (!helper.hasShortcut(label)) {
			helper.addShortcut(R.drawable.ic_launcher, label, WelcomeActivity.class);
		}
		// The flag is set even when an existing shortcut was found, so the lookup is never
		// repeated.
		prefs.setShortcutCreated(true);
	}
}
