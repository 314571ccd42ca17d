package com.mitavel.security.activity;

import com.mitavel.security.model.ScanItem;

import java.util.ArrayList;

/**
 * The ad detector: installed apps that contain ad libraries, each tagged with the list of their
 * ad names. Placeholder until the privacy issue: finds no apps.
 */
public class AdActivity extends BaseActivity {
	ArrayList<ScanItem> adApps = new ArrayList<ScanItem>();
}
