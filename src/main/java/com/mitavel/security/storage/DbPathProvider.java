/*
 * Builds absolute paths for the two engine databases under the app's files folder. Each call
 * rebuilds the path from the context that AppContextHolder holds, so that context must be set
 * before the first call.
 */
package com.mitavel.security.storage;

import com.mitavel.security.contacts.AppContextHolder;

import java.io.File;

/**
 * Locations of the engines' databases in the app's files folder, where the bundled copies are
 * installed: "ad.db" read by AdEngine, "virus.db" read by AvCore.
 */
public class DbPathProvider {
    public static String getAdDbPath() {
        return new File(AppContextHolder.getContext().getFilesDir(), "ad.db").getAbsolutePath();
    }

    public static String getVirusDbPath() {
        return new File(AppContextHolder.getContext().getFilesDir(), "virus.db").getAbsolutePath();
    }
}
