/*
 * Turns HTML text, either given directly or taken from a formatted string resource, into Spanned
 * text.
 */
package com.mitavel.security.contacts;

import android.text.Html;
import android.text.Spanned;

/**
 * Turns HTML text (for example font colours) into styled text for TextViews and intent text.
 */
public class HtmlColorFormatter {
	/**
	 * The resource is formatted with args first, so its markup must be escaped in the XML to reach
	 * this method as text.
	 */
	public static Spanned format(int resId, Object[] args) {
		return format(AppContextHolder.getContext().getString(resId, args));
	}

	/**
	 * The single-argument fromHtml is deprecated on newer Android, but it works on all versions.
	 */
	@SuppressWarnings("deprecation")
	public static Spanned format(String html) {
		return Html.fromHtml(html);
	}
}
