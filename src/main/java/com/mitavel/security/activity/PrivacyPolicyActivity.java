/*
 * Shows the privacy policy HTML bundled in the app's assets in a WebView with a resource title.
 * Options are turned off, and the page is loaded once in onCreate.
 */
package com.mitavel.security.activity;

import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.mitavel.security.R;

public class PrivacyPolicyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.privacy_policy_layout);

		setUpWebView();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private void setUpWebView(){
		WebView webview = (WebView) findViewById(R.id.webview);
	    webview.setFocusable(true);
	    webview.setFocusableInTouchMode(true);
	    webview.getSettings().setPluginsEnabled(true);
	    webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);  
	    // LOAD_NO_CACHE makes the WebView load from the source instead of its cache.
	    webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	    webview.getSettings().setDomStorageEnabled(true);
	    webview.getSettings().setDatabaseEnabled(true);
	    webview.getSettings().setAppCacheEnabled(true);
	    webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	    webview.getSettings().setPluginState(WebSettings.PluginState.ON);
	    
	    webview.loadUrl("file:///android_asset/html/PrivacyPolicy.html");
	    
	}

	@Override
    protected Object getTitleText() {
        return R.string.privacy_policy;
    }


}
