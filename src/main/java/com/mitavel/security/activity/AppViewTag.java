/*
 * One flag, false when created, which AppListAdapter shows in the row's check box.
 */
package com.mitavel.security.activity;

/**
 * Selection state of one app in PrivacyAdvisorAppActivity, kept as the ScanItem's tag.
 */
class AppViewTag {
	boolean checked;
}
