/*
 * A single shared monitor. start registers a package-added receiver on the application context and
 * stop unregisters it, both locked on the instance. Each broadcast starts a thread that runs
 * scanPackage, which MainService's scheduled scan also calls directly for every app.
 */
package com.mitavel.security.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;

import com.mitavel.security.R;
import com.mitavel.security.contacts.AppContextHolder;
import com.mitavel.security.contacts.Logger;
import com.mitavel.security.contacts.PackageUtils;
import com.mitavel.security.jni.AvCore;
import com.mitavel.security.notification.MessageNotifier;
import com.mitavel.security.storage.DbPathProvider;

/**
 * Real-time protection: while started, each newly installed package's APK is scanned with the
 * virus engine and a detection is notified.
 */
public class RealtimeMonitor {
    private static final RealtimeMonitor instance = new RealtimeMonitor();

    // the context the receiver is registered on, null while stopped
    private Context registeredContext;

    private final BroadcastReceiver packageAddedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The data URI has the form package:name, so its scheme-specific part is the package
            // name.
            final String packageName = intent.getData().getSchemeSpecificPart();
            // off the main thread: the scan reads the whole APK
            new Thread() {
                public void run() {
                    scanPackage(packageName);
                }
            }.start();
        }
    };

    public static RealtimeMonitor getInstance() {
        return instance;
    }

    public synchronized void start() {
        Context context = AppContextHolder.getContext();
        if (registeredContext == context) {
            return;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        context.registerReceiver(packageAddedReceiver, filter);
        registeredContext = context;
    }

    public synchronized void stop() {
        if (registeredContext != null) {
            registeredContext.unregisterReceiver(packageAddedReceiver);
            registeredContext = null;
        }
    }

    /**
     * Scans the package's APK with the virus database and notifies a detection. Returns whether
     * the APK carries a threat.
     */
    public boolean scanPackage(String packageName) {
        ApplicationInfo info = PackageUtils.getAppInfo(packageName);
        if (info == null) {
            return false;
        }
        // Every scan loads the libraries and opens its own engine handle, passing dbPath for both
        // arguments, so concurrent scans never share a handle.
        AvCore.loadLibraries();
        String dbPath = DbPathProvider.getVirusDbPath();
        long handle = AvCore.init(dbPath, dbPath);
        // no database installed: nothing to scan with
        if (handle == 0) {
            return false;
        }
        // sourceDir is the path of the installed base APK.
        boolean found = AvCore.scanFile(handle, info.sourceDir);
        if (found) {
            Context context = AppContextHolder.getContext();
            String threat = AvCore.getLastResult(handle);
            Logger.info("threat " + threat + " in " + packageName);
            new MessageNotifier(context, context.getString(R.string.virus_found,
                    context.getPackageManager().getApplicationLabel(info), threat));
        }
        // Reached both when a threat was found and when none was, so the handle is released in
        // either case.
        AvCore.destroy(handle);
        return found;
    }
}
