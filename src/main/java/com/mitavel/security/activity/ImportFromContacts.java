package com.mitavel.security.activity;

/**
 * Picks numbers from the contacts. Placeholder until the white list issue.
 */
public class ImportFromContacts extends ImportNumberBase {
}
