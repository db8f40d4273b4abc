package com.oplus.flexibletask;

import android.app.ActivityManager;
import android.content.res.Configuration;
import android.view.SurfaceControl;

/**
 * Callbacks a flexible-task manager receives for task lifecycle, display configuration, user
 * switches and system events.
 */
public interface IFlexibleManager {

    /**
     * When a flexible task created, callback with task info and it's surface
     */
    void onFlexibleTaskAppeared(ActivityManager.RunningTaskInfo runningTaskInfo, SurfaceControl leash);

    /**
     * Called when the flexible task vanishes.
     *
     * @param runningTaskInfo The info of flexible task.
     */
    void onFlexibleTaskVanished(ActivityManager.RunningTaskInfo runningTaskInfo);

    /**
     * Called when the flexible info is changed.
     */
    void onFlexibleTaskChanged(ActivityManager.RunningTaskInfo runningTaskInfo, SurfaceControl leash);

    /**
     * Should be registered to listen onConfigurationChanged.
     * @param newConfig the new configuration
     */
    void onDisplayConfigurationChanged(int displayId, Configuration newConfig);

    /**
     * Should be registered to listen onUserSwitchComplete.
     *
     * @param newUserId   target user id
     */
    void onUserSwitchComplete(int newUserId);

    /**
     * Notify flexible manager when system event carried out.
     */
    void notifySystemEvent(ActivityManager.RunningTaskInfo taskInfo, int event);
}
