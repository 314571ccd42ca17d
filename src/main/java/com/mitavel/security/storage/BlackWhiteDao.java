/*
 * Wraps the helper's ORMLite DAO for black/white list entries. Each call takes the helper, runs
 * one create, query or delete, and releases the helper in finally. The release therefore runs on
 * success, on a return from inside the try, and on failure. Failures only print the stack trace;
 * callers see no exception.
 */
package com.mitavel.security.storage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.mitavel.security.model.BlackWhiteList;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the black/white number list. A SQLException is printed and swallowed.
 */
public class BlackWhiteDao extends DatabaseAccessor {
    /**
     * Column name matched in getByType. It is public and not final, so assigning it changes every
     * later query.
     */
    public static String typeColumn = "mType";

    public BlackWhiteDao(Context context) {
        super(context);
    }

    public void insert(BlackWhiteList item) {
        try {
            DatabaseHelper helper = this.getHelper();
            Dao<BlackWhiteList, Integer> dao = helper.getBlackWhiteDao();
            dao.create(item);
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            this.release();
        }
    }

    /**
     * Entries of one list type, oldest first; an empty list when the query fails.
     */
    public List<BlackWhiteList> getByType(int type) {
        try {
            DatabaseHelper helper = this.getHelper();
            Dao<BlackWhiteList, Integer> dao = helper.getBlackWhiteDao();
            QueryBuilder<BlackWhiteList, Integer> queryBuilder = dao.queryBuilder();
            // SelectArg passes the type as a bound argument instead of placing it in the SQL text.
            queryBuilder.where().eq(typeColumn, new SelectArg(type));
            return dao.query(queryBuilder.prepare());
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            this.release();
        }
        return new ArrayList<BlackWhiteList>();
    }

    /**
     * Deletes the stored row with the entry's id.
     */
    public boolean delete(BlackWhiteList item) {
        boolean result = false;
        try {
            DatabaseHelper helper = this.getHelper();
            Dao<BlackWhiteList, Integer> dao = helper.getBlackWhiteDao();
            // True only when at least one row was removed.
            result = dao.delete(item) > 0;
        } catch (SQLException ex) {
            ex.printStackTrace();
        } finally {
            this.release();
        }
        return result;
    }
}
