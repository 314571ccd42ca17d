/*
 * Stores the app's general settings in the shared "config" preferences file and runs the setup for
 * first launch and for version changes. Each construction decides, under a static lock, whether
 * this is a fresh install, a version change or a normal start. A fresh install writes the initial
 * flags, runs StartupTasks, applies the feature defaults and records the current locale tag. A
 * version change reruns StartupTasks and stores the new version. The remaining methods are thin
 * getters and setters over PreferencesBase, plus two time-based checks that limit how often the
 * home risk prompts appear.
 */
package com.mitavel.security.storage;

import com.mitavel.security.AircoverSecurityApplication;
import com.mitavel.security.R;
import com.mitavel.security.contacts.AppContextHolder;
import com.mitavel.security.contacts.DeviceUtils;
import com.mitavel.security.task.StartupTasks;

public class AppPrefs extends PreferencesBase {
    /**
     * Static, so every AppPrefs construction in the process shares it; two threads that build
     * instances at the same moment cannot both take the fresh-install branch and run the setup
     * twice.
     */
    private static final Object lock = new Object();

    private final String firstStartKey = "preferences_is_first_start";
    private final String versionKey = "preferences_version";

    private final String showWelcomeKey = "preferences_is_show_welcome";

    /**
     * Compared with the stored version on each construction; changing this value makes the next
     * start rerun StartupTasks once and then store the new value.
     */
    private final String currentVersion = "3.0";

    private final String antiVirusRiskTimeKey = "preferences_home_anti_virus_showrisk_time";
    private final String antiTheftRiskTimeKey = "preferences_home_anti_theft_showrisk_time";

    private final String lastSpeedupTimeKey = "preferences_opti_last_speedup_time";
    private final String firstSpeedupKey = "preferences_opti_first_speedup";

    private final String cleanupTotalSizeKey = "preferences_opti_cleanup_total_size";

    private final String lastAppUpdateTimeKey = "last_app_update_time";
    private final String lastAppDownloadTimeKey = "last_app_download_time";
    private final String lastDbCheckTimeKey = "last_db_check_time";
    private final String lastDailyRunDayKey = "last_daily_run_check_day";

    private final String hideCacheWarnKey = "hide_cache_warn_dialog";

    private final String languageKey = "preferences_setting_language";

    private final String updateProfileKey = "preferences_is_update_profile";
    private final String createShortcutKey = "preferences_is_create_shortcut";

    private final String dbLastCheckTimeKey = "db_last_Check_time";
    private final String appLastCheckTimeKey = "app_last_Check_time";


    public AppPrefs() {
        synchronized (lock) {
            // getBoolean defaults to false for a missing key, so the flag is false only until
            // writeInitialPrefs has committed it; this is the fresh-install path. A second
            // constructor that was waiting on the lock sees true and skips it.
            if (!isFirstStart()) {
                // Runs before the setup steps, so the flag and the version stay committed even if
                // a later step throws. The version stored here equals currentVersion, so the next
                // start does not take the version-change branch.
                this.writeInitialPrefs();
                StartupTasks.run();
                applyDefaults();
                // The language is recorded from the locale manager only on a fresh install; later
                // changes go through setLanguage.
                this.setLanguage(AircoverSecurityApplication.getInstance().getLocaleManager().getCurrentLocaleTag());
            } else {
                // Example: a stored version of "2.0" runs StartupTasks and stores "3.0", and the
                // next start finds "3.0" and does nothing more.
                if (!this.getVersion().equals(currentVersion)) {
                    StartupTasks.run();
                    this.setVersion(currentVersion);
                }
            }
        }
    }

    /**
     * Reapplies only the feature defaults; the first-start flag, the version and the language are
     * left as they are.
     */
    public void resetDefaults() {
        applyDefaults();
    }

    /**
     * The auto-start and status-bar keys go in one commit, and each feature object after that
     * resets its own stored state. Anti-eavesdropping is switched off through
     * setAntiEavesdropping, which commits separately.
     */
    private void applyDefaults() {
        this.prefs.edit()
                .putBoolean(this.context.getString(R.string.pre_key_auto_start), true)
                .putBoolean(this.context.getString(R.string.pre_key_icon_on_status_bar), false)
                .commit();
        this.setAntiEavesdropping(false);
        new FirewallStarter().reset();
        new ScanHistory().reset();
        new AutoStartSetter().setEnabled(false);
        new AntiTheftSettings().setEnabled(false);
        ShortcutSetter setter = new ShortcutSetter();
        // The shortcut is enabled only when the device has no launcher restriction and supports
        // shortcuts; a restricted launcher that does support shortcuts still gets false.
        if (DeviceUtils.hasLauncherRestriction() == false && DeviceUtils.supportsShortcut() == true) {
            setter.setEnabled(true);
        } else {
            setter.setEnabled(false);
        }
        new AntivirusSettings().reset();
    }

    public String getVersion() {
        return this.getString(this.versionKey);
    }

    public void setVersion(String version) {
        this.putString2(this.versionKey, version);
    }

    public boolean isFirstStart() {
        return this.getBoolean(this.firstStartKey);
    }

    /**
     * All three values go in a single commit, so the first-start flag and the version are never
     * stored one without the other.
     */
    private void writeInitialPrefs() {
        this.prefs.edit()
                .putBoolean(this.firstStartKey, true)
                .putString(this.versionKey, this.currentVersion)
                .putBoolean(this.showWelcomeKey, true)
                .commit();
    }

