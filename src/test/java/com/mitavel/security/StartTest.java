/*
 * Robolectric tests for app start and the home screen's menu. The launcher intent must open
 * WelcomeActivity, which then starts MainActivity, and the home screen's texts must include every
 * feature row's title. A second test drives menu items and the title bar's back button on a
 * MainActivity that is set up directly.
 */
package com.mitavel.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.mitavel.security.activity.MainActivity;
import com.mitavel.security.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void launcherIntentShowsSplashThenHomeScreenWithEveryFeatureRow() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertTrue(AppStart.launch(launch) instanceof WelcomeActivity);

		// The home screen's intent comes from the splash, not from the test, and is obtained
		// through AppStart.awaitStarted.
		Intent next = AppStart.awaitStarted();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		String home = AppStart.describe(AppStart.launch(next));
		int[] rows = { R.string.home_privacy_advisor, R.string.running_process_str, R.string.app_cache,
				R.string.junkfile, R.string.history, R.string.backup_contacts,
				R.string.anti_harass_white_list, R.string.home_blocked_calls,
				R.string.home_blocked_messages, R.string.preminu_zone };
		for (int row : rows) {
			assertTrue(app.getString(row), home.contains(app.getString(row)));
		}
	}

	@Test
	public void titleBackClosesAndMenuSharesAndSendsFeedback() {
		Activity main = Robolectric.setupActivity(MainActivity.class);
		// Menu item 4 must start a send intent with non-empty text.
		main.onOptionsItemSelected(new RoboMenuItem(4));
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).length() > 0);

		main.onOptionsItemSelected(new RoboMenuItem(5));
		// Item 5 starts an intent that wraps the mail intent in EXTRA_INTENT. Its first recipient
		// must match the email resource.
		Intent feedback = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getString(R.string.email), feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// The title bar's back button finishes the activity.
		main.findViewById(R.id.title_back).performClick();
		assertTrue(main.isFinishing());
	}
}
