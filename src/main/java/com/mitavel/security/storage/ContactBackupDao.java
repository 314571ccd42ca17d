/*
 * Keeps the local table of contact backup records. getAll reads every row, deleteAll empties the
 * table, and insertAll writes a whole list inside one transaction so that either all rows are
 * saved or none are. Each method takes the shared helper and releases it in a finally block, and
 * failures are printed and reported only through the return value.
 */
package com.mitavel.security.storage;

import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.mitavel.security.contacts.AppContextHolder;
import com.mitavel.security.contacts.Logger;
import com.mitavel.security.model.CloudBackupInfo;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.List;

public class ContactBackupDao extends DatabaseAccessor {
    private static final Object lock = new Object();

    private final String contactIdColumn = "contactID";

    public ContactBackupDao() {
        super(AppContextHolder.getContext());
    }

    /**
     * Returns null when the query fails; an empty table gives an empty list.
     */
    public List<CloudBackupInfo> getAll() {
        List<CloudBackupInfo> list = null;
        try {
            DatabaseHelper helper = this.getHelper();
            Dao<CloudBackupInfo, Integer> dao = helper.getCloudBackupDao();

            list = dao.queryForAll();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            this.release();
        }
        return list;
    }

    public boolean insertAll(List<CloudBackupInfo> contacts) {
        boolean result = false;
        // A null or empty list returns false without opening the database.
        if (contacts == null || contacts.size() == 0) {
            return result;
        }

        AndroidDatabaseConnection databaseConnection = null;
        Savepoint savePoint = null;
        try {
            long start = System.currentTimeMillis();
            DatabaseHelper helper = this.getHelper();
            // Builds one connection over the writable database, so the savepoint, the creates and
            // the commit below all run on the same connection.
            databaseConnection = new AndroidDatabaseConnection(
                    helper.getWritableDatabase(), true);
            Dao<CloudBackupInfo, Integer> dao = helper.getCloudBackupDao();
            // Turning autocommit off puts every create into one transaction instead of committing
            // row by row.
            dao.setAutoCommit(databaseConnection, false);
            // 建立SavePoint  
            savePoint = databaseConnection.setSavePoint("contacts");
            for (CloudBackupInfo contact : contacts) {
                dao.create(contact);
            }
            // commit at the end  
            databaseConnection.commit(savePoint);
            // Restores autocommit on the connection once the batch has been committed.
            dao.setAutoCommit(databaseConnection, true);
            // Only reached once every create and the commit have succeeded. A SQLException partway
            // through rolls the rows back and leaves result false.
            result = true;
            long end = System.currentTimeMillis();
            Logger.debug("insert contacts:" + contacts.size() + ",time:" + (end - start));
        } catch (SQLException ex) {
            ex.printStackTrace();
            // If the failure happened before the savepoint was set, there is nothing to roll back
            // and this step is skipped.
            if (savePoint != null) {
                try {
                    // Ends the savepoint and the transaction around it, so the database is free again.
                    databaseConnection.rollback(savePoint);
                    databaseConnection.setAutoCommit(true);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            this.release();
        }
        return result;
    }

    public boolean deleteAll() {
        boolean result = false;

        try {
            DatabaseHelper helper = this.getHelper();
            Dao<CloudBackupInfo, Integer> dao = helper.getCloudBackupDao();

            DeleteBuilder<CloudBackupInfo, Integer> deleteBuilder = dao.deleteBuilder();
            // There is no where clause, so every row is deleted; an empty table returns false.
            int deleted = deleteBuilder.delete();
            if (deleted > 0) {
                result = true;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            this.release();
        }
        return result;
    }
}
