/*
 * A plain preference that inflates its own image layout and greys its title when disabled.
 */
package com.mitavel.security.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitavel.security.R;
import com.mitavel.security.contacts.AppContextHolder;

public class CustomImagePreference extends Preference{
	
	private TextView titleView;
	
	public CustomImagePreference(Context context) {
		super(context);
	}

	public CustomImagePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomImagePreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		return LayoutInflater.from(getContext()).inflate(R.layout.preference_image_layout, parent, false);
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
		titleView = (TextView)view.findViewById(android.R.id.title);
		// Only the disabled case sets a colour; enabled titles keep the colour from the layout
		// file.
		if(isEnabled() == false) {
			titleView.setTextColor(AppContextHolder.getContext().getResources().getColor(R.color.gray));
		}
	}
	
	/**
	 * Both overrides below only call super, so initial-value and click handling are the
	 * framework's.
	 */
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		super.onSetInitialValue(restoreValue, defaultValue);
	}
	
	@Override
	protected void onClick() {
		super.onClick();
	}
}
