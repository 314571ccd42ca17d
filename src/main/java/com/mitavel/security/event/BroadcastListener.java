/*
 * Implemented by code registered with Actions. onAction always runs on the main thread, because
 * Actions posts through a main-looper handler.
 */
package com.mitavel.security.event;

import android.content.Intent;

/**
 * Receives the app's in-process events; the intent's action names the event and "param1" (when
 * sent) carries its value.
 */
public interface BroadcastListener {
	void onAction(Intent intent);
}
