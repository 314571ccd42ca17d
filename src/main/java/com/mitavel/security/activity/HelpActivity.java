package com.mitavel.security.activity;

/**
 * Help text. Placeholder until the settings issue.
 */
public class HelpActivity extends BaseActivity {
}
