/*
 * One shared instance keeps a list of BroadcastListener objects for each action string. post and
 * send wrap the event in an Intent and queue it on the main looper. When the event runs, the
 * listeners registered for that action at that moment are called in registration order, all with
 * the same Intent. Registering works from any thread, because the map is guarded by the instance's
 * lock.
 */
package com.mitavel.security.event;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's in-process event bus: listeners register per action and are called on the main
 * thread with an Intent of that action.
 */
public class Actions {
	public static final String ACTION_FINISH = "com.mitavel.security.ACTION_FINISH";
	public static final String ACTION_STATUS_CHANGED = "com.mitavel.security.ACTION_STATUS_CHANGED";
	public static final String ACTION_UPDATE_SUCCESS = "com.mitavel.security.ACTION_UPDATE_SUCCESS";
	public static final String ACTION_UPDATE_FAILED = "com.mitavel.security.ACTION_UPDATE_FAILED";
	public static final String ACTION_PACKAGE_CLEANED = "com.mitavel.security.ACTION_PACKAGE_CLEANED";
	public static final String ACTION_SCAN_NOTIFY = "com.mitavel.security.ACTION_SCAN_NOTIFY";
	public static final String ACTION_PACKAGE_REMOVED = "com.mitavel.security.ACTION_PACKAGE_REMOVED";
	public static final String UPDATE_DIALOG_DISMISSED = "com.mitavel.security.UPDATE_DIALOG_DISMISSED";
	public static final String STATUS_BAR_ICON = "com.mitavel.security.STATUS_BAR_ICON";
	public static final String CALL_LOG_UNREAD_CHANGED = "com.mitavel.security.CALL_LOG_UNREAD_CHANGED";
	public static final String MESSAGE_UNREAD_CHANGED = "com.mitavel.security.MESSAGE_UNREAD_CHANGED";

	private static Actions instance;
	/**
	 * A list stays in the map once created, even after unregister empties it.
	 */
	private final HashMap<String, List<BroadcastListener>> listeners = new HashMap<String, List<BroadcastListener>>();
	/**
	 * Bound to the main looper, so events reach listeners on the main thread whichever thread
	 * posts them.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Created lazily. The method is synchronized so two threads cannot build two instances and
	 * split the listeners between them.
	 */
	public static synchronized Actions getInstance() {
		if (instance == null) {
			instance = new Actions();
		}
		return instance;
	}

	public synchronized void register(String action, BroadcastListener listener) {
		List<BroadcastListener> list = listeners.get(action);
		if (list == null) {
			list = new ArrayList<BroadcastListener>();
			listeners.put(action, list);
		}
		// Duplicates are found by equals, so registering twice still gives one call per event. The
		// same listener registered under two actions is kept under both.
		if (!list.contains(listener)) {
			list.add(listener);
		}
	}

	public synchronized void unregister(String action, BroadcastListener listener) {
		List<BroadcastListener> list = listeners.get(action);
		if (list != null) {
			// Removing a listener that is absent, or from an unknown action, does nothing.
			list.remove(listener);
		}
	}

	public void post(String action) {
		// The Intent carries only the action and no extras.
		deliver(new Intent(action));
	}

	/**
	 * The value is put under key as a Serializable extra, so getIntExtra, getStringExtra and
	 * getSerializableExtra all read it back.
	 */
	public void send(String action, String key, Serializable value) {
		Intent intent = new Intent(action);
		intent.putExtra(key, value);
		deliver(intent);
	}

	/**
	 * Listeners are taken when the main thread runs the event, so one unregistered meanwhile is
	 * not called.
	 */
	private void deliver(final Intent intent) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				List<BroadcastListener> targets;
				synchronized (Actions.this) {
					List<BroadcastListener> list = listeners.get(intent.getAction());
					if (list == null) {
						// With no list for the action, the event is dropped.
						return;
					}
					// Copies the list, so a listener may register or unregister from inside
					// onAction without disturbing this loop. The calls below also run outside the
					// lock.
					targets = new ArrayList<BroadcastListener>(list);
				}
				for (BroadcastListener listener : targets) {
					listener.onAction(intent);
				}
			}
		});
	}
}
