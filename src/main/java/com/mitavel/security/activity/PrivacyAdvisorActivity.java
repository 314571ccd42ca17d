/*
 * Menu screen with four fixed rows: ad detector, privacy report, vulnerability scan and
 * anti-eavesdropping, built on BaseProtectionActivity. populateItems adds them in an order that
 * the positions in onItemSelected and the badge cases in bindItemView both rely on.
 * initProtectionViews hides the on/off button, the second header line, the content title and the
 * buy button, leaving only the description. onResume calls resetList each time the screen returns.
 */
package com.mitavel.security.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.mitavel.security.R;
import com.mitavel.security.storage.AppPrefs;
import com.mitavel.security.storage.ScanHistory;

import java.util.ArrayList;

public class PrivacyAdvisorActivity extends BaseProtectionActivity {
	private AppPrefs appPrefs = new AppPrefs();
	
    @Override
	protected Object getTitleText() {
        return R.string.home_privacy_advisor;
    }

	@Override
	protected void initProtectionViews() {
		super.initProtectionViews();
		headerIconView.setImageResource(R.drawable.icon_privacyadvisor_green);
		headerLine2View.setVisibility(View.GONE);
		headerLine1View.setText(getString(R.string.privacy_des));
		headerLine1View.setTextColor(getResources().getColor(R.color.light_gray));
		headerOnOffButton.setVisibility(View.GONE);
		contentTitleLayout.setVisibility(View.GONE);
		buyButton.setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		resetList();
	}
	
	@Override
	protected void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Positions follow the order rows are added in populateItems; any other position does
		// nothing.
		switch(position) {
		case 0:
			openAdDetector();
			break;
		case 1:
			openPrivacyReport();
			break;
		case 2:
			openVulnerabilityScan();
			break;
		case 3:
			openActivity(AntiEavesdroppingProtectionSettingActivity.class);
			break;
		}
		
		
	}

	private void openActivity(Class<?> activityClass) {
		Intent intent = new Intent(this, activityClass);
        startActivity(intent);
	}
	
	private void openVulnerabilityScan() {
		Intent intent = new Intent(this, PrivacyVulnerabilityScanActivity.class);
        startActivity(intent);
	}

	private void openPrivacyReport() {
		Intent intent = new Intent(this, PrivacyReportActivity.class);
        startActivity(intent);
	}

	private void openAdDetector() {
		Intent intent = new Intent(this, AdActivity.class);
        startActivity(intent);
	}

	/**
	 * The order here fixes the positions: 0 ad detector, 1 privacy report, 2 vulnerability scan, 3
	 * anti-eavesdropping.
	 */
	@Override
    protected void populateItems(ArrayList<ProtectionItem> protectionItems) {
    
    	ProtectionItem adItem = new ProtectionItem(this);
        adItem.iconRes = R.drawable.set_icon_ad_detector;
        adItem.titleRes = R.string.privacy_ad;
        adItem.clickable = true;
        
        protectionItems.add(adItem);
        
    	ProtectionItem privacyItem = new ProtectionItem(this);
    	privacyItem.iconRes = R.drawable.set_icon_privacy_policy;
    	privacyItem.titleRes = R.string.privacy_report;
    	privacyItem.clickable = true;
        
    	protectionItems.add(privacyItem);
    	
    	ProtectionItem vulnerabilityItem = new ProtectionItem(this);
    	vulnerabilityItem.iconRes = R.drawable.icon_vulnerability_scan;
    	vulnerabilityItem.titleRes = R.string.vulnerability_Scan;
    	vulnerabilityItem.clickable = true;
    	
    	protectionItems.add(vulnerabilityItem);
    	
    	ProtectionItem eavesdroppingItem = new ProtectionItem(this);
    	eavesdroppingItem.iconRes = R.drawable.set_icon_anti_eavesdropping;
    	eavesdroppingItem.titleRes = R.string.privacy_eavesdropping;
    	eavesdroppingItem.clickable = true;
    	
    	protectionItems.add(eavesdroppingItem);
    	
        
    }
    
    
    @Override
 	protected void bindItemView(int position, View convertView,
 			ViewGroup parent, ItemViewHolder holder) {
     	
     	// Only the vulnerability and eavesdropping rows get a badge; other rows are left as the
     	// base class bound them.
     	switch(position) {
     	case 2:
     		// Premium users see no badge. Otherwise a last scan time of 0 or less shows the
     		// never-scanned text, a scan with no vulnerabilities hides the badge, and, for
     		// example, 3 found shows "3".
     		if(userState.isPremium()) {
     			holder.badgeView.setVisibility(View.GONE);
     		} else {
     			// Clears any background, such as the red status icon set for position 3, since the
     			// holder's views can be reused between rows.
     			holder.badgeView.setBackgroundDrawable(null);
     			ScanHistory history = new ScanHistory();
     			if(history.getLastScanTime() <= 0) {
     				holder.badgeView.setVisibility(View.VISIBLE);
     				holder.badgeView.setText(getString(R.string.vulnerability_never_scan));
     			} else if(history.getVulnerabilityCount() <= 0) {
     				holder.badgeView.setVisibility(View.GONE);
     			} else {
     				holder.badgeView.setVisibility(View.VISIBLE);
     			
     				holder.badgeView.setText(String.valueOf(history.getVulnerabilityCount()));
     			}
     		}
     		break;
     	case 3:
     		// Text is cleared so that, when the setting is off, the badge shows only the red
     		// status icon.
     		holder.badgeView.setText(null);
     		if(!appPrefs.isAntiEavesdropping()) {
     			holder.badgeView.setVisibility(View.VISIBLE);
     			holder.badgeView.setBackgroundResource(R.drawable.icon_status_red);
     		} else {
     			holder.badgeView.setVisibility(View.GONE);
     		}
     		break;
     	}
     	
     }

}
