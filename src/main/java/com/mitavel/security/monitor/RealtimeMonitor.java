package com.mitavel.security.monitor;

/**
 * Real-time protection: scans each newly installed package while started. Placeholder until the
 * settings issue.
 */
public class RealtimeMonitor {
    private static final RealtimeMonitor instance = new RealtimeMonitor();

    public static RealtimeMonitor getInstance() {
        return instance;
    }

    public void start() {
    }

    public void stop() {
    }
}
