/*
 * Starts a persistent loader log when the layout load is ready and stops it once the workspace
 * finishes binding. The start has a five-minute timeout, is skipped while a BR or OTA file log is
 * active, and the stop waits up to one minute.
 */
package com.android.launcher3.model;

import com.android.common.debug.FileLogHelper;
import com.android.common.debug.OplusFileLog;

import kotlin.jvm.JvmStatic;

/**
 * 桌面启动定位日志
 */
public final class LoaderLogHelper extends FileLogHelper {

    private static final String TAG = "LoaderLogHelper";

    /**
     * 布局加载完成后定位日志等待完成绑定事件的超时时间，默认是1分钟
     */
    private static final long LOG_TIMEOUT_FOR_LAYOUT_FINISH_BIND = 60_000L;

    /**
     * 布局加载的超时时间，默认5分钟
     */
    private static final long LOG_TIMEOUT_FOR_LAYOUT_LOAD = 5 * 60 * 1000L;

    /**
     * A single eager instance; the private constructor prevents others, and both static hooks act
     * on it.
     */
    public static final LoaderLogHelper INSTANCE = new LoaderLogHelper();

    private LoaderLogHelper() {
        super(new FileLogInfo(3, "Loader", null, 1, 4, null));
    }

    @JvmStatic
    public static void onLayoutLoadReady() {
        if (!INSTANCE.isBRFileLog() && !INSTANCE.isOTAFileLog()) {
            INSTANCE.startPersistentLog(LOG_TIMEOUT_FOR_LAYOUT_LOAD);
            OplusFileLog.d(TAG, "onLayoutLoadReady");
        }
    }

    @JvmStatic
    public static void onWorkspaceFinishBind() {
        OplusFileLog.d(TAG, "onWorkspaceFinishBind");

        INSTANCE.stopPersistentLog(LOG_TIMEOUT_FOR_LAYOUT_FINISH_BIND);
    }
}
