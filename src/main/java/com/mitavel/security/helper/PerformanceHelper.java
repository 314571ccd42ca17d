package com.mitavel.security.helper;

import com.mitavel.security.model.ScanItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans and cleans one performance list type: "Task", "Cache", "Junkfiles" or "History".
 * Placeholder until the performance issue: a scan finds nothing.
 */
public class PerformanceHelper {
    private String type;
    private final List<ScanItem> items = new ArrayList<ScanItem>();

    public void setType(String type) {
        this.type = type;
    }

    public void scan() {
        items.clear();
        ScanRecordStore.getInstance().put(type, items);
    }

    public List<ScanItem> getItems() {
        return new ArrayList<ScanItem>(items);
    }

    public void prepareClean() {
    }

    public void resetCleanStats() {
    }

    public void refreshCacheItem(ScanItem item) {
    }
}
