/*
 * Starts the app from its launch intent and follows it on its own for up to five screens, printing
 * each activity's visible texts and any newly shown dialog. AccountTest and BackupTest also use
 * the static helpers awaitStarted, launch, describe and texts to wait for started activities,
 * bring them up and read what they show.
 */
package com.mitavel.security;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: starts the app from the manifest's MAIN/LAUNCHER intent and prints
 * each screen it reaches (the activity and its visible texts) as the app moves on by itself,
 * against the cloud stand-in, which it starts on a free local port.
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The server is started and left running; nothing here stops it.
		TestServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Dialog shownDialog = null;
		// The loop ends after five screens, or as soon as awaitStarted returns null.
		for (int screen = 0; intent != null && screen < 5; screen++) {
			System.out.println(describe(launch(intent)));
			intent = awaitStarted();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Prints a dialog only when it is new and showing, so one dialog left up across
			// several screens is printed once.
			if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
				shownDialog = dialog;
				System.out.println("== dialog\n" + texts(dialog.getWindow().getDecorView()));
			}
		}
	}

	/**
	 * Lets the app's threads and the main looper run (up to 10 s and 20 s) until it starts an
	 * activity; returns its intent, or null when none is started.
	 */
	public static Intent awaitStarted() throws InterruptedException {
		for (int wait = 0; wait < 40; wait++) {
			Thread.sleep(250);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			// getNextStartedActivity takes the intent off Robolectric's queue, so each started
			// activity is returned once.
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
		}
		return null;
	}

	/** Starts the activity that the intent names and brings it to the screen. */
	public static Activity launch(Intent intent) throws ClassNotFoundException {
		// The intent must name an explicit component; asSubclass throws when the class is not an
		// Activity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup takes the activity through create, start and resume, so its views exist and can be
		// read.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The activity's name and the texts its visible views show, one a line. */
	public static String describe(Activity activity) {
		return "== " + activity.getClass().getSimpleName() + "\n"
				+ texts(activity.getWindow().getDecorView());
	}

	public static String texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return String.join("\n", out);
	}

	private static void collect(View view, List<String> out) {
		// A hidden view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				out.add("  " + text);
			}
		} else if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				collect(adapter.getView(i, null, (ViewGroup) view), out);
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
