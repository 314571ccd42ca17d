/*
 * Stores the last vulnerability scan's time and finding count as a pair.
 */
package com.mitavel.security.storage;

/**
 * Result of the last vulnerability scan: when it ran and how many vulnerabilities it found.
 */
public class ScanHistory extends PreferencesBase {
    private final String lastScanTimeKey = "preferences_vulnerability_last_scan_time";
    private final String countKey = "preferences_vulnerability_count";

    /**
     * -1 when no scan has run.
     */
    public long getLastScanTime() {
        return getLong(lastScanTimeKey);
    }

    public int getVulnerabilityCount() {
        return getInt(countKey);
    }

    public void setResult(long time, int count) {
        // Both values go in one commit, so the time and the count are written together.
        prefs.edit().putLong(lastScanTimeKey, time).putInt(countKey, count).commit();
    }

    public void reset() {
        // Removing both keys returns the getters to their no-scan values.
        prefs.edit().remove(lastScanTimeKey).remove(countKey).commit();
    }
}
