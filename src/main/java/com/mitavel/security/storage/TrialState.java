/*
 * Holds the flags a payment reminder checks so each expiry warning is shown once, plus the time of
 * the last reminder. Each flag is an independent boolean with its own key. Nothing here ties the
 * early, late and free-expiry flags together or clears them as a group.
 */
package com.mitavel.security.storage;

/**
 * Payment reminder state: whether the account is on a free trial, which expiry warnings have been
 * shown, and when the last one was.
 */
public class TrialState extends PreferencesBase {
    private final String freeTrialKey = "trial_is_free_trial";
    private final String freeExpireNotifiedKey = "trial_free_expire_notified";
    private final String earlyExpireNotifiedKey = "trial_early_expire_notified";
    private final String lateExpireNotifiedKey = "trial_late_expire_notified";
    private final String lastNotifyTimeKey = "trial_last_notify_time";

    public boolean isFreeTrial() {
        return getBoolean(freeTrialKey);
    }

    public boolean isFreeExpireNotified() {
        return getBoolean(freeExpireNotifiedKey);
    }

    public void setFreeExpireNotified(boolean value) {
        putBoolean2(freeExpireNotifiedKey, value);
    }

    /**
     * The warning shown when at least two days of the paid period are left.
     */
    public boolean isEarlyExpireNotified() {
        return getBoolean(earlyExpireNotifiedKey);
    }

    public void setEarlyExpireNotified(boolean value) {
        putBoolean2(earlyExpireNotifiedKey, value);
    }

    /**
     * The warning shown in the last two days of the paid period.
     */
    public boolean isLateExpireNotified() {
        return getBoolean(lateExpireNotifiedKey);
    }

    public void setLateExpireNotified(boolean value) {
        putBoolean2(lateExpireNotifiedKey, value);
    }

    /**
     * A long timestamp written on its own, separate from the three warning flags.
     */
    public void setLastNotifyTime(long value) {
        putLong2(lastNotifyTimeKey, value);
    }
}
