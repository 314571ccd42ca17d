/*
 * Stores and queries LogItem rows grouped by an integer type, using the shared helper, which each
 * method takes and releases in a finally block. Every exception is caught and printed, not only
 * SQLException, so failures show up only in the return values.
 */
package com.mitavel.security.storage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.mitavel.security.model.LogItem;

import java.util.ArrayList;
import java.util.List;

public class LogItemDao extends DatabaseAccessor {
	public LogItemDao(Context context) {
		super(context);
	}

	public void insert(LogItem item) {
		try {
			DatabaseHelper helper = this.getHelper();
			Dao<LogItem, Integer> dao = helper.getLogItemDao();
			dao.create(item);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			this.release();
		}
	}

	public List<LogItem> getByType(int type) {
		// Starts as an empty list, so a failed query returns an empty list rather than null.
		List<LogItem> list = new ArrayList<LogItem>();
		try {
			DatabaseHelper helper = this.getHelper();
			Dao<LogItem, Integer> dao = helper.getLogItemDao();
			QueryBuilder<LogItem, Integer> builder = dao.queryBuilder();
			builder.where().eq("type", type);
			// Sorts by descending datetime, so the newest rows come first.
			builder.orderBy("datetime", false);
			list = dao.query(builder.prepare());
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			this.release();
		}
		return list;
	}

	public boolean deleteByType(int type) {
		boolean result = false;
		try {
			DatabaseHelper helper = this.getHelper();
			Dao<LogItem, Integer> dao = helper.getLogItemDao();

			DeleteBuilder<LogItem, Integer> deleteBuilder = dao.deleteBuilder();
			deleteBuilder.where().eq("type", type);

			// True only when at least one row of that type was removed.
			int deleted = dao.delete(deleteBuilder.prepare());
			if (deleted > 0) {
				result = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			this.release();
		}
		return result;
	}
}
