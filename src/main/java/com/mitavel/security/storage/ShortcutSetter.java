/*
 * Reads and writes one boolean that gates adding the home-screen shortcut, kept under its own
 * preferences key.
 */
package com.mitavel.security.storage;

/**
 * Whether the app may add its home-screen shortcut.
 */
public class ShortcutSetter extends PreferencesBase {
    private final String enabledKey = "preferences_shortcut_enabled";

    public boolean isEnabled() {
        return getBoolean(enabledKey);
    }

    public void setEnabled(boolean value) {
        putBoolean2(enabledKey, value);
    }
}
