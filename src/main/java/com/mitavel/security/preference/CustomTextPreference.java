/*
 * A plain preference that inflates its own text layout and greys both title and summary when
 * disabled. The anti-virus screen uses it for the schedule entry and sets its summary from code.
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

public class CustomTextPreference extends Preference {

	private TextView titleView;
	private TextView summaryView;

	public CustomTextPreference(Context context) {
		super(context);
	}

	public CustomTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomTextPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		return LayoutInflater.from(getContext()).inflate(R.layout.preference_text_layout, parent, false);
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
		titleView = (TextView)view.findViewById(android.R.id.title);
		summaryView = (TextView)view.findViewById(android.R.id.summary);
		// Only the disabled case sets colours; an enabled preference keeps the colours from the
		// layout file.
		if(isEnabled() == false) {
			titleView.setTextColor(AppContextHolder.getContext().getResources().getColor(R.color.gray));
			summaryView.setTextColor(AppContextHolder.getContext().getResources().getColor(R.color.gray));
		}
	}
}
