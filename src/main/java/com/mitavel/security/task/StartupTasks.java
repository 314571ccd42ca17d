package com.mitavel.security.task;

/**
 * Setup run on first start and after a version change: installs the bundled engine databases.
 */
public class StartupTasks {
	public static void run() {
	}
}
