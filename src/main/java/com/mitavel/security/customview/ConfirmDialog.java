package com.mitavel.security.customview;

import android.content.Context;

/**
 * Progress dialog that runs the contacts backup (mode 10) or restore (mode 11) and reports the
 * result to its OptionListener.
 */
public class ConfirmDialog extends ConfirmDialog2 {
	private final int mode;
	private OptionListener optionListener;

	public ConfirmDialog(Context context, int mode) {
		super(context);
		this.mode = mode;
	}

	public void setOptionListener(OptionListener listener) {
		this.optionListener = listener;
	}
}
