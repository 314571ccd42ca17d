/*
 * Builds the top-level settings screen from R.xml.main_preference and handles its clicks and
 * checkbox changes. onCreate attaches the inherited preferenceClickListener and
 * preferenceChangeListener to each keyed preference. Clicks are matched by key to open a
 * sub-screen, add a shortcut or ask to restore defaults. Changes decide whether a checkbox may
 * flip: turning off auto start or anti-eavesdropping returns false and leaves the change to a
 * confirmation dialog, whose positive button writes appPrefs and unchecks the box itself.
 * Persistent state is read and written through the inherited appPrefs and localeManager.
 */
package com.mitavel.security.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Button;

import com.mitavel.security.R;
import com.mitavel.security.activity.AboutActivity;
import com.mitavel.security.activity.AntitheftPreferenceActivity;
import com.mitavel.security.activity.HelpActivity;
import com.mitavel.security.activity.LanguageSettingActivity;
import com.mitavel.security.activity.LicenseAgreenmentActivity;
import com.mitavel.security.activity.OneKeySpeedUpCleanActivity;
import com.mitavel.security.activity.SettingIgnoreListActivity;
import com.mitavel.security.storage.AccountSession;
import com.mitavel.security.customview.ButtonClickListener;
import com.mitavel.security.customview.ConfirmDialog2;
import com.mitavel.security.customview.MessageDialog;
import com.mitavel.security.event.Actions;
import com.mitavel.security.helper.DatabaseUpdater;
import com.mitavel.security.helper.ShortcutHelper;
import com.mitavel.security.contacts.AppContextHolder;

