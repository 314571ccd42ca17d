/*
 * Builds the anti-virus settings screen from an XML preference resource and connects three of its
 * entries to AntivirusSettings, RealtimeMonitor and the login flow. onCreate finds each entry by
 * its string key and attaches the listeners inherited from BasePreferenceActivity, which call back
 * into onPreferenceClick and onPreferenceChange here. The scan schedule is stored as a number and
 * turned into a label by describeSchedule, both when the screen opens and after each choice in the
 * schedule dialog. Turning real-time protection off waits for a confirmation dialog, and toggling
 * auto-update is refused until a session is logged in.
 */
package com.mitavel.security.preference;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Button;
import android.widget.RadioGroup;

import com.mitavel.security.R;
import com.mitavel.security.customview.ButtonClickListener;
import com.mitavel.security.customview.ConfirmDialog2;
import com.mitavel.security.contacts.DeviceUtils;
import com.mitavel.security.monitor.RealtimeMonitor;
import com.mitavel.security.helper.NetworkUtil;
import com.mitavel.security.helper.LoginHelper;
import com.mitavel.security.storage.AccountSession;
import com.mitavel.security.storage.AntivirusSettings;

public class AntivirusPreferenceActivity extends BasePreferenceActivity {

	/**
	 * Read by the schedule summary, the schedule dialog and onResume, and written by the schedule
	 * dialog.
	 */
	AntivirusSettings settings;
	CheckBoxPreference realtimeProtectionPref;
	CheckBoxPreference virusDatabaseAutoUpdatePref;
	/**
	 * The XML must declare this key as a CustomTextPreference, or the cast in onCreate throws
	 * ClassCastException.
	 */
	CustomTextPreference scheduleScanPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.antivirus_preference);

		// Must exist before describeSchedule runs below.
		settings = new AntivirusSettings();

		scheduleScanPref = (CustomTextPreference)findPreference(getString(R.string.pre_key_av_schedule_scan));
		scheduleScanPref.setOnPreferenceClickListener(preferenceClickListener);

		realtimeProtectionPref = (CheckBoxPreference)findPreference(getString(R.string.pre_key_realtime_protection));
		realtimeProtectionPref.setOnPreferenceChangeListener(preferenceChangeListener);
		
		virusDatabaseAutoUpdatePref = (CheckBoxPreference)findPreference(getString(R.string.pre_key_virus_database_auto_update));
		virusDatabaseAutoUpdatePref.setOnPreferenceChangeListener(preferenceChangeListener);

		scheduleScanPref.setSummary(describeSchedule());
	}

	@Override
	protected void onResume() {
		// Re-read on every resume, so the checkbox shows the value held by AntivirusSettings each
		// time the screen returns to the foreground.
		virusDatabaseAutoUpdatePref.setChecked(settings.isAutoUpdateDatabase());
		super.onResume();
	}

	/**
	 * Compares the stored interval with the week, half-month and day integer resources, in that
	 * order. Any other value falls through to the "never" label; for example the -1 stored by the
	 * never option matches none of the three.
	 */
	final String describeSchedule() {
		long value = settings.getScanInterval();
		Resources res = getResources();
		return value == res.getInteger(R.integer.second_week) ? getString(R.string.every_week) : (value == res.getInteger(R.integer.second_half_month) ? getString(R.string.every_half_month) : (value == res.getInteger(R.integer.second_day) ? getString(R.string.every_day) : getString(R.string.never)));
	}

	@Override
	protected Object getTitleValue() {
		return R.string.home_anti_virus;
	}

	/**
	 * The change to unchecked was already refused in onPreferenceChange, so the box stays checked.
	 * Only OK stops the monitor and unchecks it; Cancel leaves both running and checked.
	 */
	private void showRealtimeDisableDialog() {
		final ConfirmDialog2 dialog = new ConfirmDialog2(this);
		dialog.setTitle(R.string.app_name);
		dialog.setMessage(R.string.realtime_protection_disable_alert);
		dialog.setPositiveButton(getString(R.string.ok), new ButtonClickListener() {
			@Override
			public void onClick(Button button) {
				RealtimeMonitor.getInstance().stop();
				// setChecked does not call the change listener, so this does not reopen the
				// dialog.
				realtimeProtectionPref.setChecked(false);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(getString(R.string.cancel), new ButtonClickListener() {
			@Override
			public void onClick(Button button) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected boolean onPreferenceClick(Preference preference) {
		String key = preference.getKey();
		if(getString(R.string.pre_key_av_schedule_scan).equals(key)) {
			showScheduleDialog();
			return false;
		} else {
			return super.onPreferenceClick(preference);
		}
	}

	@Override
	protected boolean onPreferenceChange(Preference preference, Object newValue) {
		String key = preference.getKey();
		if(getString(R.string.pre_key_realtime_protection).equals(key)) {
			// A CheckBoxPreference hands its new state over as a Boolean. Returning false refuses
			// the change, so the box keeps its old state until the dialog decides.
			if((Boolean)newValue == false) {
				//warning before disabling realtime protection
				showRealtimeDisableDialog();
				return false;
			} else {
				// Falls through to the final return true, which lets the box become checked.
				RealtimeMonitor.getInstance().start();
			}
		} else if(getString(R.string.pre_key_virus_database_auto_update).equals(key)) {
			AccountSession session = new AccountSession();
			// newValue is not looked at, so checking and unchecking are both refused while logged
			// out. After logging in the user has to toggle again.
			if(session.isLoggedIn() == false) {
				new LoginHelper().promptLogin(this, false);
				return false;
			} else { //logged in
				return true;
			}
		}

		// Changes to any other key are accepted.
		return true;
	}

	/**
	 * Picking a radio option saves the choice at once and closes the dialog. Cancel is the only
	 * button and leaves the stored interval unchanged.
	 */
	private void showScheduleDialog() {
		final ConfirmDialog2 dialog = new ConfirmDialog2(this);
		dialog.setTitle(R.string.schedule_scan);

		long timeInterval = settings.getScanInterval();

		RadioGroup radioGroup = (RadioGroup)dialog.setContentLayout(R.layout.schedule_scan_option_layout).findViewById(R.id.view_radio_schedule);
		// On API 18 and later the group gets 20 dp of left padding and 10 dp at the top and
		// bottom, and each option gets 10 dp on its left, all converted to pixels.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			int padding = DeviceUtils.dpToPx(10.0F);
			radioGroup.setPadding(2 * padding, padding, 0, padding);
			for(int i = 0; i < radioGroup.getChildCount(); i++){
				radioGroup.getChildAt(i).setPadding(padding, 0, 0, 0);
			}
		}

		final Resources r = getResources();
		// Pre-selects the option in the same order describeSchedule uses. This runs before the
		// listener is attached, so the initial check does not save anything or close the dialog.
		if(timeInterval == r.getInteger(R.integer.second_week)) {
			radioGroup.check(R.id.view_week);
		} else if (timeInterval == r.getInteger(R.integer.second_half_month)) {
			radioGroup.check(R.id.view_halfmonth);
		} else if(timeInterval == r.getInteger(R.integer.second_day)) {
			radioGroup.check(R.id.view_day);
		} else {
			radioGroup.check(R.id.view_never);
		}
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				if(checkedId == R.id.view_week) {
					settings.setScanInterval(r.getInteger(R.integer.second_week));
					scheduleScanPref.setSummary(describeSchedule());
				} else if(checkedId == R.id.view_halfmonth) {
					settings.setScanInterval(r.getInteger(R.integer.second_half_month));
					scheduleScanPref.setSummary(describeSchedule());
				} else if(checkedId == R.id.view_never) {
					// -1 stands for the never option; describeSchedule maps it, like any other
					// unmatched value, to the never label.
					settings.setScanInterval(-1L);
					scheduleScanPref.setSummary(describeSchedule());
				} else {
					settings.setScanInterval(r.getInteger(R.integer.second_day));
					scheduleScanPref.setSummary(describeSchedule());
				}
				dialog.dismiss();
				// Passes on the interval read back from settings after the save.
				NetworkUtil.updateScanSchedule(settings.getScanInterval());
			}

		});
		dialog.setNegativeButton(getString(R.string.cancel), new ButtonClickListener() {
			@Override
			public void onClick(Button button) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

}
