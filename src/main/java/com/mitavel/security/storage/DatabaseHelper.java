/*
 * Opens the app's single SQLite database through ORMLite and hands out cached DAOs for its model
 * classes. getInstance returns one helper for the whole process, built from the first context it
 * receives. DAO classes obtain it through DatabaseAccessor, ask it for a typed DAO and call close
 * when they are done. All model tables are created together when the database file is first
 * created. close only drops the cached DAO references, so the same helper keeps serving later
 * calls and each getter rebuilds its DAO when asked.
 */
package com.mitavel.security.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.mitavel.security.contacts.Logger;
import com.mitavel.security.model.BaseScanItem;
import com.mitavel.security.model.BatteryMode;
import com.mitavel.security.model.BlackWhiteList;
import com.mitavel.security.model.BlockHistoryEntity;
import com.mitavel.security.model.CallLogInfo;
import com.mitavel.security.model.CloudBackupInfo;
import com.mitavel.security.model.LogItem;
import com.mitavel.security.model.PhoneProtectInfo;
import com.mitavel.security.model.VulnerabilityAuditInfo;
import com.mitavel.security.model.VulnerabilityEventInfo;
import com.mitavel.security.model.VulnerabilityReferenceInfo;
import com.mitavel.security.model.VulnerabilityVersionInfo;
import com.mitavel.security.model.WebProtectAppInfo;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * The single helper returned by getInstance; it is set once and never replaced within this
     * class.
     */
    private static DatabaseHelper instance = null;
    private static final AtomicInteger openCount = new AtomicInteger(0);

    /**
     * DAO caches: each is built by its getter on first use and reset to null by close.
     */
    private Dao<BaseScanItem, Integer> scanItemDao = null;
    private Dao<CloudBackupInfo, Integer> cloudBackupDao = null;
    private Dao<CallLogInfo, Integer> callLogDao = null;
    private Dao<BlackWhiteList, Integer> blackWhiteDao = null;
    private Dao<BlockHistoryEntity, Integer> blockHistoryDao = null;
    private Dao<PhoneProtectInfo, Integer> phoneProtectDao = null;
    private Dao<LogItem, Integer> logItemDao = null;

    private Dao<WebProtectAppInfo, Integer> webProtectDao = null;

    private Dao<VulnerabilityVersionInfo, Integer> vulnVersionDao = null;
    private Dao<VulnerabilityAuditInfo, Integer> vulnAuditDao = null;
    private Dao<VulnerabilityReferenceInfo, Integer> vulnReferenceDao = null;
    private Dao<VulnerabilityEventInfo, Integer> vulnEventDao = null;

    public DatabaseHelper(Context context) {
        // Sets the database file name and schema version; SQLiteOpenHelper calls onUpgrade only
        // when this number is higher than the version stored in the file.
        super(context, "aircover.db", null, 1);
    }

    /**
     * Runs only when the database file is first created. A failure is logged and thrown on, so the
     * database is left uncreated and the next open tries again.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            Logger.infoTagged(DatabaseHelper.class.getName(), "onCreate");

            // Creates one table per model class, all within the same onCreate call. Because
            // onCreate runs only for a new file, a model class added to this list later gets no
            // table in databases that already exist.
            TableUtils.createTable(connectionSource, BaseScanItem.class);

            TableUtils.createTable(connectionSource, BatteryMode.class);
            TableUtils.createTable(connectionSource, CloudBackupInfo.class);
            TableUtils.createTable(connectionSource, CallLogInfo.class);
            TableUtils.createTable(connectionSource, BlackWhiteList.class);
            TableUtils.createTable(connectionSource, PhoneProtectInfo.class);
            TableUtils.createTable(connectionSource, BlockHistoryEntity.class);

            TableUtils.createTable(connectionSource, WebProtectAppInfo.class);

            TableUtils.createTable(connectionSource, VulnerabilityVersionInfo.class);
            TableUtils.createTable(connectionSource, VulnerabilityAuditInfo.class);
            TableUtils.createTable(connectionSource, VulnerabilityReferenceInfo.class);
            TableUtils.createTable(connectionSource, VulnerabilityEventInfo.class);

            TableUtils.createTable(connectionSource, LogItem.class);
        } catch (SQLException ex) {
            Logger.infoTagged(DatabaseHelper.class.getName(), "Create failed");
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase,
                          ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /**
     * Synchronized, so concurrent first calls build only one helper. The context is used only by
     * the call that creates the helper, and later calls ignore it. openCount rises by one on every
     * call.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        openCount.incrementAndGet();
        return instance;
    }

    /**
     * Every getter follows this pattern: the first call after construction or close asks ORMLite's
     * getDao for the class, and later calls return the cached DAO. A SQLException from getDao
     * propagates to the DAO class that called the getter.
     */
    public Dao<BaseScanItem, Integer> getScanItemDao() throws SQLException {
        if (scanItemDao == null) {
            scanItemDao = getDao(BaseScanItem.class);
        }
        return scanItemDao;
    }

    public Dao<CloudBackupInfo, Integer> getCloudBackupDao() throws SQLException {
        if (cloudBackupDao == null) {
            cloudBackupDao = getDao(CloudBackupInfo.class);
        }
        return cloudBackupDao;
    }

    public Dao<BlackWhiteList, Integer> getBlackWhiteDao() throws SQLException {
        if (blackWhiteDao == null) {
            blackWhiteDao = getDao(BlackWhiteList.class);
        }
        return blackWhiteDao;
    }

    public Dao<BlockHistoryEntity, Integer> getBlockHistoryDao() throws SQLException {
        if (blockHistoryDao == null) {
            blockHistoryDao = getDao(BlockHistoryEntity.class);
        }
        return blockHistoryDao;
    }

    public Dao<VulnerabilityVersionInfo, Integer> getVulnVersionDao() throws SQLException {
        if (vulnVersionDao == null) {
            vulnVersionDao = getDao(VulnerabilityVersionInfo.class);
        }
        return vulnVersionDao;
    }

    public Dao<VulnerabilityAuditInfo, Integer> getVulnAuditDao() throws SQLException {
        if (vulnAuditDao == null) {
            vulnAuditDao = getDao(VulnerabilityAuditInfo.class);
        }
        return vulnAuditDao;
    }

    public Dao<VulnerabilityReferenceInfo, Integer> getVulnReferenceDao() throws SQLException {
        if (vulnReferenceDao == null) {
            vulnReferenceDao = getDao(VulnerabilityReferenceInfo.class);
        }
        return vulnReferenceDao;
    }

    public Dao<VulnerabilityEventInfo, Integer> getVulnEventDao() throws SQLException {
        if (vulnEventDao == null) {
            vulnEventDao = getDao(VulnerabilityEventInfo.class);
        }
        return vulnEventDao;
    }

    public Dao<LogItem, Integer> getLogItemDao() throws SQLException {
        if (logItemDao == null) {
            logItemDao = getDao(LogItem.class);
        }
        return logItemDao;
    }

    /**
     * Overrides the base close without calling it, so the shared instance's database connection
     * stays open and only these caches are nulled. The vulnerability DAOs are not in this list and
     * stay cached.
     */
    @Override
    public void close() {
        scanItemDao = null;
        cloudBackupDao = null;
        callLogDao = null;
        phoneProtectDao = null;
        blackWhiteDao = null;
        blockHistoryDao = null;
        logItemDao = null;
    }
}
