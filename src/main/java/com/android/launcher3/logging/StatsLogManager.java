/*
 * logger creates one StatsLogger per event. The caller chains withInstanceId and withItemInfo,
 * then calls log, which writes one debug line with the event name and, when they are set, the
 * instance id and the item id. The manager holds only the context. Loggers share no state, so
 * details set for one event never reach another.
 */
package com.android.launcher3.logging;

import android.content.Context;
import android.util.Log;

/** Handles the user event logging (the launcher writes the events to its log). */
public class StatsLogManager {

    private static final String TAG = "StatsLogManager";

    /** Launcher events that are logged. */
    public enum LauncherEvent {
        LAUNCHER_TASK_CLEAR_ALL,
        LAUNCHER_TASKBAR_ALLAPPS_BUTTON_TAP,
        LAUNCHER_WIDGET_RESIZE_STARTED,
        LAUNCHER_WIDGET_RESIZE_COMPLETED
    }

    protected final Context mContext;

    public StatsLogManager(Context context) {
        mContext = context;
    }

    public static StatsLogManager newInstance(Context context) {
        return new StatsLogManager(context);
    }

    /** A logger of one event (with its item and instance id). */
    public StatsLogger logger() {
        // A fresh logger each time means an instance id or item from an earlier event is never
        // carried over.
        return new StatsLogger();
    }

    /** Collects the details of an event and logs it. */
    public static class StatsLogger {
        private com.android.launcher3.logging.InstanceId mInstanceId;
        private com.android.launcher3.model.data.ItemInfo mItemInfo;

        public StatsLogger withInstanceId(com.android.launcher3.logging.InstanceId instanceId) {
            mInstanceId = instanceId;
            return this;
        }

        public StatsLogger withItemInfo(com.android.launcher3.model.data.ItemInfo itemInfo) {
            mItemInfo = itemInfo;
            return this;
        }

        public void log(LauncherEvent event) {
            // For example, LAUNCHER_TASK_CLEAR_ALL with instance 7 and no item logs
            // event=LAUNCHER_TASK_CLEAR_ALL instance=7.
            Log.d(TAG, "event=" + event
                    + (mInstanceId != null ? " instance=" + mInstanceId.getId() : "")
                    + (mItemInfo != null ? " item=" + mItemInfo.id : ""));
        }
    }
}
