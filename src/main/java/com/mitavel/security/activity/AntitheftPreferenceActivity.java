package com.mitavel.security.activity;

import com.mitavel.security.preference.BasePreferenceActivity;

/**
 * The anti-theft settings screen. Placeholder until the settings issue.
 */
public class AntitheftPreferenceActivity extends BasePreferenceActivity {
}
