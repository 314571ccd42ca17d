/*
 * A checkbox preference that, after the standard binding, moves the checkbox's margins on API 18
 * and later, colours the title by enabled and checked state, and hides an empty summary.
 */
package com.mitavel.security.preference;

import android.content.Context;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitavel.security.R;
import com.mitavel.security.contacts.AppContextHolder;
import com.mitavel.security.contacts.DeviceUtils;

public class CustomCheckBoxPreference extends CheckBoxPreference {

	public CustomCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomCheckBoxPreference(Context context) {
		super(context);
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			View checkBox = view.findViewById(android.R.id.checkbox);
			// Assumes the checkbox sits in a LinearLayout; any other parent makes this cast throw
			// ClassCastException.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)checkBox.getLayoutParams();
			int padding = DeviceUtils.dpToPx(17.0F);
			// 17 dp to the right and 10 dp above and below, converted to pixels.
			lp.rightMargin = padding;
			lp.topMargin = DeviceUtils.dpToPx(10.0F);
			lp.bottomMargin = lp.topMargin;
			checkBox.setLayoutParams(lp);
		}
		
		TextView titleView = (TextView)view.findViewById(android.R.id.title);
		// Light gray only when the box is both enabled and checked; disabled or unchecked boxes
		// get gray.
		if(isEnabled() == true && isChecked() == true) {
			titleView.setTextColor(AppContextHolder.getContext().getResources().getColor(R.color.light_gray));
			
		} else {
			titleView.setTextColor(AppContextHolder.getContext().getResources().getColor(R.color.gray));
		}
		
		//hide the summary when it is empty
		TextView summaryView = (TextView)view.findViewById(android.R.id.summary);
		CharSequence summary = this.getSummary();
		// Both branches set visibility explicitly, so a view that is bound again shows the current
		// summary state.
		if(summary == null || summary.length() <= 0) {
			summaryView.setVisibility(View.GONE);
		} else {
			summaryView.setVisibility(View.VISIBLE);
		}
	}
}
