// Stand-in for the system UI shared library's recents Task: one task shown in recents.
package com.android.systemui.shared.recents.model;

import android.app.ActivityManager;
import android.app.TaskInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.oplus.systemui.shared.system.OplusBaseTask;
import com.oplus.systemui.shared.system.OplusBaseTaskKey;

public class Task extends OplusBaseTask {
    /** What identifies a task: its id, the intent that started it and its user. */
    public static class TaskKey extends OplusBaseTaskKey {
        /**
         * TaskKey has no equals or hashCode here, so two keys for one task differ as map keys; the
         * library's TaskKey compares id, windowing mode and user.
         */
        public int id;
        public final Intent baseIntent;
        public final int userId;
        public final int windowingMode;
        public final int displayId;
        public final ComponentName sourceComponent;
        public long lastActiveTime;

        public TaskKey(TaskInfo t) {
            id = t.taskId;
            baseIntent = t.baseIntent;
            userId = t.userId;
            windowingMode = t.configuration.windowConfiguration.getWindowingMode();
            displayId = t.displayId;
            sourceComponent = t.origActivity;
            // lastActiveTime stays 0 for a key built from a TaskInfo, where the library's
            // constructor copies the info's lastActiveTime.
            init(t);
        }

        /** A key built from its parts, e.g. to evict a removed task from the caches. */
        public TaskKey(int id, int windowingMode, Intent intent, ComponentName sourceComponent,
                int userId, long lastActiveTime) {
            this.id = id;
            this.windowingMode = windowingMode;
            this.baseIntent = intent;
            this.sourceComponent = sourceComponent;
            this.userId = userId;
            this.lastActiveTime = lastActiveTime;
            this.displayId = android.view.Display.INVALID_DISPLAY;
        }

        /** The component that the task's base intent starts. */
        public ComponentName getComponent() {
            return baseIntent == null ? null : baseIntent.getComponent();
        }

        public String getPackageName() {
            ComponentName component = baseIntent == null ? null : baseIntent.getComponent();
            return component == null ? null : component.getPackageName();
        }
    }

    public TaskKey key;
    public int colorPrimary;
    public int colorBackground;
    public boolean isDockable;
    public boolean isLocked;
    public ActivityManager.TaskDescription taskDescription;
    public ComponentName topActivity;
    public String title;
    public Bundle oplusExtraBundle;
    /** Loaded by the icon cache. */
    public transient Drawable icon;
    /** Loaded by the thumbnail cache. */
    public transient ThumbnailData thumbnail;
    /** The label read out for the task, loaded with its icon. */
    public String titleDescription;

    /** The label read out for the task: its title description. */
    public String getContentDescription() {
        return titleDescription;
    }

    /** A task known only by its key, before its description is loaded. */
    public Task(TaskKey key) {
        this.key = key;
    }

    /** The task of a running or recent task info. */
    public static Task from(TaskKey taskKey, TaskInfo taskInfo, boolean isLocked) {
        ActivityManager.TaskDescription td = taskInfo.taskDescription;
        return new Task(taskKey, td != null ? td.getPrimaryColor() : 0,
                td != null ? td.getBackgroundColor() : 0, taskInfo.supportsMultiWindow, isLocked,
                td, taskInfo.topActivity);
    }

    public Task(TaskKey key, int colorPrimary, int colorBackground, boolean isDockable,
            boolean isLocked, ActivityManager.TaskDescription taskDescription,
            ComponentName topActivity) {
        this.key = key;
        this.colorPrimary = colorPrimary;
        this.colorBackground = colorBackground;
        this.isDockable = isDockable;
        this.isLocked = isLocked;
        this.taskDescription = taskDescription;
        this.topActivity = topActivity;
    }

    public int getId() {
        return key.id;
    }

    public int getUserId() {
        return key.userId;
    }

    public String getPackageName() {
        return key.getPackageName();
    }

    /** The activity on top of the task, or the one it was started with when that is unknown. */
    public ComponentName getTopComponent() {
        return topActivity != null ? topActivity : key.getComponent();
    }
}
