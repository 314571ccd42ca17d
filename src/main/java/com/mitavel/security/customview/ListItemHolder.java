/*
 * A plain holder with public fields, filled once when a row is built so the row can be reused
 * without looking up its views again.
 */
package com.mitavel.security.customview;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one list row, kept as the row's tag.
 */
public class ListItemHolder {
	public ImageView icon;
	public TextView name;
	public TextView desc;
	public CheckBox checkBox;
}
