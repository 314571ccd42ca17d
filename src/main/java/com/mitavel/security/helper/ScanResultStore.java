/*
 * Builds the privacy report in steps. prepare makes one empty category item per PrivacyEnum value,
 * and collect adds each installed app as a child of every matching category. getCount and getItem
 * then read the result, and release empties it. cancel may come from another thread; the volatile
 * flag is read before each package, so collect stops between packages. The item list itself is not
 * locked.
 */
package com.mitavel.security.helper;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mitavel.security.contacts.AppContextHolder;
import com.mitavel.security.contacts.PackageUtils;
import com.mitavel.security.engine.PrivacyEnum;
import com.mitavel.security.model.ScanItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The privacy report's results: one ScanItem per PrivacyEnum category (tag the category, name its
 * title), whose children are the installed apps that request any of the category's permissions.
 */
public class ScanResultStore {
    private final List<ScanItem> items = new ArrayList<ScanItem>();
    private volatile boolean cancelled;

    /**
     * Makes an empty item for each category.
     */
    public boolean prepare(int mode) {
        // Clearing first means a second prepare starts from empty categories instead of adding a
        // second set.
        items.clear();
        for (PrivacyEnum privacy : PrivacyEnum.values()) {
            ScanItem item = new ScanItem();
            item.setTag(privacy);
            item.setItemName(AppContextHolder.getContext().getString(privacy.getResultInfo().titleRes));
            items.add(item);
        }
        return true;
    }

    /**
     * Puts each installed app into every category whose permissions it requests; stops when
     * cancelled.
     */
    public void collect(int mode) {
        PackageManager pm = AppContextHolder.getContext().getPackageManager();
        for (PackageInfo info : pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            if (cancelled) {
                return;
            }
            // A package that requests no permissions has a null array and can match no category.
            if (info.requestedPermissions == null) {
                continue;
            }
            List<String> requested = Arrays.asList(info.requestedPermissions);
            for (ScanItem item : items) {
                for (String permission : ((PrivacyEnum) item.getTag()).getPermissions()) {
                    if (requested.contains(permission)) {
                        ScanItem app = new ScanItem();
                        app.setPackageName(info.packageName);
                        app.setItemName(PackageUtils.getAppLabel(info.applicationInfo));
                        item.addChild(app);
                        // One matching permission is enough; the break keeps an app that requests
                        // several of a category's permissions from being added more than once.
                        break;
                    }
                }
            }
        }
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

    /**
     * Apps uninstalled since the scan leave the category.
     */
    public ScanItem getItem(int index) {
        // Pruning changes the stored item, so removed apps stay gone for later calls too.
        ScanItem item = items.get(index);
        Iterator<ScanItem> it = item.getChilds().iterator();
        while (it.hasNext()) {
            if (PackageUtils.getAppInfo(it.next().getPackageName()) == null) {
                it.remove();
            }
        }
        return item;
    }
}
