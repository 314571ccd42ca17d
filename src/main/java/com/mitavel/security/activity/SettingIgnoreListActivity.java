package com.mitavel.security.activity;

/**
 * The running-app ignore list. Placeholder until the performance issue.
 */
public class SettingIgnoreListActivity extends BaseActivity {
}
