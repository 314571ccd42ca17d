/*
 * Builds the home list in populateItems and maps each tapped row position to a screen in
 * onItemSelected. Where a screen needs a type, it is passed through the param1 extra. The header
 * shows only a description line. When the activity is launched with the database-update flag, the
 * update starts at once.
 */
package com.mitavel.security.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.mitavel.security.R;
import com.mitavel.security.model.BlockHistoryEntity;

import java.util.ArrayList;

/**
 * Home screen: one row per feature screen; the order added in populateItems fixes the positions
 * used by onItemSelected. Settings and the account come through the menu.
 */
public class MainActivity extends BaseProtectionActivity {
	/**
	 * Indexed by position - 1 for rows 1 to 4, so its order must match the four performance rows
	 * added in populateItems.
	 */
	private static final String[] PERFORMANCE_TYPES = { "Task", "Cache", "Junkfiles", "History" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passed on from the launching intent through WelcomeActivity.
		if (getIntent().getBooleanExtra("intent_flag_update_db", false)) {
			loadData(true);
		}
	}

	@Override
	protected Object getTitleText() {
		return R.string.app_name;
	}

	@Override
	protected void initProtectionViews() {
		super.initProtectionViews();
		headerLine1View.setText(getString(R.string.home_des));
		headerLine1View.setTextColor(getResources().getColor(R.color.light_gray));
		headerLine2View.setVisibility(View.GONE);
		headerOnOffButton.setVisibility(View.GONE);
		contentTitleLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Positions outside 0 to 9 fall through and do nothing.
		switch (position) {
		case 0:
			openActivity(PrivacyAdvisorActivity.class, null);
			break;
		case 1:
		case 2:
		case 3:
		case 4:
			// Example: position 3, the junk files row, gives PERFORMANCE_TYPES[2], "Junkfiles".
			openActivity(PerformanceActivity.class, PERFORMANCE_TYPES[position - 1]);
			break;
		case 5:
			openActivity(BackupContactsActivity.class, null);
			break;
		case 6:
			openActivity(WhiteListActivity.class, null);
			break;
		case 7:
			// Rows 7 and 8 open the same screen; only the extra decides between calls and
			// messages.
			openActivity(BlockHistoryActivity.class, BlockHistoryEntity.CALL_LOG);
			break;
		case 8:
			openActivity(BlockHistoryActivity.class, BlockHistoryEntity.SMS);
			break;
		case 9:
			openActivity(PremiumZoneActivity.class, null);
			break;
		}
	}

	/**
	 * A non-null param is passed as the "param1" extra.
	 */
	private void openActivity(Class<?> activityClass, String param) {
		Intent intent = new Intent(this, activityClass);
		// A null param leaves the extra out, so the target reads null from getStringExtra.
		if (param != null) {
			intent.putExtra("param1", param);
		}
		startActivity(intent);
	}

	@Override
	protected void populateItems(ArrayList<ProtectionItem> protectionItems) {
		// Each addItem appends, so reordering these lines shifts the positions in onItemSelected
		// and the PERFORMANCE_TYPES offset.
		addItem(protectionItems, R.drawable.icon_privacyadvisor_green, R.string.home_privacy_advisor);
		addItem(protectionItems, R.drawable.widget_icon_scan, R.string.running_process_str);
		addItem(protectionItems, R.drawable.widget_icon_scan, R.string.app_cache);
		addItem(protectionItems, R.drawable.widget_icon_scan, R.string.junkfile);
		addItem(protectionItems, R.drawable.widget_icon_scan, R.string.history);
		addItem(protectionItems, R.drawable.set_icon_backup_contacts, R.string.backup_contacts);
		addItem(protectionItems, R.drawable.set_icon_gray_default_contact_head, R.string.anti_harass_white_list);
		addItem(protectionItems, R.drawable.set_icon_gray_default_stranger_head, R.string.home_blocked_calls);
		addItem(protectionItems, R.drawable.set_icon_gray_default_stranger_head, R.string.home_blocked_messages);
		addItem(protectionItems, R.drawable.set_icon_gray_account_manager, R.string.preminu_zone);
	}

	private void addItem(ArrayList<ProtectionItem> protectionItems, int iconRes, int titleRes) {
		// Only the icon and title are set; all other ProtectionItem fields keep the values the
		// constructor gives them.
		ProtectionItem item = new ProtectionItem(this);
		item.iconRes = iconRes;
		item.titleRes = titleRes;
		protectionItems.add(item);
	}
}
