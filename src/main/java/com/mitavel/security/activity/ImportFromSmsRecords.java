package com.mitavel.security.activity;

/**
 * Picks numbers from the SMS records. Placeholder until the white list issue.
 */
public class ImportFromSmsRecords extends ImportNumberBase {
}
