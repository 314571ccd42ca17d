package com.mitavel.security.activity;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * Switches anti-eavesdropping protection. Placeholder until the privacy issue: an empty list.
 */
public class AntiEavesdroppingProtectionSettingActivity extends BaseProtectionActivity {
	@Override
	protected void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	protected void populateItems(ArrayList<ProtectionItem> protectionItems) {
	}
}
