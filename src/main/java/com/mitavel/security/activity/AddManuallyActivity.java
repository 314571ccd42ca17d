package com.mitavel.security.activity;

/**
 * Adds a typed number and name. Placeholder until the white list issue.
 */
public class AddManuallyActivity extends ImportNumberBase {
}
