/*
 * One method sets or clears a repeating alarm aimed at MainService.
 */
package com.mitavel.security.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.mitavel.security.contacts.AppContextHolder;
import com.mitavel.security.service.MainService;

/**
 * Schedule of the periodic scan of installed apps, which MainService runs when the alarm starts
 * it with ACTION_SCAN.
 */
public class NetworkUtil {
    public static final String ACTION_SCAN = "com.mitavel.security.ACTION_SCHEDULED_SCAN";

    /**
     * Schedules the scan every given number of seconds, or cancels it for -1.
     */
    public static void updateScanSchedule(long seconds) {
        Context context = AppContextHolder.getContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, MainService.class).setAction(ACTION_SCAN);
        // The same request code 0 and the same intent give the same PendingIntent on every call. A
        // new schedule therefore replaces the old one, and cancel finds it.
        PendingIntent operation = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (seconds == -1) {
            alarmManager.cancel(operation);
        } else {
            // The first run comes one interval from now; 3600 seconds gives 3,600,000 ms for both
            // the delay and the interval. The system may shift inexact alarms to batch them.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + seconds * 1000, seconds * 1000, operation);
        }
    }
}
