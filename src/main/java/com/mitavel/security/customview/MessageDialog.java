/*
 * Holds a context and a message and turns them into a short toast when show is called.
 */
package com.mitavel.security.customview;

import android.content.Context;
import android.widget.Toast;

/**
 * A short message without buttons that closes itself; shown as a toast, so any context (also the
 * application's) can show it.
 */
public class MessageDialog {
	private final Context context;
	private String message;

	public MessageDialog(Context context) {
		this.context = context;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Each call makes a new toast from the current message, so show can be called again after
	 * setMessage.
	 */
	public void show() {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
