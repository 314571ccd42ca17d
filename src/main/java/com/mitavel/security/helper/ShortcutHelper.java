package com.mitavel.security.helper;

/**
 * Home-screen shortcuts. Placeholder until the performance issue: no shortcut is found or added.
 */
public class ShortcutHelper {
    public boolean hasShortcut(String label) {
        return false;
    }

    public void addShortcut(int iconRes, String label, Class<?> activityClass) {
    }
}
