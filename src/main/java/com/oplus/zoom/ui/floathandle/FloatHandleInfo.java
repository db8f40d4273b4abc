/*
 * Mutable record of one float handle target: which task, component, package and user to relaunch,
 * which side it sits on, and its scale, zoom position and zoom state. copy takes all nine fields
 * from another instance by assignment, so componentName and zoomPositionInfo end up shared rather
 * than duplicated, and a null argument leaves this one unchanged.
 */
package com.oplus.zoom.ui.floathandle;

import android.content.ComponentName;

import com.oplus.zoom.common.ZoomPositionInfo;

public class FloatHandleInfo {
    /**
     * FloatHandleController treats side 0 as left and any other value as right.
     */
    public static final int FLOAT_HANDLE_ON_LEFT = 0;
    public static final int FLOAT_HANDLE_ON_RIGHT = 1;
    public ComponentName componentName;
    public int currentUser;
    public int side = FLOAT_HANDLE_ON_LEFT;
    public String packageName;
    public float scaleY;
    /**
     * A value of -1 tells startZoomWindow there is no recents task to resume.
     */
    public int taskId;
    public int userId;
    public ZoomPositionInfo zoomPositionInfo;
    public int zoomState;

    public void copy(FloatHandleInfo info) {
        if (info != null) {
            taskId = info.taskId;
            componentName = info.componentName;
            packageName = info.packageName;
            userId = info.userId;
            currentUser = info.currentUser;
            side = info.side;
            scaleY = info.scaleY;
            zoomPositionInfo = info.zoomPositionInfo;
            zoomState = info.zoomState;
        }
    }

    @Override
    public String toString() {
        return "FloatHandleInfo{taskId = " + taskId +
                ", packageName = " + packageName +
                ", ComponentName = " + componentName +
                ", userId =" + userId +
                ", currentUser =" + currentUser +
                ", side = " + side +
                ", scaleY = " + scaleY +
                ", zoomPositionInfo = " + zoomPositionInfo +
                ", zoomState = " + zoomState +
                '}';
    }
}
