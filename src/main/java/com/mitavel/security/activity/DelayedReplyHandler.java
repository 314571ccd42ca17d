/*
 * Answers each message on the given looper with a new message to the activity's uiHandler, after a
 * 100 ms pause. The reply has what 0 and the same obj as the incoming message.
 */
package com.mitavel.security.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

class DelayedReplyHandler extends Handler {
	final PerformanceActivity activity;

	public DelayedReplyHandler(PerformanceActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		// The sleep blocks whichever looper thread this handler was built on for 100 ms.
		SystemClock.sleep(100);
		// A new Message is built because the looper recycles the incoming one once handleMessage
		// returns.
		Message msg = new Message();
		msg.what = 0;
		msg.obj = message.obj;
		activity.uiHandler.sendMessage(msg);
	}

}
