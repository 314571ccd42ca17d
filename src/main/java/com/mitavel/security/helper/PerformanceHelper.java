/*
 * Callers set the type, run scan, show getItems, then call prepareClean and read getCleanCount and
 * getCleanSize. Items are stored in ScanRecordStore under the type string, so every instance using
 * that type sees the same list. App items carry a package and its ApplicationInfo. Group items
 * keep a key in packageName and hold children that are files or clipboard entries. The cache and
 * junk scans report progress as ACTION_SCAN_NOTIFY events.
 */
package com.mitavel.security.helper;

import android.app.ActivityManager;
import android.app.usage.StorageStatsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.os.storage.StorageManager;
import android.text.format.Formatter;

import com.mitavel.security.R;
import com.mitavel.security.contacts.AppContextHolder;
import com.mitavel.security.contacts.DeviceUtils;
import com.mitavel.security.contacts.PackageUtils;
import com.mitavel.security.event.Actions;
import com.mitavel.security.model.BaseScanItem;
import com.mitavel.security.model.NotifyMessage;
import com.mitavel.security.model.ScanItem;
import com.mitavel.security.storage.ScanItemDao;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Scans and cleans one performance list type: "Task" (running apps other than the ignored ones,
 * with their memory), "Cache" (apps holding cache), "Junkfiles" (junk files on the SD card, grouped
 * by kind) or "History" (the clipboard). The last scan of each type is kept in ScanRecordStore.
 */
public class PerformanceHelper {
    /** Enum type of the Task items and of the ignore list rows in ScanItemDao. */
    public static final String TASK_ENUM = "task_enum";
    private static final String CACHE_ENUM = "cache_enum";
    private static final String JUNK_ENUM = "junkfile_enum";
    private static final String HISTORY_ENUM = "history_enum";

    /**
     * Taken once when the instance is built, from the application-wide holder.
     */
    private final Context context = AppContextHolder.getContext();
    /**
     * Must be set before scan. An unknown type stores an empty list.
     */
    private String type;
    /**
     * cleanCount and cleanSize add up across prepareClean calls until resetCleanStats sets them
     * back to zero.
     */
    private int cleanCount;
    private long cleanSize;

    public void setType(String type) {
        this.type = type;
    }

    public void scan() {
        List<ScanItem> items = new ArrayList<ScanItem>();
        if ("Task".equals(type)) {
            scanTasks(items);
        } else if ("Cache".equals(type)) {
            scanCaches(items);
        } else if ("Junkfiles".equals(type)) {
            scanJunkFiles(items);
        } else if ("History".equals(type)) {
            scanHistory(items);
        }
        // Always replaces the stored list for this type, even with an empty one.
        ScanRecordStore.getInstance().put(type, items);
    }

    /**
     * prepareClean iterates this list, so a scan for the same type must come first.
     */
    public List<ScanItem> getItems() {
        return ScanRecordStore.getInstance().get(type);
    }

