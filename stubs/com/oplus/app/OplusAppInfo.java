// Stand-in for the phone maker's framework parcel com.oplus.app.OplusAppInfo: one app on top, with
// its task and windowing mode.
package com.oplus.app;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;

public class OplusAppInfo {
    public ApplicationInfo appInfo;
    public int taskId;
    public int windowingMode;
    /** The requested orientation and top activity of the app, who launched it, and whether the
     *  top activity is the root of its task. */
    public int orientation;
    public ComponentName topActivity;
    public String launchedFromPackage;
    public boolean isRootActivity;
    /** Further per-app flags the framework reports (multi-instance support and the like). */
    public android.os.Bundle extension = new android.os.Bundle();

    public OplusAppInfo() {
    }

    /** A copy of [other]. */
    public OplusAppInfo(OplusAppInfo other) {
        appInfo = other.appInfo;
        taskId = other.taskId;
        windowingMode = other.windowingMode;
        orientation = other.orientation;
        topActivity = other.topActivity;
        launchedFromPackage = other.launchedFromPackage;
        isRootActivity = other.isRootActivity;
        extension = new android.os.Bundle(other.extension);
    }
}
