/*
 * Persists scan result rows, identifying each by its enum type and package name together. Each
 * method takes the shared helper, uses the BaseScanItem DAO and releases the helper in a finally
 * block; a SQLException is printed and turned into null or false.
 */
package com.mitavel.security.storage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.mitavel.security.model.BaseScanItem;
import com.mitavel.security.model.ScanItem;

import java.sql.SQLException;
import java.util.List;

public class ScanItemDao extends DatabaseAccessor {
    /**
     * Column names used by the where clauses; together, the two values identify one scanned
     * package within one scan type.
     */
    public static String packageNameColumn = "mPackageName";
    public static String enumTypeColumn = "mEnumType";

    public ScanItemDao(Context context) {
        super(context);
    }

    /**
     * Adds a new row without checking for an existing one with the same type and package, so
     * repeated inserts leave duplicates, and getByItem then returns only the first match.
     */
    public void insert(BaseScanItem item) {
        try {
            DatabaseHelper helper = this.getHelper();
            Dao<BaseScanItem, Integer> dao = helper.getScanItemDao();
            dao.create(item);
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            this.release();
        }
    }

    /**
     * Returns the first row matching the item's type and package, or null when nothing matches or
     * the query fails, so null alone does not tell those two cases apart.
     */
    public BaseScanItem getByItem(ScanItem item) {
        try {
            DatabaseHelper helper = this.getHelper();
            Dao<BaseScanItem, Integer> dao = helper.getScanItemDao();
            QueryBuilder<BaseScanItem, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq(enumTypeColumn, item.getEnumType()).and().eq(packageNameColumn, item.getPackageName());

            return dao.queryForFirst(queryBuilder.prepare());
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            this.release();
        }
        return null;
    }

    /**
     * Returns all rows of one scan type in whatever order the database gives them, since no
     * orderBy is set; returns null on failure.
     */
    public List<BaseScanItem> getByEnumType(String enumType) {
        try {
            DatabaseHelper helper = this.getHelper();
            Dao<BaseScanItem, Integer> dao = helper.getScanItemDao();
            QueryBuilder<BaseScanItem, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq(enumTypeColumn, enumType);

            return dao.query(queryBuilder.prepare());
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            this.release();
        }

        return null;
    }

    public boolean delete(BaseScanItem item) {
        boolean result = false;
        try {
            DatabaseHelper helper = this.getHelper();
            Dao<BaseScanItem, Integer> dao = helper.getScanItemDao();
            DeleteBuilder<BaseScanItem, Integer> deleteBuilder = dao.deleteBuilder();
            // Removes every row with this type and package, duplicates included; true when at
            // least one row was removed.
            deleteBuilder.where().eq(enumTypeColumn, item.getEnumType()).and().eq(packageNameColumn, item.getPackageName());
            int deleted = dao.delete(deleteBuilder.prepare());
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
