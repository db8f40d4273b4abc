// Stand-in for the window manager shell's transition log com.android.wm.shell.transition.TransitionLog
// (system UI).
package com.android.wm.shell.transition;

import android.util.Log;

public class TransitionLog {
    private static final String TAG = "ShellTransitions";
    public static boolean DEBUG = false;

    public static void always(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(Throwable t, String msg) {
        Log.e(TAG, msg, t);
    }
}
