/*
 * Base for the app's preference classes: a subclass chooses a private SharedPreferences file,
 * "config" by default or a named one, and reads and writes single keys through these helpers,
 * which apply fixed defaults.
 */
package com.mitavel.security.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.mitavel.security.contacts.AppContextHolder;

public abstract class PreferencesBase {
    protected SharedPreferences prefs = null;
    /**
     * Field initializers run before either constructor body, so the context is already set when
     * prefs is opened.
     */
    protected Context context = AppContextHolder.getContext();

    public PreferencesBase() {
        prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public PreferencesBase(String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected boolean getBoolean(String key) {
        return getBooleanOr(key, false);
    }

    protected boolean getBooleanOr(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    protected String getString(String key) {
        return prefs.getString(key, "");
    }

    /**
     * A missing long reads as -1, which the time-based checks in subclasses treat as "never
     * recorded"; ints default to 0 and booleans to false unless the Or variants are used.
     */
    protected long getLong(String key) {
        return prefs.getLong(key, -1);
    }

    protected int getInt(String key) {
        return getIntOr(key, 0);
    }

    protected int getIntOr(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    /**
     * Each put commits synchronously by itself, so every setter is a separate disk write that has
     * finished by the time it returns.
     */
    protected void putBoolean2(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    protected void putString2(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    protected void putLong2(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    protected void putInt2(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }
}
