package com.mitavel.security.activity;

/**
 * Base of the screens that pick numbers for the white list; they return the picked
 * BlackWhiteList entries as a HashSet under EXTRA_SELECTED_NUMBERS with RESULT_OK.
 */
public abstract class ImportNumberBase extends BaseActivity {
	public static final String EXTRA_SELECTED_NUMBERS = "extra_selected_numbers";
}
