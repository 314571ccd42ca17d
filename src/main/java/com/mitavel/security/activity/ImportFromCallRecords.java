package com.mitavel.security.activity;

/**
 * Picks numbers from the call log. Placeholder until the white list issue.
 */
public class ImportFromCallRecords extends ImportNumberBase {
}
