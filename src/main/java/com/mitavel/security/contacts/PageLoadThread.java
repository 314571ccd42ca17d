/*
 * Background thread that loads pages through host.loadPage, from startIndex to endIndex, capped at
 * the last page index.
 */
package com.mitavel.security.contacts;

class PageLoadThread extends Thread {
	final PageLoader owner;
	private volatile boolean cancelled = false;
	private int startIndex = 0;
	private int endIndex = 0;

	public PageLoadThread(PageLoader owner, int startIndex, int endIndex) {
		super();
		this.owner = owner;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		cancelled = false;
	}

	@Override
	public void run() {
		//load the pages in the view range
		int end = Math.min(owner.host.pages.size() - 1, endIndex);
		if (end < 0) {
			return;
		}
		for (int i = startIndex; i <= end; i++) {
			// Cancellation is checked only before each page, so a page already loading finishes.
			// The volatile flag makes a cancel() from another thread visible here.
			if (cancelled) {
				return;
			}
			owner.host.loadPage(i);
		}
	}

	public void cancel() {
		cancelled = true;
	}
}
