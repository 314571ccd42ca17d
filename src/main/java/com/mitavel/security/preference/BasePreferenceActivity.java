/*
 * Base for the app's preference screens: it hides the window title, applies the saved language,
 * installs a shared layout with a title and a back button, and restyles the preference tree.
 * Subclasses give their title through getTitleValue. They handle events by overriding
 * onPreferenceChange and onPreferenceClick, which the two listener fields forward to, and by
 * overriding the state hooks that actionListener calls. actionListener is registered for finish
 * and status actions in onCreate and removed in onDestroy. All shared preferences go to one file,
 * and starting or finishing an activity plays slide animations.
 */
package com.mitavel.security.preference;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitavel.security.AircoverSecurityApplication;
import com.mitavel.security.R;
import com.mitavel.security.contacts.LocaleManager;
import com.mitavel.security.event.Actions;
import com.mitavel.security.event.BroadcastListener;
import com.mitavel.security.storage.AppPrefs;

public class BasePreferenceActivity extends PreferenceActivity {

	protected AppPrefs appPrefs = new AppPrefs();
	/**
	 * Set when the object is built, before onCreate, so the application instance must already
	 * exist.
	 */
	protected LocaleManager localeManager = AircoverSecurityApplication.getInstance().getLocaleManager();

	protected TextView titleView;
	protected ImageView titleImage;
	protected ImageView titleTriangle;
	protected View backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before any content is set, which super.onCreate and setLayoutAndBind do below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //hide title bar
		// Applied before super.onCreate and the layout inflation, so the chosen language is in
		// place when resources are loaded.
		localeManager.setLocaleByTag(appPrefs.getLanguage());
		super.onCreate(savedInstanceState);

		// bindViews calls getTitleValue here, before a subclass's onCreate body runs, so overrides
		// must not depend on fields that body sets.
		setLayoutAndBind(R.layout.preference_main_layout);

		//actions
		Actions.getInstance().register(Actions.ACTION_FINISH, actionListener);
		Actions.getInstance().register(Actions.ACTION_STATUS_CHANGED, actionListener);
	}

	@Override
	protected void onStart() {
		// Applied again on each start, so a language changed on another screen takes effect on
		// return.
		localeManager.setLocaleByTag(appPrefs.getLanguage());
		super.onStart();
	}

	@Override
	public SharedPreferences getSharedPreferences(String name, int mode) {
		// The requested name is ignored; every lookup made through this activity uses the file
		// named config.
		return super.getSharedPreferences("config", mode);
	}

	@Override
	public void addPreferencesFromResource(int preferencesResId) {
		super.addPreferencesFromResource(preferencesResId);

		//apply custom layouts to all preferences
		applyPreferenceLayouts(getPreferenceScreen());
	}

	protected void setLayoutAndBind(int resId) {
		setContentView(resId);
		bindViews();
	}

	/**
	 * Walks the tree depth-first, giving screens and categories their layouts and visiting their
	 * children. Checkboxes, including CustomCheckBoxPreference, get the checkbox layout; other
	 * types keep their own.
	 */
	private void applyPreferenceLayouts(Preference pref) {
		if(pref instanceof PreferenceScreen) {
			PreferenceScreen screen = (PreferenceScreen)pref;
			screen.setLayoutResource(R.layout.preference_screen_layout);
			int count = screen.getPreferenceCount();
			for(int i = 0; i < count; i++) {
				Preference p = screen.getPreference(i);
				applyPreferenceLayouts(p);
			}
		} else if (pref instanceof PreferenceCategory) {
			PreferenceCategory category = (PreferenceCategory)pref;
			category.setLayoutResource(R.layout.preference_category_layout);
			int count = category.getPreferenceCount();
			for(int i = 0; i < count; i++) {
				Preference p = category.getPreference(i);
				applyPreferenceLayouts(p);
			}
		} else if (pref instanceof CheckBoxPreference) {
			CheckBoxPreference cp = (CheckBoxPreference)pref;
			cp.setLayoutResource(R.layout.preference_checkbox_layout);
		}
	}

	/**
	 * Each id looked up here must exist in the layout given to setLayoutAndBind, or the calls on
	 * the results fail.
	 */
	protected void bindViews() {
		titleView = (TextView)findViewById(R.id.activity_name);

		backButton = (View)findViewById(R.id.title_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		//title icons
		titleImage = (ImageView)findViewById(R.id.title_image2);
		titleTriangle = (ImageView)findViewById(R.id.title_triangle);

		Object titleValue = getTitleValue();
		if(titleValue != null) {
			// An Integer is used as a string resource id, such as R.string.home_anti_virus;
			// anything else is shown through toString. A null title leaves the text as the layout
			// has it.
			if(titleValue instanceof Integer) {
				titleView.setText((int)Integer.valueOf(titleValue.toString()));
			} else {
				titleView.setText(titleValue.toString());
			}
		}
	}

	protected Object getTitleValue() {
		return null;
	}

	protected BroadcastListener actionListener = new BroadcastListener() {
		@Override
		public void onAction(Intent intent) {
			String action = intent.getAction();
			if(Actions.ACTION_FINISH.equals(action)) {
				closeScreen();
			} else if(Actions.ACTION_STATUS_CHANGED.equals(action)) {
				// The state comes from the "param1" extra: 1 calls onStateActive, 0 onStateIdle, 2
				// onStateStopped. A missing extra gives -1 and, like any other value, is ignored.
				int state = intent.getIntExtra("param1", -1);
				if(state == 1) {
					onStateActive();
				} else if(state == 0) {
					onStateIdle();
				} else if(state == 2) {
					onStateStopped();
				}
			} else {
				// Only two actions are registered here, so this branch runs only for actions a
				// subclass registers itself.
				onActionIntent(intent);
			}
		}
	};

	protected void onActionIntent(Intent intent) {

	}

	protected void onStateIdle() {

	}

	protected void onStateActive() {

	}

	protected void onStateStopped() {

	}

	/**
	 * Both listeners forward to overridable methods, so subclasses attach these fields instead of
	 * writing listeners of their own.
	 */
	protected Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			return BasePreferenceActivity.this.onPreferenceChange(preference, newValue);
		}
	};
	protected Preference.OnPreferenceClickListener preferenceClickListener = new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			return BasePreferenceActivity.this.onPreferenceClick(preference);
		}
	};
	/**
	 * Returning false refuses the change, so a subclass that does not override this keeps every
	 * preference value unchanged.
	 */
	protected boolean onPreferenceChange(Preference preference, Object newValue) {
		return false;
	}
	protected boolean onPreferenceClick(Preference preference) {
		return false;
	}

	/**
	 * Called for the finish action; subclasses can override it to close the screen differently.
	 */
	protected void closeScreen() {
		finish();
	}

	protected void openActivity(Class<?> clazz) {
		Intent intent = new Intent();
		intent.setClass(this, clazz);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the two registrations in onCreate.
		Actions.getInstance().unregister(Actions.ACTION_FINISH, actionListener);
		Actions.getInstance().unregister(Actions.ACTION_STATUS_CHANGED, actionListener);
	}

	@Override
	public void finish() {
		super.finish();
		// Set after finish and after each start, so leaving slides right and opening slides left.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
