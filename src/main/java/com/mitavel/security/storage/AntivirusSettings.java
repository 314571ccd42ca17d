/*
 * Reads and writes the anti-virus switches and the scan interval. The two switches use keys from
 * string resources, so they match the settings screen. reset writes the install-time values in one
 * commit, then pushes them to the scan scheduler and to the real-time monitor.
 */
package com.mitavel.security.storage;

import com.mitavel.security.R;
import com.mitavel.security.helper.NetworkUtil;
import com.mitavel.security.monitor.RealtimeMonitor;

/**
 * Anti-virus settings, under the keys of the anti-virus settings screen's checkboxes. The scan
 * interval is in seconds; -1 means never.
 */
public class AntivirusSettings extends PreferencesBase {
    private final String scanIntervalKey = "preferences_av_scan_interval";

    public long getScanInterval() {
        return getLong(scanIntervalKey);
    }

    public void setScanInterval(long seconds) {
        putLong2(scanIntervalKey, seconds);
    }

    public boolean isRealtimeProtection() {
        return getBoolean(context.getString(R.string.pre_key_realtime_protection));
    }

    public boolean isAutoUpdateDatabase() {
        return getBoolean(context.getString(R.string.pre_key_virus_database_auto_update));
    }

    /**
     * The daily check is the daily database update, the same switch as isAutoUpdateDatabase.
     */
    public void setDailyCheckEnabled(boolean value) {
        putBoolean2(context.getString(R.string.pre_key_virus_database_auto_update), value);
    }

    /**
     * Install-time state: real-time protection on, and running, no automatic update, a weekly
     * scan, which is scheduled.
     */
    public void reset() {
        // The commit must finish before the next line, because updateScanSchedule is given the
        // interval read back from the file. The weekly value comes from the second_week integer
        // resource.
        prefs.edit()
                .putBoolean(context.getString(R.string.pre_key_realtime_protection), true)
                .putBoolean(context.getString(R.string.pre_key_virus_database_auto_update), false)
                .putLong(scanIntervalKey, context.getResources().getInteger(R.integer.second_week))
                .commit();
        NetworkUtil.updateScanSchedule(getScanInterval());
        RealtimeMonitor.getInstance().start();
    }
}
