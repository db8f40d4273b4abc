/*
 * Serves two roles. An instance is the provider that a main-thread holder calls to build an app
 * switch controller. The static methods write "s1 v1 s2 v2" debug lines, and every one of them
 * goes through format.
 */
package com.android.common.util;

import android.content.Context;
import android.util.Log;

import com.android.launcher3.util.MainThreadInitializedObject;
import com.oplus.quickstep.appswitch.AppSwitchController;

/**
 * Logs "s1 v1 s2 v2" lines under a tag. An instance also builds the app switch controller for its
 * main-thread holder.
 */
public final class LogFormatter2
        implements MainThreadInitializedObject.ObjectProvider<AppSwitchController> {

    @Override
    public AppSwitchController get(Context context) {
        // Builds a new controller on every call; keeping a single instance is left to whoever
        // calls this.
        return AppSwitchController.create(context);
    }

    public static String format(String s1, String s2, String tag, Object v1, Object v2) {
        // Example: format("x=", ", y=", tag, 1, 2) logs and returns "x=1, y=2"; the other static
        // methods discard the returned text.
        String message = s1 + v1 + s2 + v2;
        Log.d(tag, message);
        return message;
    }

    public static void log(String s1, String s2, String tag, Object v1, Object v2) {
        format(s1, s2, tag, v1, v2);
    }

    public static void a(String s1, String s2, String tag, Object v1, Object v2) {
        format(s1, s2, tag, v1, v2);
    }

    public static void logConcat(String s1, String s2, String tag, Object v1, Object v2) {
        format(s1, s2, tag, v1, v2);
    }

    public static void logTagged(String s1, String s2, String tag, Object v1, Object v2) {
        format(s1, s2, tag, v1, v2);
    }

    public static void logFolderState(String s1, String s2, String tag, Object v1, Object v2) {
        format(s1, s2, tag, v1, v2);
    }
}
