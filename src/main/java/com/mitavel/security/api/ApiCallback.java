/*
 * Callbacks around one request, always starting with onApiStart.
 */
package com.mitavel.security.api;

/**
 * Told when a LoaderTask request starts, succeeds or fails.
 */
public interface ApiCallback {
	void onApiStart();

	void onApiSuccess();

	void onApiFail();
}
