/*
 * Starts a PageLoadThread for a page range, first cancelling the one it started before.
 */
package com.mitavel.security.contacts;

class PageLoader {
	private PageLoadThread loader;
	final PagedListHost host;
	PageLoader(PagedListHost host) {
		this.host = host;
	}

	public synchronized void startLoading(int startIndex, int endIndex) {
		cancel();
		// For an empty page list no thread starts, but the earlier thread is still cancelled.
		if (host.pages.size() != 0) {
			loader = new PageLoadThread(this, startIndex, endIndex);
			loader.start();
		}
	}

	public void cancel() {
		if (loader != null) {
			loader.cancel();
		}
	}
}
