/*
 * Wraps the typed number and name in one BlackWhiteList entry through newEntry and returns it
 * through the same result path the list pickers use.
 */
package com.mitavel.security.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.mitavel.security.R;
import com.mitavel.security.model.BlackWhiteList;

import java.util.HashSet;

/**
 * Adds a typed number and name; an empty number is refused with a message.
 */
public class AddManuallyActivity extends ImportNumberBase {
	private EditText numberEdit;
	private EditText nameEdit;

	@Override
	protected Object getTitleText() {
		return R.string.whitelist_add_manually;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This layout stands in for the list layout that showNumbers would set, so host stays null
		// and onDestroy's null check covers it.
		setContentLayout(R.layout.add_number_manually_layout);
		initButtons();
		numberEdit = (EditText) findViewById(R.id.edit_number);
		nameEdit = (EditText) findViewById(R.id.edit_name);
	}

	@Override
	protected void onConfirm() {
		// Only the number must be non-empty after trimming; an empty name is kept as an empty
		// string.
		String number = numberEdit.getText().toString().trim();
		if (TextUtils.isEmpty(number)) {
			showMessageDialog(getString(R.string.whitelist_number_empty));
			return;
		}
		HashSet<BlackWhiteList> numbers = new HashSet<BlackWhiteList>();
		numbers.add(newEntry(number, nameEdit.getText().toString().trim()));
		returnNumbers(numbers);
	}
}
