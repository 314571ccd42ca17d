package com.mitavel.security.activity;

/**
 * The licence agreement text. Placeholder until the settings issue.
 */
public class LicenseAgreenmentActivity extends BaseActivity {
}
