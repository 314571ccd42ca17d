package com.mitavel.security.storage;

import com.mitavel.security.contacts.AppContextHolder;

import java.io.File;

/**
 * Location of the ad database read by AdEngine: "ad.db" in the app's files folder, where the
 * bundled copy is installed.
 */
public class DbPathProvider {
    public static String getDbPath() {
        return new File(AppContextHolder.getContext().getFilesDir(), "ad.db").getAbsolutePath();
    }
}
