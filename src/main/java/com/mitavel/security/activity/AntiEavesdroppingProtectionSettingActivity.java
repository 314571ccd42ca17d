/*
 * showState keeps the header's text and button label in step with the anti-eavesdropping
 * preference; it runs at setup and after every change. The header is the whole screen here:
 * populateItems adds no rows and the content title is hidden.
 */
package com.mitavel.security.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.mitavel.security.R;
import com.mitavel.security.customview.ButtonClickListener;
import com.mitavel.security.customview.ConfirmDialog2;

import java.util.ArrayList;

/**
 * Switches anti-eavesdropping protection with the header's on/off button, as the settings screen
 * does: switching off asks first and clears the start time; switching on needs a signed-in account
 * and records the start time, otherwise the database update runs instead.
 */
public class AntiEavesdroppingProtectionSettingActivity extends BaseProtectionActivity {

	@Override
	protected Object getTitleText() {
		return R.string.privacy_eavesdropping;
	}

	@Override
	protected void initProtectionViews() {
		super.initProtectionViews();
		headerIconView.setImageResource(R.drawable.set_icon_anti_eavesdropping);
		headerLine2View.setVisibility(View.GONE);
		contentTitleLayout.setVisibility(View.GONE);
		showState();
	}

	private void showState() {
		// Reads the stored flag every time, so the labels also follow changes made on the settings
		// screen.
		boolean on = preferences.isAntiEavesdropping();
		headerLine1View.setText(on ? R.string.eavesdropping_on : R.string.eavesdropping_off);
		headerOnOffButton.setText(on ? R.string.eavesdropping_turn_off : R.string.eavesdropping_turn_on);
	}

	@Override
	protected void onHeaderOnOffClicked() {
		if (preferences.isAntiEavesdropping()) {
			ConfirmDialog2 dialog = new ConfirmDialog2(this);
			dialog.setTitle(R.string.app_name);
			dialog.setMessage(R.string.text_close_eavesdropping_protection);
			dialog.setPositiveButton(getString(R.string.ok), new ButtonClickListener() {
				@Override
				public void onClick(Button button) {
					preferences.setAntiEavesdropping(false);
					// Cleared to 0 while off; only switching on stores a real time.
					preferences.setAntiEavesdroppingStartTime(0L);
					showState();
				}
			});
			dialog.setNegativeButton(getString(R.string.cancel), null);
			dialog.show();
		} else if (userState.isLoggedIn()) {
			preferences.setAntiEavesdropping(true);
			// Wall-clock milliseconds of the moment protection was switched on.
			preferences.setAntiEavesdroppingStartTime(System.currentTimeMillis());
			showState();
		} else {
			loadData(false);
		}
	}

	/**
	 * Nothing to select, since populateItems adds no rows.
	 */
	@Override
	protected void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	protected void populateItems(ArrayList<ProtectionItem> protectionItems) {
	}
}
