package com.mitavel.security.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.mitavel.security.contacts.AppContextHolder;

/**
 * Home-screen shortcuts, one per label: pinned through the launcher from Android 8 on, before that
 * asked for with the launcher's install-shortcut broadcast (which can't be queried).
 */
public class ShortcutHelper {
    private final Context context = AppContextHolder.getContext();

    public boolean hasShortcut(String label) {
        if (Build.VERSION.SDK_INT < 26) {
            return false;
        }
        for (ShortcutInfo info : context.getSystemService(ShortcutManager.class).getPinnedShortcuts()) {
            if (label.equals(info.getId())) {
                return true;
            }
        }
        return false;
    }

    public void addShortcut(int iconRes, String label, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass).setAction(Intent.ACTION_MAIN);
        if (Build.VERSION.SDK_INT < 26) {
            context.sendBroadcast(new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                    .putExtra(Intent.EXTRA_SHORTCUT_NAME, label).putExtra("duplicate", false)
                    .putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                            Intent.ShortcutIconResource.fromContext(context, iconRes))
                    .putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent));
            return;
        }
        context.getSystemService(ShortcutManager.class).requestPinShortcut(new ShortcutInfo.Builder(
                context, label).setShortLabel(label).setIcon(Icon.createWithResource(context, iconRes))
                .setIntent(intent).build(), null);
    }
}
