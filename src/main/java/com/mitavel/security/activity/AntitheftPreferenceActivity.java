/*
 * Loads the anti-theft preference screen and routes changes of its enable checkbox to
 * onPreferenceChange, which writes the new value through AntiTheftSettings.
 */
package com.mitavel.security.activity;

import android.os.Bundle;
import android.preference.Preference;

import com.mitavel.security.R;
import com.mitavel.security.preference.BasePreferenceActivity;
import com.mitavel.security.storage.AntiTheftSettings;

/**
 * The anti-theft settings screen: one switch, stored with AntiTheftSettings under the checkbox's
 * key.
 */
public class AntitheftPreferenceActivity extends BasePreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.antitheft_preference);
		findPreference(getString(R.string.pre_key_anti_theft_enabled)).setOnPreferenceChangeListener(preferenceChangeListener);
	}

	@Override
	protected Object getTitleValue() {
		return R.string.pref_title_anti_theft;
	}

	@Override
	protected boolean onPreferenceChange(Preference preference, Object newValue) {
		// The Boolean cast relies on this handler serving only the checkbox registered in
		// onCreate.
		new AntiTheftSettings().setEnabled((Boolean) newValue);
		return true;
	}
}
