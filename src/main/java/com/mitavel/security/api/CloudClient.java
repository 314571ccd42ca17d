/*
 * Sends one JSON POST per call and reads the whole reply as a JSON object, on the caller's thread.
 * Every failure reaches the caller as IOException, except a 401 reply, which comes back as null.
 */
package com.mitavel.security.api;

import android.content.Context;

import com.mitavel.security.R;
import com.mitavel.security.contacts.AppContextHolder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls the cloud server: a JSON object posted to a path of the server's base URL, which the
 * "server_url" setting gives (by default R.string.server_url, on this machine).
 */
public class CloudClient {
	/**
	 * Returns the server's answer, or null when the server refused the call (a bad token or
	 * sign-in). Throws IOException when the server can't be reached.
	 */
	public static JSONObject call(String path, JSONObject request) throws IOException {
		Context context = AppContextHolder.getContext();
		// The base URL is read on every call, so a changed "server_url" setting applies to the
		// next request.
		String base = context.getSharedPreferences("config", Context.MODE_PRIVATE)
				.getString("server_url", context.getString(R.string.server_url));
		// The path is appended to the base as it is, so the base must end with a slash.
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		try {
			// Times are in milliseconds: 5 seconds to connect and 15 seconds to read.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(15000);
			// Writing a request body makes HttpURLConnection send a POST.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			OutputStream out = connection.getOutputStream();
			out.write(request.toString().getBytes("UTF-8"));
			out.close();
			// Any other error status makes getInputStream throw, so the caller receives it as an
			// IOException.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// The body is read in 8 KB chunks until the end of the stream before it is decoded as
			// UTF-8.
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			return new JSONObject(body.toString("UTF-8"));
		} catch (JSONException e) {
			// A reply that is not a JSON object is reported as an IOException, so callers handle
			// bad replies the same way as network failures.
			throw new IOException(e);
		} finally {
			// Disconnects on every exit path, including the null return and thrown errors.
			connection.disconnect();
		}
	}
}
