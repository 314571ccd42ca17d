/*
 * Sorts ScanItems largest size first, with ties broken by name ignoring case; sizes 5 and 3 put
 * the size-5 item first.
 */
package com.mitavel.security.helper;

import com.mitavel.security.model.ScanItem;

import java.util.Comparator;

/**
 * Orders scan results largest first, then by name.
 */
public class ScanItemComparator implements Comparator<ScanItem> {
    @Override
    public int compare(ScanItem a, ScanItem b) {
        if (a.getSize() != b.getSize()) {
            return a.getSize() > b.getSize() ? -1 : 1;
        }
        // String.valueOf turns a null name into "null", so a nameless item sorts among the n's
        // instead of throwing.
        return String.valueOf(a.getItemName()).compareToIgnoreCase(String.valueOf(b.getItemName()));
    }
}
