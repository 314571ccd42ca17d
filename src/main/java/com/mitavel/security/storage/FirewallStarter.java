/*
 * Writes the three web protection switches, each under a key taken from a string resource so it
 * matches the preference the screen shows.
 */
package com.mitavel.security.storage;

import com.mitavel.security.R;

/**
 * The three web protection switches, under the keys of the web protection screen's checkboxes.
 */
public class FirewallStarter extends PreferencesBase {

    public void setAccountProtectionEnabled(boolean value) {
        putBoolean2(context.getString(R.string.pre_key_web_account_protection_enabled), value);
    }

    public void setFinancialProtectionEnabled(boolean value) {
        putBoolean2(context.getString(R.string.pre_key_web_financial_protection_enabled), value);
    }

    public void setUrlProtectionEnabled(boolean value) {
        putBoolean2(context.getString(R.string.pre_key_web_url_protection_enabled), value);
    }

    /**
     * Install-time state: all three switches on.
     */
    public void reset() {
        // One editor and one commit write all three values together, instead of three separate
        // writes through putBoolean2.
        prefs.edit()
                .putBoolean(context.getString(R.string.pre_key_web_account_protection_enabled), true)
                .putBoolean(context.getString(R.string.pre_key_web_financial_protection_enabled), true)
                .putBoolean(context.getString(R.string.pre_key_web_url_protection_enabled), true)
                .commit();
    }
}
