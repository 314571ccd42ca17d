/*
 * Optional. The indicator calls it after marking the page as current and asking for a redraw.
 */
package com.mitavel.security.customview;

/**
 * Told which page a FreeRockCirclePageIndicator's pager has moved to.
 */
public interface PageChangeListener {
	void onPageSelected(int page);
}
