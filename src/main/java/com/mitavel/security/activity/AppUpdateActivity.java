/*
 * Shows an update prompt built from the launching intent's extras and closes the activity once a
 * button answers it. onCreate reads the tip text, the update type and an optional URL, and
 * finishes at once when there are no extras or no tip. The type picks the forced or the optional
 * dialog. Both dialogs offer update-now, which opens the URL, and update-later, and both buttons
 * dismiss the dialog and finish.
 */
package com.mitavel.security.activity;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;

import com.mitavel.security.R;
import com.mitavel.security.customview.ButtonClickListener;
import com.mitavel.security.customview.ConfirmDialog2;
import com.mitavel.security.event.Actions;
import com.mitavel.security.contacts.IntentUtils;

public class AppUpdateActivity extends BaseActivity
{
	/**
	 * Holds "force" or "option" when a dialog is shown; "option" is used when the extras carry no
	 * type.
	 */
	private String updateType_;

	ConfirmDialog2 dialog;

	private String tipText_;
	/**
	 * Stays "" when the extras carry no URL, so update-now then passes an empty address to
	 * openUrl.
	 */
	String updateUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState); 
		
		// Requested before any content view is set, as the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		
		Bundle b = getIntent().getExtras();
		if (b == null) 
		{
			finish();
			return;
		}
		
		final String KEY_TIPS = "update_tip";
		final String KEY_TYPE = "update_type";
		final String KEY_URL = "is_update_url";
		
		updateUrl = "";
		if (b.containsKey(KEY_TIPS)) 
		{
			tipText_ = b.getString(KEY_TIPS);
			
			// A missing type falls back to the optional prompt rather than the forced one.
			updateType_ = b.containsKey(KEY_TYPE) ? b.getString(KEY_TYPE) : "option";
			
			if (b.containsKey(KEY_URL)) {
				updateUrl = b.getString(KEY_URL);
			}
		}
		else 
		{
			finish();
			return;
		}
		
		if (updateType_.equals("force")) {
			showForcedUpdateDialog();
		} else if (updateType_.equals("option")) {
			showOptionalUpdateDialog();
		}
	}
	
	private void showForcedUpdateDialog()
	{
		dialog = new ConfirmDialog2(this);
		dialog.setTitle(R.string.app_name);
		// Back and outside touches do not close this prompt; its two buttons do.
		dialog.setCancelable(false);
		dialog.setMessageGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		dialog.setMessage(tipText_);
		dialog.setPositiveButton(getString(R.string.update_now), new ButtonClickListener() {
			@Override
			public void onClick(Button button) {
				openUrl(updateUrl);
				dialog.dismiss();
				finish();
			}
		});
		dialog.setNegativeButton(getString(R.string.update_later), new ButtonClickListener() {
			@Override
			public void onClick(Button button) {
				dialog.dismiss();
				finish();
			}
		});
		// Posts UPDATE_DIALOG_DISMISSED when the dialog closes, so other listeners learn the
		// forced prompt was answered; of the two dialogs, only this one posts the event.
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Actions.getInstance().post(Actions.UPDATE_DIALOG_DISMISSED);
				finish();
			}
		});
		dialog.show();
	}
	
	private void showOptionalUpdateDialog()
	{
		dialog = new ConfirmDialog2(this);
		dialog.setTitle(R.string.app_name);
		dialog.setMessageGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		dialog.setMessage(tipText_);
		dialog.setPositiveButton(getString(R.string.update_now), new ButtonClickListener() {
			@Override
			public void onClick(Button button) {
				openUrl(updateUrl);
				dialog.dismiss();
				finish();
			}
		});
		dialog.setNegativeButton(getString(R.string.update_later), new ButtonClickListener() {
			@Override
			public void onClick(Button button) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.autoDismiss = false;
		// Back or an outside touch cancels the prompt, which answers it too.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		dialog.show();
	}
	
	private void openUrl(String url) {
		// Opened from the application context; an address that no app opens (none was given, or no
		// browser) is logged, and the prompt just closes.
		IntentUtils.openUrl(url);
	}
}
