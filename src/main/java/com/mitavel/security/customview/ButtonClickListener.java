/*
 * Receives a dialog button press, along with the pressed button.
 */
package com.mitavel.security.customview;

import android.widget.Button;

/**
 * Called when a dialog button is pressed, with that button.
 */
public interface ButtonClickListener {
	void onClick(Button button);
}
