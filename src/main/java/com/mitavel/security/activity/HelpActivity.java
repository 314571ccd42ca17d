/*
 * Shows the fixed help string in the shared text page layout, under the help title.
 */
package com.mitavel.security.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.mitavel.security.R;

/**
 * Help text on the app's features.
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.text_page_layout);
		((TextView) findViewById(R.id.text_content)).setText(R.string.help_text);
	}

	@Override
	protected Object getTitleText() {
		return R.string.pref_title_help;
	}
}
