/*
 * Builds the dialog from the dlg_confirm layout. The constructor looks up every part view once,
 * and each setter then works on those cached views. Both buttons go through bindButton, which runs
 * the caller's ButtonClickListener and then closes the dialog depending on autoDismiss.
 */
package com.mitavel.security.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mitavel.security.R;
import com.mitavel.security.contacts.ButtonTextHelper;

/**
 * Dialog with the app's own title, message, optional content layout and up to two buttons; each
 * part is shown only once it is set.
 */
public class ConfirmDialog2 extends Dialog {
	/**
	 * When true, a button click closes the dialog after the button's listener has run.
	 */
	public boolean autoDismiss = true;
	private TextView titleView;
	private TextView messageView;
	private ViewGroup contentLayout;
	private View buttonsLayout;
	private Button positiveButton;
	private Button negativeButton;

	public ConfirmDialog2(Context context) {
		super(context);
		// requestWindowFeature has to come before setContentView, because Android rejects feature
		// requests once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The content must be set here, before the findViewById calls below, or those calls would
		// find nothing.
		setContentView(R.layout.dlg_confirm);
		// Without an activity there is no window token, so the dialog is shown as an overlay.
		if (!(context instanceof Activity)) {
			// API 26 and later only accept TYPE_APPLICATION_OVERLAY for such windows, so older
			// systems get TYPE_SYSTEM_ALERT.
			getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
					: WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
		titleView = (TextView) findViewById(R.id.dlg_title);
		messageView = (TextView) findViewById(R.id.dlg_message);
		contentLayout = (ViewGroup) findViewById(R.id.dlg_content);
		buttonsLayout = findViewById(R.id.dlg_buttons);
		positiveButton = (Button) findViewById(R.id.dlg_positive);
		negativeButton = (Button) findViewById(R.id.dlg_negative);
	}

	@Override
	public void setTitle(int titleId) {
		// Resolves the resource through the dialog's context and goes through setTitleText, so the
		// app's own title view is used rather than the window title that FEATURE_NO_TITLE removed.
		setTitleText(getContext().getString(titleId));
	}

	public void setTitleText(String title) {
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
	}

	/**
	 * message is a string resource id (Integer) or text.
	 */
	public void setMessage(Object message) {
		ButtonTextHelper.setText(messageView, message);
		messageView.setVisibility(View.VISIBLE);
	}

	public void setMessageGravity(int gravity) {
		messageView.setGravity(gravity);
	}

	/**
	 * Replaces the content area with the inflated layout and returns its root view.
	 */
	public View setContentLayout(int layoutRes) {
		// Inflating with contentLayout as parent but attach false gives the view that parent's
		// layout params. removeAllViews then makes each call replace the previous content instead
		// of stacking on it.
		View view = LayoutInflater.from(getContext()).inflate(layoutRes, contentLayout, false);
		contentLayout.removeAllViews();
		contentLayout.addView(view);
		contentLayout.setVisibility(View.VISIBLE);
		return view;
	}

	public void setPositiveButton(String text, ButtonClickListener listener) {
		bindButton(positiveButton, text, listener);
	}

	/**
	 * A null listener makes the button only close the dialog.
	 */
	public void setNegativeButton(String text, ButtonClickListener listener) {
		bindButton(negativeButton, text, listener);
	}

	/**
	 * Shared by both buttons. Calling a setter again changes the text and replaces the click
	 * listener, because a view holds only one listener.
	 */
	private void bindButton(final Button button, String text, final ButtonClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		buttonsLayout.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					// The listener runs first, so it can still use the dialog or clear autoDismiss
					// before the close below.
					listener.onClick(button);
				}
				// With a listener and autoDismiss false the dialog stays open, and the listener
				// must dismiss it itself.
				if (listener == null || autoDismiss) {
					dismiss();
				}
			}
		});
	}
}
