/*
 * Builds the single Room database that stores app-prediction records in app-prediction.db, along
 * with the schema migrations it may run. getInstance creates it lazily on first call through a
 * Singleton. It sets an I/O dispatch queue of up to 5 concurrent workers as Room's query executor.
 * MIGRATION_1_2 adds the user column. MIGRATION_2_3 and MIGRATION_3_2 both rebuild predicted_info
 * with last_click_time and appwidget_id by copying rows through a temporary table. Callers reach
 * the rows through the DAO returned by predictedInfoDao.
 */
package com.android.launcher.predictedapps;

import android.os.Process;
import android.util.Singleton;

import androidx.room.RoomDatabase;
import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.android.common.LauncherApplication;
import com.android.common.config.ConfigLogUtils;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.dispatch.OCDExecutor;
import com.oplus.dispatch.QueueAttr;
import com.oplus.dispatch.QueueManager;
import com.oplus.dispatch.SourceQueue;

public abstract class PredictedDatabase extends RoomDatabase {
    /**
     * Both constants are 3; isDowngradeToVersionThree compares the stored version against
     * DB_VERSION_3.
     */
    static final int DB_VERSION = 3;
    static final int DB_VERSION_3 = 3;
    private static final String DB_NAME = "app-prediction.db";
    private static final String TAG = "PredictedDatabase";
    /**
     * create() runs once, on the first get(); every later getInstance call returns the same
     * database object.
     */
    private static final Singleton<PredictedDatabase> sSingleton = new Singleton<PredictedDatabase>() {
        @Override
        public PredictedDatabase create() {
            //multi thread, concurrent is true, max count is 5
            //I/O operation, ioQueue is true
            SourceQueue sourceQueue = QueueManager.queueCreate("PredictedDatabase", new QueueAttr.Builder().setConcurrent(true, 5).setIoQueue(true).build());
            OCDExecutor ocdExecutor = new OCDExecutor(sourceQueue);

            RoomDatabase.Builder<PredictedDatabase> roomDbBuilder = Room.databaseBuilder(
                LauncherApplication.getAppContext(), PredictedDatabase.class, DB_NAME);
            // Room chains these migrations to get from the stored file version to the declared
            // one; if no path exists, opening the file fails.
            roomDbBuilder.addMigrations(MIGRATION_1_2);
            roomDbBuilder.addMigrations(MIGRATION_2_3);
            roomDbBuilder.addMigrations(MIGRATION_3_2);
            // Room runs its queries on this pooled I/O executor instead of its default one.
            roomDbBuilder.setQueryExecutor(ocdExecutor);
            return roomDbBuilder.build();
        }
    };

    public static PredictedDatabase getInstance() {
        return sSingleton.get();
    }

    public abstract PredictedInfoDao predictedInfoDao();

    /**
     * Rebuilds the table by rename, create, copy and drop. The INSERT lists only the six older
     * columns, so each copied row gets DEFAULT 0 for last_click_time and appwidget_id; a row with
     * launch_count 7 keeps 7 and gets last_click_time 0.
     */
    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE predicted_info RENAME TO temp_predicted_info");
            database.execSQL("CREATE TABLE IF NOT EXISTS predicted_info ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,component TEXT,launch_count INTEGER NOT NULL,disable INTEGER NOT NULL,disable_time INTEGER NOT NULL,user INTEGER NOT NULL,last_click_time INTEGER NOT NULL DEFAULT 0,appwidget_id INTEGER NOT NULL DEFAULT 0)");
            database.execSQL("INSERT INTO predicted_info (_id,component,launch_count,disable ,disable_time,user ) SELECT _id,component,launch_count,disable ,disable_time,user FROM temp_predicted_info");
            database.execSQL("DROP TABLE temp_predicted_info");
        }
    };
    /**
     * Runs the same rebuild as MIGRATION_2_3; any SQL failure is logged and rethrown as
     * RuntimeException, so the open that triggered it fails.
     */
    static final Migration MIGRATION_3_2 = new Migration(3, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            try {
                database.execSQL("ALTER TABLE predicted_info RENAME TO temp_predicted_info");
                database.execSQL("CREATE TABLE IF NOT EXISTS predicted_info ( _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,component TEXT,launch_count INTEGER NOT NULL,disable INTEGER NOT NULL,disable_time INTEGER NOT NULL,user INTEGER NOT NULL,last_click_time INTEGER NOT NULL DEFAULT 0,appwidget_id INTEGER NOT NULL DEFAULT 0)");
                database.execSQL("INSERT INTO predicted_info (_id,component,launch_count,disable ,disable_time,user ) SELECT _id,component,launch_count,disable ,disable_time,user FROM temp_predicted_info");
                database.execSQL("DROP TABLE temp_predicted_info");
            } catch (Exception e) {
                LogUtils.e(TAG, "数据库异常：", e);
                throw new RuntimeException(e);
            }
        }
    };
    /**
     * room 数据库迁移
     */
    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            if (database == null) {
                return;
            }
            // The DEFAULT is the id of the user running this process, so every existing row is
            // assigned to that user; for user 0, each old row gets user 0.
            database.execSQL("ALTER TABLE predicted_info ADD COLUMN user"
                + " INTEGER NOT NULL" + " DEFAULT " + Process.myUserHandle().getIdentifier());
        }
    };

    /**
     * 数据库3是否降级为2啦
     */
    public boolean isDowngradeToVersionThree() {
        // Getting the readable database opens the file, which runs creation or migration first if
        // that has not yet happened. A stored version of 2 gives true; a version of 3 gives false.
        int version = getOpenHelper().getReadableDatabase().getVersion();
        ConfigLogUtils.logValue(version, "database version:", TAG);
        return version < DB_VERSION_3;
    }
}
