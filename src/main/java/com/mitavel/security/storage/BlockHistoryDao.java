/*
 * Reads and writes blocked-event history rows through the shared ORMLite helper. Each method takes
 * the helper, works with the BlockHistoryEntity DAO and releases the helper in a finally block,
 * which clears the DAO cache after every call. SQL errors are printed and turned into a fallback
 * return value instead of being thrown. Rows are grouped by a category string, and a single row is
 * identified by its category, phone number and date together.
 */
package com.mitavel.security.storage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.mitavel.security.model.BlockHistoryEntity;

import java.sql.SQLException;
import java.util.List;

public class BlockHistoryDao extends DatabaseAccessor {
    /**
     * Column names used in the where clauses below. They must match the columns the entity maps,
     * or the queries throw SQLException and return their fallback values.
     */
    public static String phoneNumberColumn = "mPhoneNumber";
    public static String categoryColumn = "mCategory";
    public static String dateColumn = "mDate";
    public static String readColumn = "mRead";

    public BlockHistoryDao(Context context) {
        super(context);
    }

    public void insert(BlockHistoryEntity entity) {
        try {
            DatabaseHelper helper = this.getHelper();
            Dao<BlockHistoryEntity, Integer> dao = helper.getBlockHistoryDao();
            dao.create(entity);
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            this.release();
        }
    }

    public List<BlockHistoryEntity> getByCategory(String category) {
        try {
            DatabaseHelper helper = this.getHelper();
            Dao<BlockHistoryEntity, Integer> dao = helper.getBlockHistoryDao();

            QueryBuilder<BlockHistoryEntity, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq(categoryColumn, category);
            // Orders by descending _id, so rows with larger ids come first.
            queryBuilder.orderBy("_id", false);

            return dao.query(queryBuilder.prepare());
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            this.release();
        }
        // Reached only after a SQLException, so on failure callers get null rather than an empty
        // list.
        return null;
    }

    public int countUnread(String category) {
        int result = 0;
        try {
            DatabaseHelper helper = this.getHelper();
            Dao<BlockHistoryEntity, Integer> dao = helper.getBlockHistoryDao();

            QueryBuilder<BlockHistoryEntity, Integer> queryBuilder = dao.queryBuilder();
            // A read value of 0 marks an unread row; markRead sets it to 1.
            queryBuilder.where().eq(categoryColumn, category).and().eq(readColumn, 0);

            // The rows are loaded only so they can be counted; the list size is the result, and it
            // stays 0 if the query fails.
            List<BlockHistoryEntity> list = dao.query(queryBuilder.prepare());
            result = list.size();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            this.release();
        }
        return result;
    }

    public boolean markRead(BlockHistoryEntity entity) {
        boolean result = false;
        try {
            DatabaseHelper helper = this.getHelper();
            Dao<BlockHistoryEntity, Integer> dao = helper.getBlockHistoryDao();

            UpdateBuilder<BlockHistoryEntity, Integer> updateBuilder = dao.updateBuilder();

            // The three columns together select the target, so every row with the same category,
            // number and date is updated, not only the row the passed object came from.
            updateBuilder.where().eq(categoryColumn, entity.getCategory()).and()
                    .eq(phoneNumberColumn, entity.getPhoneNumber()).and()
                    .eq(dateColumn, entity.getDate());

            updateBuilder.updateColumnValue(readColumn, 1);

            // True when at least one row changed; both a failed match and a SQLException give
            // false.
            int updated = dao.update(updateBuilder.prepare());
            if (updated > 0) {
                result = true;
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            this.release();
        }
        return result;
    }

    public boolean delete(BlockHistoryEntity entity) {
        boolean result = false;
        try {
            DatabaseHelper helper = this.getHelper();
            Dao<BlockHistoryEntity, Integer> dao = helper.getBlockHistoryDao();

            DeleteBuilder<BlockHistoryEntity, Integer> deleteBuilder = dao.deleteBuilder();

            // Uses the same three-column match as markRead, so all rows with identical values are
            // deleted together.
            deleteBuilder.where().eq(categoryColumn, entity.getCategory()).and()
                    .eq(phoneNumberColumn, entity.getPhoneNumber()).and()
                    .eq(dateColumn, entity.getDate());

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

    public boolean deleteByCategory(String category) {
        boolean result = false;
        try {
            DatabaseHelper helper = this.getHelper();
            Dao<BlockHistoryEntity, Integer> dao = helper.getBlockHistoryDao();

            DeleteBuilder<BlockHistoryEntity, Integer> deleteBuilder = dao.deleteBuilder();

            // Clears a whole category; an already empty category returns false, the same as a
            // failure.
            deleteBuilder.where().eq(categoryColumn, category);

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
