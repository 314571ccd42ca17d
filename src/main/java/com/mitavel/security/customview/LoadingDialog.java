/*
 * Both constructors fill the base dialog's content area and message and bind no button, so no
 * button closes it and the caller must dismiss it.
 */
package com.mitavel.security.customview;

import android.content.Context;

import com.mitavel.security.R;

/**
 * A ConfirmDialog2 showing a spinner (or the given layout) above a message.
 */
public class LoadingDialog extends ConfirmDialog2 {

	public LoadingDialog(Context context, String message) {
		this(context, message, R.layout.dlg_loading);
	}

	public LoadingDialog(Context context, String message, int layoutRes) {
		super(context);
		setContentLayout(layoutRes);
		setMessage(message);
	}
}
