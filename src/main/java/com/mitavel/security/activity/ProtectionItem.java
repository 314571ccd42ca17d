/*
 * Plain data for one protection row, read by ProtectionListAdapter. The context passed to the
 * constructor is not kept.
 */
package com.mitavel.security.activity;

import android.content.Context;

/**
 * One row of a BaseProtectionActivity list: icon, title, optional summary and arrow. Rows are
 * clickable and show their arrow unless told otherwise.
 */
public class ProtectionItem {
    public int iconRes;
    public int titleRes;
    public String summary;
    public boolean showSummary = false;
    public boolean clickable = true;
    /**
     * False makes the arrow INVISIBLE, so the row keeps its space.
     */
    public boolean showArrow = true;

    public ProtectionItem( Context context ) {
    }
}
