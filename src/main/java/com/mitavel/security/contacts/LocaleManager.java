/*
 * Maps the device locale onto a pair of parallel string-array resources, display names and tags of
 * the form values-xx or values-xx-rYY, and switches the app's resource configuration to a chosen
 * tag. The constructor picks the current entry once; setLocaleByTag turns a tag back into a Locale
 * and applies it.
 */
package com.mitavel.security.contacts;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LocaleManager {
    private Context context;
    public String[] displayNames;
    public String[] localeTags;
    private String currentDisplayName;
    private String currentLocaleTag;

    public LocaleManager(int languageResourceId, int localeTagsResourceId) {
	context = AppContextHolder.getContext();
	displayNames = context.getResources().getStringArray(languageResourceId);
	localeTags = context.getResources().getStringArray(localeTagsResourceId);
        // Index 0 is the default when nothing matches, so both arrays must be non-empty and in the
        // same order. Example: device locale en_US builds values-en-rUS; failing an exact hit, the
        // first tag starting with values-en is taken.
        currentDisplayName = displayNames[0];
	currentLocaleTag = localeTags[0];
	Locale locale = context.getResources().getConfiguration().locale;
	String values_locale = "values-" + locale.getLanguage();
        String country = locale.getCountry();
	if(country != null && country.trim().length() > 0)
            values_locale += "-r" + country;
	boolean is_found_exact_match = false;
        for(int i=0, localeCount=localeTags.length; i<localeCount; i+=1) {
	    if(localeTags[i].equals(values_locale)) {
	        currentDisplayName = displayNames[i];
		currentLocaleTag = localeTags[i];
		is_found_exact_match = true;
		break;
	    }
	}	
	if(is_found_exact_match == false) {
	    String language_match = "values-" + locale.getLanguage();
	    for(int i = 0, localeCount = localeTags.length; i < localeCount; i += 1) {
		if(localeTags[i].startsWith(language_match)) {
                    currentDisplayName = displayNames[i];
		    currentLocaleTag = localeTags[i];
	    	    break;
		}
	    }
        }
    }
    public String getDisplayName(String localeTag) {
        String result = null;
        for(int i = 0, localeCount = localeTags.length; i < localeCount; i += 1) {
	    if(localeTags[i].equals(localeTag)) {
		result = displayNames[i];
		break;
	    }
        }
        // An unknown tag falls back to the current display name rather than returning null.
        if(result == null)
            result = getCurrentDisplayName();
	return result;
    }
    public String getCurrentDisplayName() {
        return currentDisplayName;
    }
    public String getCurrentLocaleTag() {
        return currentLocaleTag;
    }
    public Locale parseLocale(String localeTag) {
	String language = "";
	String country = "";
	// Example: values-zh-rTW splits into values, zh and rTW, giving zh with country TW; values-fr
	// has no country part, so the default locale's country is used.
	String[] parts = localeTag.split("-");
	if(parts.length >= 2)
            language = parts[1];
	if(parts.length > 2) {
	    country = parts[2].replace("r", "").trim();
        }
	if(country == null || country.trim().length() == 0) {
            country = java.util.Locale.getDefault().getCountry();
	}
	return new Locale(language, country);
    }

    public boolean setLocaleByTag(String localeTag) {
	java.util.Locale myLocale = parseLocale(localeTag);
	return myLocale != null && updateLocale(myLocale);
    }

    public boolean updateLocale(Locale locale) {
	Resources resources = context.getResources();
	Configuration localeConfig = resources.getConfiguration();
	boolean is_changed = false;
	// Returns false without touching the configuration when language and country already match;
	// otherwise the Configuration object is changed in place and pushed with updateConfiguration.
	if(locale.getLanguage().equals(localeConfig.locale.getLanguage()) &&
	   locale.getCountry().equals(localeConfig.locale.getCountry()) ) {
	}
	else {
           DisplayMetrics dm = resources.getDisplayMetrics();
           localeConfig.locale = locale;
           resources.updateConfiguration( localeConfig, dm);
           is_changed = true;
        }
        return is_changed;
    }
}