    public boolean isUpdateProfile() {
        return this.getBoolean(this.updateProfileKey);
    }

    public void setUpdateProfile(boolean value) {
        this.putBoolean2(this.updateProfileKey, value);
    }

    public boolean isAutoStart() {
        return this.getBoolean(this.context
                .getString(R.string.pre_key_auto_start));
    }

    public void setAutoStart(boolean value) {
        this.putBoolean2(
                this.context.getString(R.string.pre_key_auto_start), value);
    }

    public boolean isIconOnStatusBar() {
        return this.getBoolean(this.context
                .getString(R.string.pre_key_icon_on_status_bar));
    }

    /**
     * getLong returns -1 when no time was stored, so the first check is always true. After that,
     * it is true once 8,640,000 ms (2.4 hours) have passed: if markAntiVirusRiskShown ran at time
     * t, a check at t + 2 h gives false and a check at t + 2.4 h gives true.
     */
    public boolean shouldShowAntiVirusRisk() {
        long lastShown = this.getLong(this.antiVirusRiskTimeKey);
        return System.currentTimeMillis() - lastShown >= 8640000L;
    }

    public void markAntiVirusRiskShown() {
        this.putLong2(this.antiVirusRiskTimeKey,
                System.currentTimeMillis());
    }

    /**
     * Uses the same 2.4-hour rule as the anti-virus check, but under its own key, so each prompt
     * is limited separately.
     */
    public boolean shouldShowAntiTheftRisk() {
        long lastShown = this.getLong(this.antiTheftRiskTimeKey);
        return System.currentTimeMillis() - lastShown >= 8640000L;
    }

    public void markAntiTheftRiskShown() {
        this.putLong2(this.antiTheftRiskTimeKey,
                System.currentTimeMillis());
    }

    public boolean isAntiEavesdropping() {
        return this.getBoolean(this.context
                .getString(R.string.pre_key_anti_eavesdropping));
    }

    public void setAntiEavesdropping(boolean value) {
        this.putBoolean2(
                this.context.getString(R.string.pre_key_anti_eavesdropping),
                value);
    }

    public long getAntiEavesdroppingStartTime() {
        return this.getLong(this.context
                .getString(R.string.pre_key_anti_eavesdropping_start_time));
    }

    public void setAntiEavesdroppingStartTime(long value) {
        this.putLong2(this.context
                .getString(R.string.pre_key_anti_eavesdropping_start_time), value);
    }

    public long getLastSpeedupTime() {
        return this.getLong(this.lastSpeedupTimeKey);
    }

    public void setLastSpeedupTime(long value) {
        this.putLong2(this.lastSpeedupTimeKey, value);
    }

    public long getCleanupTotalSize() {
        return this.getLong(cleanupTotalSizeKey);
    }

    public void setCleanupTotalSize(long value) {
        this.putLong2(cleanupTotalSizeKey, value);
    }

    /**
     * Unlike the other flags here, this one defaults to true, so a missing key counts as a first
     * speedup until setFirstSpeedup(false) is stored.
     */
    public boolean isFirstSpeedup() {
        return this.getBooleanOr(firstSpeedupKey, true);
    }

    public void setFirstSpeedup(boolean value) {
        this.putBoolean2(firstSpeedupKey, value);
    }

    public boolean isCacheWarnHidden() {
        return this.getBoolean(this.hideCacheWarnKey);
    }

    public void setCacheWarnHidden(boolean value) {
        this.putBoolean2(this.hideCacheWarnKey, value);
    }

    public String getLanguage() {
        return this.getString(this.languageKey);
    }

    /**
     * Screens taller than 960 pixels always get false; on smaller ones the stored language
     * decides. Example: heightPixels 1280 gives false, while 800 with language "values-ar-rEG"
     * gives true.
     */
    public boolean useArabicDefault() {
        if (AppContextHolder.getContext().getResources().getDisplayMetrics().heightPixels > 960) {
            return false;
        }

        return isArabicLocale();
    }

    /**
     * An exact match against the stored language string, so any other tag, or no stored language,
     * gives false.
     */
    public boolean isArabicLocale() {
        return "values-ar-rEG".equals(this.getLanguage());
    }

    public void setLanguage(String code) {
        this.putString2(this.languageKey, code);
    }

    public void enableDailyCheck() {
        new AntivirusSettings().setDailyCheckEnabled(true);
    }

    /**
     * Also turns anti-eavesdropping off, and enableDailyCheck does not turn it back on.
     */
    public void disableDailyCheck() {
        setAntiEavesdropping(false);
        new AntivirusSettings().setDailyCheckEnabled(false);
    }

    public void setLastDailyRunDay(String date) {
        this.putString2(lastDailyRunDayKey, date);
    }

    public String getLastDailyRunDay() {
        return this.getString(lastDailyRunDayKey);
    }

    public boolean isShortcutCreated() {
        return this.getBoolean(this.createShortcutKey);
    }

    public void setShortcutCreated(boolean value) {
        this.putBoolean2(this.createShortcutKey, value);
    }

    public void setDbLastCheckTime(long value) {
        this.putLong2(dbLastCheckTimeKey, value);
    }

    public long getDbLastCheckTime() {
        return this.getLong(dbLastCheckTimeKey);
    }

    public void setAppLastCheckTime(long value) {
        this.putLong2(appLastCheckTimeKey, value);
    }

    public long getAppLastCheckTime() {
        return this.getLong(appLastCheckTimeKey);
    }
}
