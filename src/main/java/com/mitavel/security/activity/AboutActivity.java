/*
 * Fills the shared text page with three parts: the app name, a version line built from the
 * installed package's version name and PackageUtils' version code text, and the about text.
 */
package com.mitavel.security.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.mitavel.security.R;
import com.mitavel.security.contacts.PackageUtils;

/**
 * The app's name, version and a short description.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.text_page_layout);

		// Stays empty when the package lookup fails, so the version line still formats, just
		// without a name.
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.text_content)).setText(getString(R.string.app_name) + "\n"
				+ getString(R.string.about_version, versionName, PackageUtils.getVersionCodeText())
				+ "\n\n" + getString(R.string.about_text));
	}

	@Override
	protected Object getTitleText() {
		return R.string.pref_title_about;
	}
}
