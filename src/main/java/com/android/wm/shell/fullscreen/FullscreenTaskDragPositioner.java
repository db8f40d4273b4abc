/*
 * Forwards drag gestures on a fullscreen task to a drag animation controller obtained for this
 * task, its leash and the task organizer in the constructor. Each down, move and up is passed on
 * as raw screen coordinates truncated to whole pixels. The controller sees events in the order
 * callers deliver them. Beyond the start position, this class keeps no drag state.
 */
package com.android.wm.shell.fullscreen;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Slog;
import android.view.MotionEvent;
import android.view.SurfaceControl;

import com.android.wm.shell.ShellTaskOrganizer;

/**
 * Forwards drag events of a fullscreen task to the drag animation controller.
 */
public class FullscreenTaskDragPositioner {

    private static final String TAG = "FullscreenDrag";

    private final ActivityManager.RunningTaskInfo mTaskInfo;
    private final Context mContext;
    /**
     * Every method except getDragTaskId delegates to this controller.
     */
    private OplusDragTaskAnimationController mDragTaskAnimationController;
    /**
     * Start position in raw screen pixels, overwritten on each onDragStart.
     */
    private int mDragStartPositionX;
    private int mDragStartPositionY;

    public FullscreenTaskDragPositioner(Context context,
                                 ActivityManager.RunningTaskInfo taskInfo,
                                 SurfaceControl originalLeash,
                                 ShellTaskOrganizer shellTaskOrganizer
                              ) {
        mContext = context;
        mTaskInfo = taskInfo;
        mDragTaskAnimationController = OplusDragTaskAnimationController.getInstance(context, taskInfo, originalLeash, shellTaskOrganizer);
    }

    public void onDragStart(MotionEvent motionEvent, boolean isOutside) {
        Slog.d(TAG, "onDragStart for " + mTaskInfo.taskId + " thread_name:" + Thread.currentThread().getName() + " " + motionEvent.getRawX() + " " + motionEvent.getRawY());
        // Raw coordinates are relative to the screen, so the result doesn't depend on which view
        // got the event. The cast truncates, so 101.7 becomes 101.
        mDragStartPositionX = (int) motionEvent.getRawX();
        mDragStartPositionY = (int) motionEvent.getRawY();
        mDragTaskAnimationController.handleDown(mDragStartPositionX, mDragStartPositionY, isOutside);
    }

    public void onDragEnd(MotionEvent motionEvent) {
        Slog.d(TAG, "onDragEnd for " + motionEvent.getRawX() + " " + motionEvent.getRawY());
        mDragTaskAnimationController.handleUp((int) motionEvent.getRawX(), (int) motionEvent.getRawY());
    }

    public void onDragMove(MotionEvent motionEvent) {
        mDragTaskAnimationController.handleMove((int) motionEvent.getRawX(), (int) motionEvent.getRawY());
    }

    public void onTaskVanished(ActivityManager.RunningTaskInfo taskInfo) {
        mDragTaskAnimationController.onTaskVanished(taskInfo);
    }

    public void interruptDrag() {
        mDragTaskAnimationController.interruptDrag();
    }

    /**
     * Returns 0 when no task info is held.
     */
    public int getDragTaskId() {
        if(mTaskInfo != null) {
            return mTaskInfo.taskId;
        }
        return 0;
    }
}
