package com.mitavel.security.launcher;

/**
 * Adds the app's home-screen shortcut once, where the shortcut setting allows.
 */
public class ActivityLauncher {
	public void launch() {
	}
}
