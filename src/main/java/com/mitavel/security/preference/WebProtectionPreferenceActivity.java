/*
 * Shows the web protection screen with three checkboxes: account, financial and URL protection.
 * Enabling one is accepted at once and its summary is set to enabled. Disabling one returns false
 * and opens an activity-managed dialog by id. That dialog's disable button updates the summary,
 * unchecks the box and turns the protection off through FirewallStarter. Summaries start from the
 * stored checked state in onCreate and after that are kept in step only by these handlers.
 */
package com.mitavel.security.preference;

import android.app.Dialog;
import android.os.Bundle;
import android.preference.Preference;
import android.widget.Button;

import com.mitavel.security.R;
import com.mitavel.security.storage.FirewallStarter;
import com.mitavel.security.customview.ButtonClickListener;
import com.mitavel.security.customview.ConfirmDialog2;

public class WebProtectionPreferenceActivity extends BasePreferenceActivity {

	CustomCheckBoxPreference accountProtectionPreference;
	CustomCheckBoxPreference financialProtectionPreference;
	CustomCheckBoxPreference urlProtectionPreference;

	/**
	 * Created in onCreate and used only by the dialog callbacks to switch a protection off.
	 */
	FirewallStarter protectionSettings;
	
	/**
	 * These are constant variables (final with literal values), so they can serve as case labels
	 * in onCreateDialog and as showDialog ids.
	 */
	private final int accountDialogId = 10;
	private final int financialDialogId = 11;
	private final int urlDialogId = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.web_protection_preference);
		protectionSettings = new FirewallStarter();

		accountProtectionPreference = (CustomCheckBoxPreference) findPreference(getString(R.string.pre_key_web_account_protection_enabled));
		accountProtectionPreference.setOnPreferenceChangeListener(preferenceChangeListener);
		financialProtectionPreference = (CustomCheckBoxPreference) findPreference(getString(R.string.pre_key_web_financial_protection_enabled));
		financialProtectionPreference.setOnPreferenceChangeListener(preferenceChangeListener);
		urlProtectionPreference = (CustomCheckBoxPreference) findPreference(getString(R.string.pre_key_web_url_protection_enabled));
		urlProtectionPreference.setOnPreferenceChangeListener(preferenceChangeListener);
		
		// Summaries mirror the saved checked state only once here. After that, onPreferenceChange
		// and the dialog callbacks keep them current.
		if (accountProtectionPreference.isChecked()) {
			accountProtectionPreference.setSummary(R.string.enabled);
		} else {
			accountProtectionPreference.setSummary(R.string.disabled);
		}
		
		if (financialProtectionPreference.isChecked()) {
			financialProtectionPreference.setSummary(R.string.enabled);
		} else {
			financialProtectionPreference.setSummary(R.string.disabled);
		}

		if (urlProtectionPreference.isChecked()) {
			urlProtectionPreference.setSummary(R.string.enabled);
		} else {
			urlProtectionPreference.setSummary(R.string.disabled);
		}
	}

	@Override
	protected Object getTitleValue() {
		return R.string.web_protection_settings;
	}

	@Override
	protected boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		// All three listened keys are checkboxes, so newValue is always a Boolean here.
		boolean isEnabled = (Boolean) newValue;
		
		if (getString(R.string.pre_key_web_account_protection_enabled).equals(key)) {
			if (!isEnabled) {
				// removeDialog drops any cached instance so onCreateDialog builds a fresh dialog.
				// Without it, showDialog would reuse the first one created.
				this.removeDialog(accountDialogId);
				this.showDialog(accountDialogId);
				// Returning false keeps the box checked until the user confirms in the dialog.
				return false;
			} else {
				accountProtectionPreference.setSummary(R.string.enabled);
				return true;
			}
		} else if (getString(R.string.pre_key_web_financial_protection_enabled).equals(key)) {
			if (!isEnabled) {
				this.removeDialog(financialDialogId);
				this.showDialog(financialDialogId);
				return false;
			} else {
				financialProtectionPreference.setSummary(R.string.enabled);
				return true;
			}
		} else if (getString(R.string.pre_key_web_url_protection_enabled).equals(key)) {
			if (!isEnabled) {
				this.removeDialog(urlDialogId);
				this.showDialog(urlDialogId);
				return false;
			} else {
				urlProtectionPreference.setSummary(R.string.enabled);
				return true;
			}
		}
		return true;
	}
	
    @Override
	protected Dialog onCreateDialog(int id) {
    	ConfirmDialog2 dialog;
		switch (id) {
		case accountDialogId:
			dialog = new ConfirmDialog2(this);
			dialog.setTitle(R.string.app_name);
			dialog.setMessage(R.string.setting_account_protection_tip);
			dialog.setPositiveButton(getString(R.string.disable), new ButtonClickListener() {
	
				@Override
				public void onClick(Button button) {
					accountProtectionPreference.setSummary(R.string.disabled);
					// setChecked does not call the change listener, so unchecking here cannot
					// reopen the dialog. The FirewallStarter update follows the UI change.
					accountProtectionPreference.setChecked(false);
					protectionSettings.setAccountProtectionEnabled(false);
				}
			});
			dialog.setNegativeButton(getString(R.string.cancel), null);
			// Touching outside cancels like the cancel button, leaving protection enabled and the
			// box checked.
			dialog.setCanceledOnTouchOutside(true);
			return dialog;
		case financialDialogId:
			dialog = new ConfirmDialog2(this);
			dialog.setTitle(R.string.app_name);
			dialog.setMessage(R.string.setting_financial_security_protection_tip);
			dialog.setPositiveButton(getString(R.string.disable), new ButtonClickListener() {
	
				@Override
				public void onClick(Button button) {
					// Same sequence as the account case: summary, uncheck, then switch off
					// financial protection.
					financialProtectionPreference.setSummary(R.string.disabled);
					financialProtectionPreference.setChecked(false);
					protectionSettings.setFinancialProtectionEnabled(false);
				}
			});
			dialog.setNegativeButton(getString(R.string.cancel), null);
			dialog.setCanceledOnTouchOutside(true);
			return dialog;	    
		case urlDialogId:
			dialog = new ConfirmDialog2(this);
			dialog.setTitle(R.string.app_name);
			dialog.setMessage(R.string.setting_url_protection_tip);
			dialog.setPositiveButton(getString(R.string.disable), new ButtonClickListener() {
	
				@Override
				public void onClick(Button button) {
					// Same sequence for URL protection.
					urlProtectionPreference.setSummary(R.string.disabled);
					urlProtectionPreference.setChecked(false);
					protectionSettings.setUrlProtectionEnabled(false);
				}
			});
			dialog.setNegativeButton(getString(R.string.cancel), null);
			dialog.setCanceledOnTouchOutside(true);
			return dialog;
		}
		return super.onCreateDialog(id);
	}
    

}
