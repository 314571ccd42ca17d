/*
 * Delegates to DatabaseUpdater to install the bundled engine databases; there are no other steps.
 */
package com.mitavel.security.task;

import com.mitavel.security.helper.DatabaseUpdater;

/**
 * Setup run on first start and after a version change: installs the bundled engine databases.
 */
public class StartupTasks {
	public static void run() {
		DatabaseUpdater.installBundled();
	}
}
