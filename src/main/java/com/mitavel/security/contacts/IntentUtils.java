/*
 * Builds and launches Android intents for app settings, web pages, email, SMS, the dialer, a
 * social page and location settings. Launchers use the context from AppContextHolder and add
 * FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from a non-activity
 * context; the builders only return intents for the caller to start. Most launchers catch their
 * failures and log or print them.
 */
package com.mitavel.security.contacts;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

public class IntentUtils {
    /**
     * Builds an intent that opens the system details screen of an app.
     * @param packageName
     * @return
     */
    public static Intent createAppSettingsIntent(String packageName) {
	String k_package = "package";
        Intent intent = new Intent();
	int version = Build.VERSION.SDK_INT;
        // From API 9 the public app-details settings action with a package: URI is used; older
        // releases get an explicit component of the settings app, whose package-name extra key is
        // "pkg" on API 8 and the longer key before that.
        if(version >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
		  .setData(Uri.fromParts(k_package, packageName, null));
	} else {
	    final String appPkgName =
		(version == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName");
			
	    intent.setAction(Intent.ACTION_VIEW);
	    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
	    intent.putExtra(appPkgName, packageName);
	}
	return intent;
    }

    public static void openUrl(String url) {
	try {
	    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    AppContextHolder.getContext().startActivity(intent);
	}
	catch(Exception e) {
	    // Any failure, including no app able to handle the URL, is only written to the debug log.
	    String strErrMsg = "no play store:"+e.getMessage();		
	    Logger.debug(strErrMsg); 
        }	
    }

    public static void openForgotPasswordPage()
    {
        openUrl("http://www.vendor.example/web/forgotpassword");
    }

    public static Intent createEmailIntent(String[] recv_emails, String cc_email_list,
		    String body, String subject) {
        String mailto_prefix = "mailto:";
        // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps, while the
        // recipients travel in EXTRA_EMAIL as an array.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(mailto_prefix));	
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
        intent.putExtra(Intent.EXTRA_EMAIL, recv_emails);
	// CC is added only when non-blank, as the String[] of its comma-separated addresses, like
	// EXTRA_EMAIL.
	if(cc_email_list != null &&  cc_email_list.trim().length() > 0)
	    intent.putExtra(Intent.EXTRA_CC, cc_email_list.trim().split("\\s*,\\s*"));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body); 
        return Intent.createChooser(intent, null);
    }

    public static Intent createSmsIntent(Context context, String numbers, String msg_body) {
	Intent intent = new Intent(Intent.ACTION_SENDTO);
	// numbers is appended unchanged after smsto:, and the chooser is built with no title.
	intent.setData(Uri.parse("smsto:"+numbers));
        intent.putExtra("sms_body", msg_body);	   
	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
        return Intent.createChooser(intent, null);
    }

    /**
     * call phone number by dial.
     * 
     * @param phone_number
     */

    public static void dialPhone(String phone_number) {
        try {
            Uri uri = Uri.parse("tel:" + phone_number);
            // ACTION_DIAL only opens the dialer with the number filled in, so the user still
            // places the call; only ActivityNotFoundException is caught here.
            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    AppContextHolder.getContext().startActivity(intent);
        } catch (ActivityNotFoundException ex) {
             ex.printStackTrace();
        }
    }

    public static List<String> getHomeLauncherPackages()
    {
	List<String> names = new ArrayList<String>();
	PackageManager pm = AppContextHolder.getContext().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resolveInfos) {
	    names.add(resolveInfo.activityInfo.packageName);
        }
	return names;
    }

    /**
     * Filled once when the class is initialised, so AppContextHolder must already hold a context
     * before IntentUtils is first used; launchers installed later are not reflected.
     */
    private static List<String> launcherPackages = getHomeLauncherPackages();

    public static void openFacebookPage(Context context)
    {
	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/YOUR_PAGE_ID"));
	List<ResolveInfo> resolvedActivities = context.getPackageManager().queryIntentActivities(intent,
		PackageManager.MATCH_DEFAULT_ONLY);
	// Falls back to the web page in a browser when no installed activity handles the fb: page URI.
	if(resolvedActivities==null || resolvedActivities.size()<=0) {
	    startActivitySafely(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/vendor")));
	} else {
	    startActivitySafely(context, intent);
	}
    }
    public static boolean startActivitySafely(Context context, Intent intent) {
	boolean flag = false;
	try {
	    context.startActivity(intent);
	    flag = true;
	} catch(Exception e) {
	    e.printStackTrace();
	}
	return flag;
    }

    public static boolean openLocationSettings() {
	Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	boolean flag = false;
	try {
	    AppContextHolder.getContext().startActivity(intent);
	    flag = true;
	} catch(Exception e) {
	    e.printStackTrace();
	}
	return flag;
    }
}
