/*
 * Keeps the latest health-checkup results in the shared "config" preferences: a score, a problem
 * count, whether a red problem was found, and the times of the last checkup and the last tip.
 */
package com.mitavel.security.storage;

public class CheckupPrefs extends PreferencesBase {
    private final String scoreKey = "checkup_score";
    private final String problemKey = "checkup_problem";

    private final String lastCheckupTimeKey = "preferences_last_checkup_time";
    private final String tipTimeKey = "preferences_checkup_tip_time";

    private final String redProblemKey = "preferences_checkup_has_red_problem";

    public int getScore() {
        // Returns -1 when no score was ever stored, so callers can tell "never checked" apart from
        // a score of 0.
        return getIntOr(scoreKey, -1);
    }

    public void setScore(int score) {
        putInt2(scoreKey, score);
    }

    // 发现的问题数量
    public int getProblem() {
        return getIntOr(problemKey, -1);
    }

    public void setProblem(int problem) {
        putInt2(problemKey, problem);
    }

    // 更新上次弹出tip时间
    public void updateTipTime() {
        // Stores the current time; until this has run once, getTipTime reads -1.
        putLong2(tipTimeKey, System.currentTimeMillis());
    }

    public long getTipTime() {
        return getLong(tipTimeKey);
    }

    public void updateLastCheckupTime() {
        putLong2(lastCheckupTimeKey, System.currentTimeMillis());
    }

    public long getLastCheckupTime() {
        return getLong(lastCheckupTimeKey);
    }

    public boolean hasRedProblem() {
        return getBoolean(redProblemKey);
    }

    public void setHasRedProblem(boolean value) {
        putBoolean2(redProblemKey, value);
    }
}
