/*
 * Eagerly created singleton that queries the activity task manager for running tasks and lock-task
 * state, and asks the split-screen manager through a reflected method whether a task can open a
 * split. The task queries request a small fixed number of tasks and return the first one that
 * passes a filter, or null when none does. Failures from reflection or remote calls are caught and
 * become 0 or false instead of being thrown.
 */
package com.oplus.splitscreen.util;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.os.RemoteException;
import android.util.Log;

import com.oplus.splitscreen.OplusSplitScreenManager;
import com.oplus.splitscreen.ReflectionHelper;

import java.lang.reflect.Method;
import java.util.List;

/**
 * A class which provides an interface to the task manager.
 */
public class OplusActivityManagerWrapper {
    private static final String TAG = "OplusActivityManagerWrapper";

    /**
     * Both manager handles are fetched in the constructor when this instance is built at class
     * load.
     */
    private static final OplusActivityManagerWrapper sInstance = new OplusActivityManagerWrapper();

    private final ActivityTaskManager mAtm;
    private final OplusSplitScreenManager mOplusSplitScreenManager;
    /**
     * Reassigned on every call to checkIsOpenSplitPrimaryTask, so a previously found Method is not
     * reused.
     */
    private Method mSetTaskWindowingModeSplitScreen;



    private OplusActivityManagerWrapper() {
        // Prevent construction
        mAtm = ActivityTaskManager.getInstance();
        mOplusSplitScreenManager = OplusSplitScreenManager.getInstance();
    }

    public static OplusActivityManagerWrapper getInstance() {
        return sInstance;
    }

    /**
     * Reflectively calls setTaskWindowingModeSplitScreen(int) with the task id and normalizes the
     * result. An Integer is returned as is, a Boolean maps to 1 or 0, and anything else, null
     * included, gives 0. For example, a result of true gives 1. Any throwable, such as a missing
     * method, is logged and yields 0.
     */
    public int checkIsOpenSplitPrimaryTask(ActivityManager.RunningTaskInfo runningTaskInfo){
        try {
            mSetTaskWindowingModeSplitScreen = mOplusSplitScreenManager.getClass()
                    .getMethod("setTaskWindowingModeSplitScreen",int.class);
            Object object = mSetTaskWindowingModeSplitScreen
                    .invoke(mOplusSplitScreenManager, runningTaskInfo.taskId);
            LogUtil.debugD(TAG, "checkIsOpenSplitPrimaryTask called, result = " + object);
            if (object instanceof Integer) {
                return (int)object;
            } else if (object instanceof Boolean) {
                if ((boolean) object) return 1;
                else return 0;
            } else return 0;

        } catch (Throwable e) {
            Log.e(TAG,"checkIsOpenSplitPrimaryTask error, " + e);
        }
        return 0;
    }

    /**
     * Top task, without limiting the query to visible recents.
     */
    public ActivityManager.RunningTaskInfo getRunningTask() {
        return getRunningTask(false /* filterOnlyVisibleRecents */);
    }

    /**
     * Get the top recent task that is not in zoom.
     */
    public ActivityManager.RunningTaskInfo getRunningTaskWithoutZoom() {
        // Skips tasks whose windowing mode is the zoom mode (100).
        List<ActivityManager.RunningTaskInfo> tasks = mAtm.getTasks(4 /* numTasks */,
                false /* filterOnlyVisibleRecents */);
        // Only the first four tasks returned are examined, and a match must also be on display 0,
        // so a qualifying task further down the list still yields null.
        if (tasks != null && !tasks.isEmpty()) {
            for (ActivityManager.RunningTaskInfo task : tasks) {
                int windowingMode = task.configuration.windowConfiguration.getWindowingMode();
                if (task.displayId == 0 && windowingMode != 100) {
                    return task;
                }
            }
        }
        return null;
    }

    /**
     * Examines up to five tasks in list order and returns the first that is non-null, visible,
     * running and accepted by the reflection helper's flexible-embedded check; otherwise null.
     */
    public ActivityManager.RunningTaskInfo getSmartBackendTask() {
        List<ActivityManager.RunningTaskInfo> tasks = mAtm.getTasks(5 /* numTasks */,
                false /* filterOnlyVisibleRecents */);
        if (tasks != null && !tasks.isEmpty()) {
            for (ActivityManager.RunningTaskInfo task : tasks) {
                if (task != null && task.isVisible && task.isRunning) {
                    boolean isSmartBackendTask = ReflectionHelper
                                .FlexibleWindowManager_isInFlexibleEmbedded(task);
                    if (isSmartBackendTask) {
                        return task;
                    }
                }
            }
        }
        return null;
    }

    /**
     * check lock task state
     */
    public boolean isScreenPinningActive() {
        // A RemoteException from the service falls through to false, so a failed query reads the
        // same as "not pinned".
        try {
            return ActivityTaskManager.getService().getLockTaskModeState() ==
                    ActivityManager.LOCK_TASK_MODE_PINNED;
        } catch (RemoteException e) {
        }
        return false;
    }

    /**
     * Gets the top task.
     */
    public ActivityManager.RunningTaskInfo getRunningTask(boolean filterOnlyVisibleRecents) {
        // Requests a single task, so the result is the top one; an empty list gives null.
        List<ActivityManager.RunningTaskInfo> tasks = mAtm.getTasks(1 /* numTasks */,
                filterOnlyVisibleRecents);
        if (tasks.isEmpty()) {
            return null;
        }
        return tasks.get(0);
    }
}
