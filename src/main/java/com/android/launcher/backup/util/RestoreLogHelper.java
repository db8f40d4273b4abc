/*
 * Runs a persistent restore log around the layout and app restore phases through one shared
 * singleton. Each start callback opens the persistent log with a long timeout and tells the short
 * statistics which phase began. Each end callback, and the workspace bind finishing, stops the log
 * with a shorter timeout. filterRestoreLog forwards tag, message and output text to the same
 * statistics object.
 */
package com.android.launcher.backup.util;

import com.android.common.debug.FileLogHelper;
import com.android.common.debug.OplusFileLog;
import com.android.launcher.backup.statistics.BRShortStatistics;

import kotlin.jvm.JvmStatic;

public final class RestoreLogHelper extends FileLogHelper {

    public static final RestoreLogHelper INSTANCE;

    /**
     * 5 * 60 * 60 * 1000 = 18,000,000 ms, which is 5 hours; the product still fits in int before
     * widening to long.
     */
    private static final long LOG_TIMEOUT_FOR_APP_RESTORE = 5 * 60 * 60 * 1000;

    /**
     * 60 * 60 * 1000 = 3,600,000 ms, one hour for a layout restore.
     */
    private static final long LOG_TIMEOUT_FOR_LAYOUT_RESTORE = 60 * 60 * 1000;

    /**
     * Both end timeouts are 5 * 60 * 1000 = 300,000 ms; a finished workspace bind uses 60,000 ms.
     */
    private static final long LOG_TIMEOUT_FOR_APP_RESTORE_END = 5 * 60 * 1000;

    private static final long LOG_TIMEOUT_FOR_LAYOUT_RESTORE_END = 5 * 60 * 1000;

    private static final long LOG_TIMEOUT_FOR_LAYOUT_FINISH_BIND = 60 * 1000;

    private static final String TAG = "BR-Launcher_" + RestoreLogHelper.class.getSimpleName();

    private RestoreLogHelper() {
        super(new FileLogHelper.FileLogInfo(1, "BackupRestore", null, 0, 12, null));
    }

    static {
        INSTANCE = new RestoreLogHelper();
    }

    @JvmStatic
    public static final void onLayoutRestoreStart() {
        INSTANCE.startPersistentLog(LOG_TIMEOUT_FOR_LAYOUT_RESTORE);
        BRShortStatistics.INSTANCE.startLayoutRestore();
        OplusFileLog.d(TAG, "onLayoutRestoreStart");
    }

    @JvmStatic
    public static final void onLayoutRestoreEnd() {
        OplusFileLog.d(TAG, "onLayoutRestoreEnd");
        INSTANCE.stopPersistentLog(LOG_TIMEOUT_FOR_LAYOUT_RESTORE_END);
    }

    @JvmStatic
    public static final void onAppRestoreStart() {
        // Any log still running, such as one opened by a layout restore, is stopped with 0 before
        // the longer app-restore log is opened.
        INSTANCE.stopPersistentLog(0L);
        INSTANCE.startPersistentLog(LOG_TIMEOUT_FOR_APP_RESTORE);
        BRShortStatistics.INSTANCE.startAppRestore();
        OplusFileLog.d(TAG, "onAppRestoreStart");
    }

    @JvmStatic
    public static final void onAppRestoreEnd() {
        OplusFileLog.d(TAG, "onAppRestoreEnd");
        INSTANCE.stopPersistentLog(LOG_TIMEOUT_FOR_APP_RESTORE_END);
    }

    @JvmStatic
    public static final void onWorkspaceFinishBind() {
        OplusFileLog.d(TAG, "onWorkspaceFinishBind");
        INSTANCE.stopPersistentLog(LOG_TIMEOUT_FOR_LAYOUT_FINISH_BIND);
    }

    @JvmStatic
    public static final void filterRestoreLog(String tag, String msg, String out) {
        BRShortStatistics.INSTANCE.filterRestoreLog(tag, msg, out);
    }
}
