package com.mitavel.security.activity;

/**
 * The app's name and version. Placeholder until the settings issue.
 */
public class AboutActivity extends BaseActivity {
}
