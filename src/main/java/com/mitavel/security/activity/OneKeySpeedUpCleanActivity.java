package com.mitavel.security.activity;

/**
 * One-tap optimization opened from the home-screen shortcut. Placeholder until the performance
 * issue.
 */
public class OneKeySpeedUpCleanActivity extends BaseActivity {
}
