/*
 * Writes the anti-theft on/off switch under its own key through the preferences base.
 */
package com.mitavel.security.storage;

/**
 * The anti-theft switch.
 */
public class AntiTheftSettings extends PreferencesBase {
    private final String enabledKey = "preferences_anti_theft_enabled";

    public void setEnabled(boolean value) {
        putBoolean2(enabledKey, value);
    }
}
