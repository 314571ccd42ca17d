package com.mitavel.security.activity;

/**
 * Picks the app's language. Placeholder until the settings issue.
 */
public class LanguageSettingActivity extends BaseActivity {
}
