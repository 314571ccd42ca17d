/*
 * Base for the DAO classes: getHelper fetches the shared DatabaseHelper on first use, and release
 * closes it and drops the reference, so each DAO call pairs the two in a try/finally.
 */
package com.mitavel.security.storage;

import android.content.Context;

public class DatabaseAccessor {
    private DatabaseHelper helper;
    private Context context;

    public DatabaseAccessor(Context context) {
        this.context = context;
    }

    public DatabaseHelper getHelper() {
        if (helper == null) {
            helper = DatabaseHelper.getInstance(context);
        }
        return helper;
    }

    public void release() {
        if (helper != null) {
            helper.close();
        }
        helper = null;
    }
}