    /**
     * Cleans the marked items of the last scan, never this app's own: stops the apps' background
     * processes, deletes the apps' caches or the junk files, or clears the clipboard.
     */
    public void prepareClean() {
        for (ScanItem item : getItems()) {
            // Only items the user left marked are cleaned.
            if (!item.needRepair() || item.getPackageName().equals(context.getPackageName())) {
                continue;
            }
            if ("Task".equals(type)) {
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                        .killBackgroundProcesses(item.getPackageName());
                cleanCount++;
                cleanSize += item.getSize();
            } else if ("Cache".equals(type)) {
                // There is no observer, so the call returns without waiting for the deletion.
                context.getPackageManager().deleteApplicationCacheFiles(item.getPackageName(), null);
                cleanCount++;
                cleanSize += item.getSize();
            } else if ("Junkfiles".equals(type)) {
                // Each child's packageName holds the absolute path, and only files that delete()
                // removes are counted. An empty folder from group 3 can be deleted the same way.
                for (ScanItem child : item.getChilds()) {
                    if (new File(child.getPackageName()).delete()) {
                        cleanCount++;
                        cleanSize += child.getSize();
                    }
                }
            } else if ("History".equals(type)) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // clearPrimaryClip exists from API 28. Older systems get the clip replaced by
                // empty plain text instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    clipboard.clearPrimaryClip();
                } else {
                    clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
                }
                // Counts the clip items found by the scan; no size is added.
                cleanCount += item.getChildCount();
            }
        }
    }

    public int getCleanCount() {
        return cleanCount;
    }

    public long getCleanSize() {
        return cleanSize;
    }

    public void resetCleanStats() {
        cleanCount = 0;
        cleanSize = 0L;
    }

    /**
     * Measures the app's cache again after the user returns from its settings; once it is gone,
     * ACTION_PACKAGE_CLEANED names the package.
     */
    public void refreshCacheItem(ScanItem item) {
        item.setSize(getCacheSize(item.getPackageName()));
        // getCacheSize also returns 0 when it cannot measure, and that case is reported here in
        // the same way.
        if (item.getSize() <= 0) {
            Actions.getInstance().send(Actions.ACTION_PACKAGE_CLEANED, "param1", item.getPackageName());
        }
    }

    /**
     * One item per app, holding the ids of all its processes ("package:name" processes included)
     * and their memory in bytes. This app's own item is listed but not marked.
     */
    private void scanTasks(List<ScanItem> items) {
        HashSet<String> ignored = new HashSet<String>();
        // The ignore list is read from the ScanItemDao rows stored with TASK_ENUM.
        for (BaseScanItem item : new ScanItemDao(context).getByEnumType(TASK_ENUM)) {
            ignored.add(item.getPackageName());
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        HashMap<String, ScanItem> apps = new HashMap<String, ScanItem>();
        for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
            // Strips the process suffix: "com.example.app:remote" becomes "com.example.app", so
            // all processes of one app share one item.
            String packageName = process.processName.split(":")[0];
            ScanItem item = apps.get(packageName);
            if (item == null) {
                // Checked only when a package is first seen. An ignored package is never put in
                // apps, so every one of its processes lands here again and is skipped.
                if (ignored.contains(packageName)) {
                    continue;
                }
                ApplicationInfo ai;
                try {
                    ai = context.getPackageManager().getApplicationInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    // Process names that are not installed packages are skipped.
                    continue;
                }
                item = newAppItem(ai, TASK_ENUM);
                item.setNeedRepair(!packageName.equals(context.getPackageName()));
                apps.put(packageName, item);
                items.add(item);
            }
            // Appends this process's pid by copying the array one slot longer; [101] plus pid 205
            // gives [101, 205].
            int[] pids = Arrays.copyOf(item.getPids(), item.getPids().length + 1);
            pids[pids.length - 1] = process.pid;
            item.setPids(pids);
        }
    }

    private void scanCaches(List<ScanItem> items) {
        for (ApplicationInfo ai : context.getPackageManager().getInstalledApplications(0)) {
            // Sends one progress notice per installed app, before its cache is measured.
            notify(ai.packageName);
            long cache = getCacheSize(ai.packageName);
            // Only apps with a measured cache are listed, so before Android 8 this scan finds
            // none.
            if (cache > 0) {
                ScanItem item = newAppItem(ai, CACHE_ENUM);
                item.setSize(cache);
                // System apps keep data that their features rely on in the cache.
                item.isImportantApps = (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                items.add(item);
            }
        }
    }

    /**
     * The app's cache in bytes; 0 when it cannot be measured (no usage access, unknown package, or
     * a system before Android 8 without StorageStatsManager).
     */
    private long getCacheSize(String packageName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Returns without trying, since StorageStatsManager does not exist there.
            return 0;
        }
        try {
            StorageStatsManager manager = context.getSystemService(StorageStatsManager.class);
            // Queries the default internal volume for the current user and keeps only the cache
            // bytes.
            return manager.queryStatsForPackage(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle())
                    .getCacheBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Junk is: *.tmp and *.temp files, *.log files, anything under a ".thumbnails" folder, and
     * empty folders. Each kind with findings is one item whose children are the files.
     */
    private void scanJunkFiles(List<ScanItem> items) {
        String sdCard = DeviceUtils.getSdCardPath();
        // Without an SD card path, the Junkfiles list stays empty.
        if (sdCard == null) {
            return;
        }
        // The order matters, because findJunk addresses the groups by index: 0 temp, 1 log, 2
        // thumbnails, 3 empty.
        ScanItem[] groups = { newGroup("tmp", R.string.junk_temp_files, JUNK_ENUM),
                newGroup("log", R.string.junk_log_files, JUNK_ENUM),
                newGroup("thumbnails", R.string.junk_thumbnails, JUNK_ENUM),
                newGroup("empty", R.string.junk_empty_folders, JUNK_ENUM) };
        findJunk(new File(sdCard), groups, false);
        for (ScanItem group : groups) {
            // Only groups with findings are listed. A group with 3 files totalling 2048 bytes gets
            // a summary built from 3 and 2048 formatted as a file size.
            if (group.getChildCount() > 0) {
                group.setDescription(context.getString(R.string.junk_group_summary, group.getChildCount(),
                        Formatter.formatFileSize(context, group.getSize())));
                items.add(group);
            }
        }
    }

    private void findJunk(File dir, ScanItem[] groups, boolean thumbnails) {
        // Sends one progress notice per directory visited.
        notify(dir.getAbsolutePath());
        File[] files = dir.listFiles();
        // listFiles gives null for an unreadable directory, which then adds nothing.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Lower-cased so that, for example, ".TMP" and ".Log" match too.
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                String[] names = file.list();
                // An empty folder is recorded with size 0 and not descended into. When list()
                // gives null, the folder is descended into and the recursive call stops at its own
                // null check.
                if (names != null && names.length == 0) {
                    addChild(groups[3], file.getAbsolutePath(), file.getName(), 0);
                } else {
                    // Once inside a ".thumbnails" folder, the flag stays true for every deeper
                    // level.
                    findJunk(file, groups, thumbnails || name.equals(".thumbnails"));
                }
            } else if (thumbnails) {
                addChild(groups[2], file.getAbsolutePath(), file.getName(), file.length());
            } else if (name.endsWith(".tmp") || name.endsWith(".temp")) {
                addChild(groups[0], file.getAbsolutePath(), file.getName(), file.length());
            } else if (name.endsWith(".log")) {
                addChild(groups[1], file.getAbsolutePath(), file.getName(), file.length());
            }
        }
    }

    /**
     * The clipboard's content, which any app may clear.
     */
    private void scanHistory(List<ScanItem> items) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // A missing or empty clip adds no item.
        if (clip == null || clip.getItemCount() == 0) {
            return;
        }
        ScanItem item = newGroup("clipboard", R.string.history_clipboard, HISTORY_ENUM);
        for (int i = 0; i < clip.getItemCount(); i++) {
            // coerceToText also turns URI or intent items into text, and String.valueOf keeps the
            // result non-null.
            String text = String.valueOf(clip.getItemAt(i).coerceToText(context));
            // The size is the text's character count; "hello" gives 5. Keys run "clipboard0",
            // "clipboard1" and so on.
            addChild(item, "clipboard" + i, text, text.length());
        }
        // The check above guarantees at least one child, so index 0 exists.
        item.setDescription(item.getChilds().get(0).getItemName());
        items.add(item);
    }

    /**
     * Leaves needRepair at the ScanItem default. scanTasks sets it explicitly afterwards.
     */
    private ScanItem newAppItem(ApplicationInfo ai, String enumType) {
        ScanItem item = new ScanItem();
        item.setEnumType(enumType);
        item.setPackageName(ai.packageName);
        item.setItemName(PackageUtils.getAppLabel(ai));
        item.setAppInfo(ai);
        return item;
    }

    /**
     * packageName holds the group key here, not a package name.
     */
    private ScanItem newGroup(String key, int nameRes, String enumType) {
        ScanItem item = new ScanItem();
        item.setEnumType(enumType);
        item.setPackageName(key);
        item.setItemName(context.getString(nameRes));
        return item;
    }

    private void addChild(ScanItem group, String key, String name, long size) {
        ScanItem child = new ScanItem();
        child.setEnumType(group.getEnumType());
        child.setPackageName(key);
        child.setItemName(name);
        child.setSize(size);
        group.addChild(child);
        // Keeps the group's size equal to the sum of its children's; adding children of 100 and 50
        // bytes to an empty group gives 150.
        group.setSize(group.getSize() + size);
    }

    private void notify(String body) {
        // Goes through Actions, so listeners receive the NotifyMessage under "param1" on the main
        // thread while the scan continues on this thread.
        Actions.getInstance().send(Actions.ACTION_SCAN_NOTIFY, "param1", new NotifyMessage(12, -1, body));
    }
}
