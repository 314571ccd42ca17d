package com.mitavel.security.notification;

import android.content.Context;

/**
 * Posts a status-bar notification with a message.
 */
public class MessageNotifier {
	public MessageNotifier(Context context, String message) {
	}
}
