// Stand-in for the phone maker's system service client com.oplus.flexiblewindow.FlexibleWindowManager
// (flexible and pocket-studio windows). This host has no such windows: no task is in one.
package com.oplus.flexiblewindow;

import android.app.ActivityManager;
import android.app.TaskInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class FlexibleWindowManager {
    private static final FlexibleWindowManager sInstance = new FlexibleWindowManager();

    public interface IFullscreenDragAnimationCallback {
    }

    /** Told when the minimize animation of a task has finished. */
    public interface IMinimizedAnimationCallback {
        void onMinimizedAnimationFinished();
    }

    /** Told about the embedded (flexible) windows of the container task it registered for. */
    public interface IEmbeddedWindowCallback {
        void notifyTaskEmbeddedStatus(ActivityManager.RunningTaskInfo info, boolean isBind);

        void adjustFlexiblePositionForIme(boolean showIme, int height);

        void autoScaleToOriginPosition();

        void notifyCanvasContainerReleaseTasks();

        void notifyFlexibleTaskVanish(int taskId);

        void notifyFlexibleTaskVanish(ActivityManager.RunningTaskInfo info);

        void onRecentsAnimationExecuting(boolean isRunning, int position);

        void startReplaceSplitWhenNormalSplit(int flag, Intent intent, int position,
                int animPositionRange);

        void startThreeSplitFromNormalSplit(Intent intent, int position);
    }

    /** The callbacks registered for each container task id. */
    private final SparseArray<List<IEmbeddedWindowCallback>> mEmbeddedCallbacks =
            new SparseArray<>();

    /** The extra launch data attached to each activity options object, kept while the options live. */
    private final java.util.Map<android.app.ActivityOptions, android.os.Bundle> mExtraBundles =
            java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    /** Attaches extra launch data to the options (the system reads it when the activity starts). */
    public void setExtraBundle(android.app.ActivityOptions options, android.os.Bundle extra) {
        if (options != null) {
            mExtraBundles.put(options, extra);
        }
    }

    public static FlexibleWindowManager getInstance() {
        return sInstance;
    }

    /** The bounds a flexible window for the intent would take; none on this host (empty result). */
    /** The system's values for minimized windows (radius, weight...); none are known here. */
    public android.os.Bundle getMinimizedInfo(android.content.Context context) {
        return null;
    }

    public android.os.Bundle calculateFlexibleWindowBounds(Intent intent, int userId, int displayId) {
        return new android.os.Bundle();
    }

    public boolean isPocketStudioMultiWindowSupported(TaskInfo taskInfo) {
        return false;
    }

    public int getFlexibleWindowState(TaskInfo taskInfo) {
        return 0;
    }

    public void registerEmbeddedWindowContainerCallback(IEmbeddedWindowCallback callback,
            int containerTaskId) {
        synchronized (mEmbeddedCallbacks) {
            List<IEmbeddedWindowCallback> list = mEmbeddedCallbacks.get(containerTaskId);
            if (list == null) {
                list = new ArrayList<>();
                mEmbeddedCallbacks.put(containerTaskId, list);
            }
            if (!list.contains(callback)) {
                list.add(callback);
            }
        }
    }

    public void unregisterEmbeddedWindowContainerCallback(IEmbeddedWindowCallback callback,
            int containerTaskId) {
        synchronized (mEmbeddedCallbacks) {
            List<IEmbeddedWindowCallback> list = mEmbeddedCallbacks.get(containerTaskId);
            if (list != null) {
                list.remove(callback);
            }
        }
    }

    public boolean isSupportPocketStudio(Context context) {
        return false;
    }

    public boolean isInPocketStudio(int displayId) {
        return false;
    }

    public boolean isMinimizedPocketStudio(int displayId) {
        return false;
    }

    /** The regions of the tasks shown in pocket studio on the display, by task id: none here. */
    public java.util.Map<Integer, Rect> getPocketStudioTaskRegion(int displayId) {
        return new java.util.HashMap<>();
    }

    /** Opens pocket studio with the given tasks; this host has none, so it cannot. */
    public void startPocketStudio(Context context, List<Intent> intents, int[] taskIds,
            int[] userIds, int focusIndex, android.os.Bundle options) {
        throw new UnsupportedOperationException("no pocket studio on this host");
    }

    /** The tasks embedded in a container task: none here. */
    public List<ActivityManager.RecentTaskInfo> getRecentEmbeddedTasksForContainer(int containerTaskId) {
        return new ArrayList<>();
    }

    /** Makes the embedded task leave its flexible window; no task is embedded here. */
    public void exitFlexibleEmbeddedTask(int embeddedTaskId) {
    }

    /** Detaches the embedded task from its container task; no task is embedded here. */
    public void removeEmbeddedContainerTask(int embeddedTaskId, int containerTaskId) {
    }

    /** Starts the recent task in a flexible window; this host can't, so false. */
    public boolean startFlexibleWindowForRecentTasks(int taskId, Rect bounds) {
        return false;
    }

    /**
     * Asks the system to play the minimize animation of the task; this host has no flexible
     * windows to minimize, so nothing plays and false is returned.
     */
    public boolean notifyMinimizedReady(int taskId, android.os.Bundle bundle,
            IMinimizedAnimationCallback callback, Object extra) {
        return false;
    }
}
