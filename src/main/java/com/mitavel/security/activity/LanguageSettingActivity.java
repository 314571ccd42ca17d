/*
 * Lists the LocaleManager's display names as single-choice rows and checks the one whose tag
 * matches the stored language. Picking a row stores and applies the tag at the same position. So
 * displayNames and localeTags must have the same length and the same order.
 */
package com.mitavel.security.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mitavel.security.R;
import com.mitavel.security.preference.MainPreferenceActivity;

import java.util.Arrays;

/**
 * Picks the app's language from the LocaleManager's list. The choice is stored and applied, and
 * the settings screen is reopened so its texts and the language summary follow it.
 */
public class LanguageSettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.language_setting_layout);

		ListView list = (ListView) findViewById(R.id.language_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				localeManager.displayNames));
		// indexOf gives -1 when the stored language is not one of localeTags.
		list.setItemChecked(Arrays.asList(localeManager.localeTags).indexOf(preferences.getLanguage()), true);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String tag = localeManager.localeTags[position];
				preferences.setLanguage(tag);
				localeManager.setLocaleByTag(tag);

				Intent intent = new Intent(LanguageSettingActivity.this, MainPreferenceActivity.class);
				// CLEAR_TOP removes the screens above the existing settings screen and starts it
				// again, so it is rebuilt in the new language.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected Object getTitleText() {
		return R.string.pref_title_language;
	}
}
