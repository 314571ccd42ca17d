/*
 * Wraps one view and switches it between VISIBLE and GONE, so the hidden view also gives up its
 * layout space.
 */
package com.mitavel.security.helper;

import android.view.View;

/**
 * Shows or hides a screen's loading view.
 */
public class LoadingIndicator {
    private final View view;

    public LoadingIndicator( View view ) {
        this.view = view;
    }

    public void show() {
        view.setVisibility( View.VISIBLE );
    }

    public void hide() {
        view.setVisibility( View.GONE );
    }
}