public class MainPreferenceActivity extends BasePreferenceActivity {
	/**
	 * Kept as a field so the dialog callback can uncheck the box after the user confirms;
	 * setChecked does not run the change listener again.
	 */
	CustomCheckBoxPreference autoStartPreference;
	CustomCheckBoxPreference antiEavesdroppingPreference;
	/**
	 * Kept so updateLanguageSummary can rewrite its summary.
	 */
	private Preference languagePreference;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.main_preference);
		
		// Each key must exist in main_preference, because findPreference returns null for an
		// unknown key and the chained call would then throw a NullPointerException.
		languagePreference = findPreference(getString(R.string.pref_key_language));
		languagePreference.setOnPreferenceClickListener(preferenceClickListener);

		findPreference(getString(R.string.pre_key_anti_theft)).setOnPreferenceClickListener(preferenceClickListener);
		findPreference(getString(R.string.pre_key_anti_virus)).setOnPreferenceClickListener(preferenceClickListener);
		findPreference(getString(R.string.pre_key_web_protection)).setOnPreferenceClickListener(preferenceClickListener);
		findPreference(getString(R.string.pre_key_about_settings)).setOnPreferenceClickListener(preferenceClickListener);
		findPreference(getString(R.string.pre_key_help_settings)).setOnPreferenceClickListener(preferenceClickListener);
		findPreference(getString(R.string.pre_key_license_settings)).setOnPreferenceClickListener(preferenceClickListener);
		findPreference(getString(R.string.pre_key_restore_default_settings)).setOnPreferenceClickListener(preferenceClickListener);
		findPreference(getString(R.string.pre_key_add_shortcut_for_optimization)).setOnPreferenceClickListener(preferenceClickListener);
		findPreference(getString(R.string.pre_key_ignore_list)).setOnPreferenceClickListener(preferenceClickListener);
		// The status bar icon takes a change listener rather than a click listener, because its
		// handler needs the new boolean value.
		findPreference(getString(R.string.pre_key_icon_on_status_bar)).setOnPreferenceChangeListener(preferenceChangeListener);
		
		// The cast requires main_preference to declare these keys as CustomCheckBoxPreference,
		// otherwise it throws a ClassCastException.
		autoStartPreference = (CustomCheckBoxPreference) findPreference(getString(R.string.pre_key_auto_start));
		autoStartPreference.setOnPreferenceChangeListener(preferenceChangeListener);
		antiEavesdroppingPreference = (CustomCheckBoxPreference) findPreference(getString(R.string.pre_key_anti_eavesdropping));
		antiEavesdroppingPreference.setOnPreferenceChangeListener(preferenceChangeListener);
		
		updateLanguageSummary();
	}
	
	/**
	 * Turns the stored language key into a display name through localeManager and shows it under
	 * the language entry.
	 */
	private void updateLanguageSummary() {
		String languageKey = appPrefs.getLanguage();
		String language = localeManager.getDisplayName(languageKey);
		languagePreference.setSummary(language);
	}

	@Override
	protected Object getTitleValue() {
		return R.string.settings;
	}

	@Override
	protected boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		
		if (getString(R.string.pre_key_anti_theft).equals(key)) {
			openActivity(AntitheftPreferenceActivity.class);
		} else if (getString(R.string.pre_key_anti_virus).equals(key)) {
			openActivity(AntivirusPreferenceActivity.class);
		} else if (getString(R.string.pre_key_web_protection).equals(key)) {
			openActivity(WebProtectionPreferenceActivity.class);
		} else if (getString(R.string.pre_key_restore_default_settings).equals(key)) {
			confirmRestoreDefaults();
		} else if (getString(R.string.pre_key_add_shortcut_for_optimization).equals(key)) {
			addOptimizationShortcut();
		} else if (getString(R.string.pre_key_about_settings).equals(key)) {			
			openActivity(AboutActivity.class);			
		} else if (getString(R.string.pre_key_help_settings).equals(key)) {
			openActivity(HelpActivity.class);
		} else if (getString(R.string.pre_key_license_settings).equals(key)) {
			openActivity(LicenseAgreenmentActivity.class);
		} else if (getString(R.string.pref_key_language).equals(key)) {
			openActivity(LanguageSettingActivity.class);
		} else if (getString(R.string.pre_key_ignore_list).equals(key)) {
			openActivity(SettingIgnoreListActivity.class);
		}
		return true;
	}

	/**
	 * A shortcut to OneKeySpeedUpCleanActivity is added only when none exists under the
	 * aircover_optimize label, so repeated taps never add a duplicate. Each branch shows a
	 * different message.
	 */
	public void addOptimizationShortcut() {
		ShortcutHelper helper = new ShortcutHelper();
		if (!helper.hasShortcut(getString(R.string.aircover_optimize))) {
			helper.addShortcut(R.drawable.widget_icon_scan, getString(R.string.aircover_optimize), OneKeySpeedUpCleanActivity.class);
			showMessage(getString(R.string.onekey_optimization_switch_off));
		}else{
			showMessage(getString(R.string.onekey_optimization_switch_on));
		}
	}

	/**
	 * The dialog is built on the application context from AppContextHolder, not on this activity.
	 */
	protected void showMessage(String msg) {
		MessageDialog dialog = new MessageDialog(AppContextHolder.getContext());
		dialog.setMessage(msg);
		dialog.show();
	}
	
	@Override
	protected boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		
		// Checkbox values arrive as Boolean, so the cast unboxes the new state.
		if (getString(R.string.pre_key_icon_on_status_bar).equals(key)) {
			boolean isVisible = (Boolean) newValue;
			setIconVisible(isVisible);
		}
		else if (getString(R.string.pre_key_anti_eavesdropping).equals(key)) {
			boolean isChecked = (Boolean) newValue;
			// Returning false keeps the box checked until the user confirms; onClick then clears
			// the appPrefs flag, resets the protection time to 0 and unchecks the box by hand.
			if (!isChecked) {
				// The preference is only unchecked once the user confirms
				ConfirmDialog2 dialog = new ConfirmDialog2(getApplicationContext());
				dialog.setTitle(R.string.app_name);
				dialog.setMessage(R.string.text_close_eavesdropping_protection);
				dialog.setPositiveButton(getString(R.string.ok), new ButtonClickListener() {
					
					@Override
					public void onClick(Button button) {		
						appPrefs.setAntiEavesdropping(false);					
						appPrefs.setAntiEavesdroppingStartTime(0L);
						antiEavesdroppingPreference.setChecked(false);
					}
				});
				dialog.setNegativeButton(getString(R.string.cancel), null);
				dialog.show();
			} else {
				// Enabling while logged in records the current time as the start time and returns
				// true, so the box checks. Otherwise DatabaseUpdater.update(this, false) runs and
				// the false below leaves the box unchecked.
				AccountSession accountSession = new AccountSession();
				if (accountSession.isLoggedIn()) {
					appPrefs.setAntiEavesdroppingStartTime(System.currentTimeMillis());		
					return true;
				}
				
				DatabaseUpdater updater = new DatabaseUpdater();
				updater.update(this, false);
			}
			
			// Reached both by the pending disable and by enabling while logged out, and in both
			// cases the checkbox keeps its current state.
			return false;
		}
		else if (getString(R.string.pre_key_auto_start).equals(key)) {
			boolean isChecked = (Boolean) newValue;
			// Only disabling needs confirmation. Enabling falls through to the final return true,
			// and onClick clears the appPrefs flag before unchecking the box by hand.
			if (!isChecked) {
				ConfirmDialog2 dialog = new ConfirmDialog2(this);
				dialog.setTitle(R.string.app_name);
				dialog.setMessage(R.string.off_auto_start_tip);
				dialog.setMessageGravity(Gravity.LEFT);	
				dialog.setPositiveButton(getString(R.string.ok), new ButtonClickListener() {
					
					@Override
					public void onClick(Button button) {		
						appPrefs.setAutoStart(false);					
						autoStartPreference.setChecked(false);
					}
				});
				dialog.setNegativeButton(getString(R.string.cancel), null);
				dialog.show();				

				return false;
			}
		}
		// The status bar icon and any unmatched key always accept the change.
		return true;
	}

	/**
	 * Sends the STATUS_BAR_ICON action with param1 set to 0 when the icon should show and 1 when
	 * it should hide.
	 */
	private void setIconVisible(boolean isVisible) {
		if (isVisible) {
			Actions.getInstance().send(Actions.STATUS_BAR_ICON, "param1", 0);
		} else {
			Actions.getInstance().send(Actions.STATUS_BAR_ICON, "param1", 1);
		}
	}

	private void confirmRestoreDefaults() {
		ConfirmDialog2 dialog = new ConfirmDialog2(this);
		dialog.setTitle(R.string.app_name);
		dialog.setMessage(R.string.setting_restore_default_tip);
		dialog.setPositiveButton(getString(R.string.restore), new ButtonClickListener() {
			
			@Override
			public void onClick(Button button) {		
				appPrefs.resetDefaults();
				// After appPrefs is reset, the icon is hidden to match it, and the screen is
				// restarted without animation so every preference reloads the default values.
				setIconVisible(false);
				
				Intent intent = new Intent();
				intent.setClass(AppContextHolder.getContext(), MainPreferenceActivity.class);
				// NEW_TASK is needed because the intent is started from the application context,
				// not from an activity. CLEAR_TOP clears activities stacked above an existing
				// instance.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				AppContextHolder.getContext().startActivity(intent);
				overridePendingTransition(R.anim.no_move_animation, R.anim.no_move_animation);
				// Finishing this instance leaves only the relaunched screen, which rebuilds its
				// preferences from the reset values.
				finish();					
			}
		});
		dialog.setNegativeButton(getString(R.string.cancel), null);
		dialog.show();
	}
}
