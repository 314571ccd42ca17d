/*
 * Inserts messages into the system SMS provider.
 */
package com.mitavel.security.contacts;

import android.content.ContentValues;
import android.provider.Telephony;

/**
 * Writes messages to the system SMS store.
 */
public class SmsUtils {
    /**
     * Puts a blocked message back in the inbox as a read message received now. The system stores
     * it only while this app is the default SMS app.
     */
    public static void restoreMessage(String number, String body) {
        ContentValues values = new ContentValues();
        // The address is stored as given, with no formatting of the number.
        values.put(Telephony.Sms.ADDRESS, number);
        values.put(Telephony.Sms.BODY, body);
        // Dated now rather than at the message's first arrival, and stored already read.
        values.put(Telephony.Sms.DATE, System.currentTimeMillis());
        values.put(Telephony.Sms.READ, 1);
        // Writing to the Inbox URI files the message as received.
        AppContextHolder.getContext().getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
    }
}
