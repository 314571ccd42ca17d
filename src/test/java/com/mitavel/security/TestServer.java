/*
 * Tests call start before any code that reads server_url runs; commit writes the preference
 * synchronously, so the URL is in place when start returns.
 */
package com.mitavel.security;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import server.CloudServer;

/** Starts the cloud stand-in on a free local port and points the app's server setting at it. */
public class TestServer {
	public static CloudServer start() throws Exception {
		CloudServer server = new CloudServer(0);
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("server_url", "http://127.0.0.1:" + server.getPort() + "/").commit();
		return server;
	}
}
