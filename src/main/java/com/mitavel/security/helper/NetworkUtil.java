package com.mitavel.security.helper;

/**
 * Schedule of the periodic scan of installed apps. Placeholder until the settings issue.
 */
public class NetworkUtil {
    /**
     * Schedules the scan every given number of seconds, or cancels it for -1.
     */
    public static void updateScanSchedule(long seconds) {
    }
}
