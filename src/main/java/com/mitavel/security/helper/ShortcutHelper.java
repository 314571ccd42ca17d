/*
 * Checks for and adds a home-screen shortcut by label. Both methods use the application context
 * held at construction, so neither needs an activity.
 */
package com.mitavel.security.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;

import com.mitavel.security.contacts.AppContextHolder;

/**
 * Home-screen shortcuts: pinned through ShortcutManager from Android 8 on; before that sent to the
 * launcher with the install-shortcut broadcast and looked up in its favorites.
 */
public class ShortcutHelper {
    private final Context context = AppContextHolder.getContext();

    /**
     * The label is matched exactly: against the favorites title below Android 8, and against a
     * pinned shortcut's short label from Android 8 on.
     */
    public boolean hasShortcut(String label) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Cursor cursor = context.getContentResolver().query(
                    Uri.parse("content://com.android.launcher2.settings/favorites?notify=true"),
                    new String[] { "title" }, "title=?", new String[] { label }, null);
            // A null cursor, as when no such provider answers, counts as no shortcut; the cursor
            // is closed before returning.
            boolean found = cursor != null && cursor.getCount() > 0;
            if (cursor != null) {
                cursor.close();
            }
            return found;
        }
        for (ShortcutInfo info : context.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            if (label.equals(String.valueOf(info.getShortLabel()))) {
                return true;
            }
        }
        return false;
    }

    public void addShortcut(int iconRes, String label, Class<?> activityClass) {
        // Both paths launch this explicit ACTION_MAIN intent for the activity.
        Intent intent = new Intent(context, activityClass).setAction(Intent.ACTION_MAIN);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            install.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
            install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconRes));
            context.sendBroadcast(install);
            return;
        }
        // The activity class name is the shortcut id, so each activity class has one pinned
        // shortcut.
        ShortcutInfo info = new ShortcutInfo.Builder(context, activityClass.getName()).setShortLabel(label)
                .setIcon(Icon.createWithResource(context, iconRes)).setIntent(intent).build();
        context.getSystemService(ShortcutManager.class).requestPinShortcut(info, null);
    }
}
