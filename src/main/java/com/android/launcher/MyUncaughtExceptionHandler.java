/*
 * Wraps the uncaught-exception handler that was the default when this object was built. Callers
 * mark the widget being worked on with setAppWidget and unmark it with clear. If a crash happens
 * while a widget is marked, its id is released from the widget host and its launcher record is
 * deleted before the crash is passed on.
 */
package com.android.launcher;

import android.appwidget.AppWidgetHost;
import android.os.Process;

import com.android.common.debug.LogUtils;
import com.android.launcher3.model.data.LauncherAppWidgetInfo;

public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "MyUncaughtExceptionHandler";
    private Launcher mLauncher ;
    private AppWidgetHost mAppWidgetHost;
    private int mAppwidgetId = -1;
    private LauncherAppWidgetInfo mLauncherAppWidgetInfo = null;
    /**
     * Read once at construction, so it keeps whichever default handler existed at that moment, or
     * null if there was none.
     */
    private Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler =
            Thread.getDefaultUncaughtExceptionHandler();

    public MyUncaughtExceptionHandler(AppWidgetHost appWidgetHost, Launcher launcher) {
        mAppWidgetHost = appWidgetHost;
        mLauncher = launcher;
    }

    public void clear(){
        mAppwidgetId = -1;
        mLauncherAppWidgetInfo = null;
    }

    public void setAppWidget(int appWidgetId,LauncherAppWidgetInfo launcherAppWidgetInfo){
        mAppwidgetId = appWidgetId;
        mLauncherAppWidgetInfo = launcherAppWidgetInfo;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        LogUtils.d(TAG, "thread = " + t + " mAppwidgetId = " + mAppwidgetId
                + " mLauncherAppWidgetInfo = " + mLauncherAppWidgetInfo
                + " msg = " + e.getMessage()
                + " msg = " + e.getLocalizedMessage()
                + " msg = " + e.getCause()
                + " e = " + e);

        // Both values must be set; the -1 and null that clear restores mean no widget is marked,
        // so nothing is deleted.
        if (mAppwidgetId >= 0 && mLauncherAppWidgetInfo != null) {
            if (mAppWidgetHost != null) {
                mAppWidgetHost.deleteAppWidgetId(mAppwidgetId);
            }
            mLauncher.getModelWriter().deleteItemFromDatabase(mLauncherAppWidgetInfo,
                    ("Removing uncaughtException item: id=" + mAppwidgetId+ ", item="
                               + mLauncherAppWidgetInfo + ", e:" + e.getLocalizedMessage()));
        }

        // With no earlier handler to pass the crash to, the process is killed outright.
        if (mDefaultUncaughtExceptionHandler != null) {
            mDefaultUncaughtExceptionHandler.uncaughtException(t, e);
        } else {
            Process.killProcess(Process.myPid());
        }
    }



}
