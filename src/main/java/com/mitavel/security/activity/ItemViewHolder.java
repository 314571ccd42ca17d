/*
 * Groups the six views of one protection row so they can be reached from the row's tag without new
 * lookups.
 */
package com.mitavel.security.activity;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one protection_item2 row, kept as the row's tag.
 */
public class ItemViewHolder {
    public ImageView iconView;
    public TextView titleView;
    public TextView summaryView;
    public TextView badgeView;
    public CheckBox checkBox;
    public ImageView arrowView;
}
