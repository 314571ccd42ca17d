/*
 * A single shared map from list type to the last scan's items. Every method locks the instance,
 * and put and get copy the lists, so callers never hold the stored one.
 */
package com.mitavel.security.helper;

import com.mitavel.security.model.ScanItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide store of the last scan results of each performance list type ("Task", "Cache",
 * "Junkfiles", "History").
 */
public class ScanRecordStore {
    private static final ScanRecordStore instance = new ScanRecordStore();
    /**
     * Keyed by type string; a later put for the same type replaces the earlier list.
     */
    private final HashMap<String, List<ScanItem>> records = new HashMap<String, List<ScanItem>>();

    public static ScanRecordStore getInstance() {
        return instance;
    }

    public synchronized void put(String type, List<ScanItem> items) {
        records.put(type, new ArrayList<ScanItem>(items));
    }

    /**
     * A copy of the stored items of the type; empty when none were stored.
     */
    public synchronized List<ScanItem> get(String type) {
        List<ScanItem> items = records.get(type);
        return items == null ? new ArrayList<ScanItem>() : new ArrayList<ScanItem>(items);
    }

    /**
     * Edits the stored list in place and drops every item with that package name: a "Task" list
     * with packages a, b, a keeps only b. An unknown type does nothing.
     */
    public synchronized void remove(String type, String packageName) {
        List<ScanItem> items = records.get(type);
        if (items == null) {
            return;
        }
        Iterator<ScanItem> it = items.iterator();
        while (it.hasNext()) {
            if (it.next().getPackageName().equals(packageName)) {
                it.remove();
            }
        }
    }
}
