package com.mitavel.security.helper;

import com.mitavel.security.model.ScanItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The privacy report's results: one ScanItem per PrivacyEnum category. Placeholder until the
 * privacy issue: collecting finds no categories.
 */
public class ScanResultStore {
    private final List<ScanItem> items = new ArrayList<ScanItem>();
    private volatile boolean cancelled;

    public boolean prepare(int mode) {
        return true;
    }

    public void collect(int mode) {
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void release() {
        items.clear();
    }

    public int getCount() {
        return items.size();
    }

    public ScanItem getItem(int index) {
        return items.get(index);
    }
}
