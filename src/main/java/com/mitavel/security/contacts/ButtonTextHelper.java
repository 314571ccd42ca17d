/*
 * Sets text from either a resource id or any other value.
 */
package com.mitavel.security.contacts;

import android.widget.TextView;

/**
 * Sets a button's (or any TextView's) text from a string resource id (Integer) or a value's text.
 */
public class ButtonTextHelper {
	public static void setText(TextView view, Object key) {
		if (key instanceof Integer) {
			view.setText((Integer) key);
		} else {
			// Anything that is not an Integer is shown as its String.valueOf text, so null shows
			// as "null".
			view.setText(String.valueOf(key));
		}
	}
}
