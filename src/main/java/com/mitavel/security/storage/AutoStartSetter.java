/*
 * Records the last contacts backup time and the auto-backup switch. It decides whether the device
 * contacts differ from the saved backup by comparing contact hashes.
 */
package com.mitavel.security.storage;

import com.mitavel.security.contacts.BackupUtils;
import com.mitavel.security.contacts.ContactReader;
import com.mitavel.security.model.CloudBackupInfo;
import com.mitavel.security.model.Contact;
import com.mitavel.security.model.ContactRaw;

import java.util.HashSet;
import java.util.List;

/**
 * Contacts backup record: the time of the last backup and the automatic backup switch.
 */
public class AutoStartSetter extends PreferencesBase {
    private final String lastBackupTimeKey = "preferences_last_backup_time";
    private final String enabledKey = "preferences_auto_backup";

    /**
     * -1 when no backup has been made.
     */
    public long getLastBackupTime() {
        return getLong(lastBackupTimeKey);
    }

    public void setLastBackupTime(long time) {
        putLong2(lastBackupTimeKey, time);
    }

    /**
     * True when a device contact with data has no stored hash equal to its own, or when the
     * number of such contacts differs from the number backed up.
     */
    public boolean needsBackup() {
        List<CloudBackupInfo> saved = new ContactBackupDao().getAll();
        // No saved backup record at all means a backup is due.
        if (saved == null) {
            return true;
        }
        HashSet<Integer> hashes = new HashSet<Integer>();
        for (CloudBackupInfo info : saved) {
            hashes.add(info.getHash());
        }
        ContactReader reader = new ContactReader();
        int count = 0;
        // Only contacts with data count; a raw contact with no data rows is skipped, so it never
        // triggers a backup.
        for (ContactRaw raw : reader.getRawContacts()) {
            Contact contact = reader.getContact(raw.contactid, false);
            if (BackupUtils.hasContactData(contact)) {
                count++;
                // Returns at the first unmatched hash, before the count is finished.
                if (!hashes.contains(BackupUtils.computeContactHash(contact))) {
                    return true;
                }
            }
        }
        // Catches removed contacts. For example, 2 device contacts whose hashes both match,
        // against 3 saved records, gives 2 != 3 and so true.
        return count != saved.size();
    }

    public void setEnabled(boolean value) {
        putBoolean2(enabledKey, value);
    }
}
