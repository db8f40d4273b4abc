/*
 * Wraps Slog so every tag gets a common prefix, and splits logging into always-on calls and
 * debug-prefixed calls that only log when the DEBUG flag is true. The flag is read from a system
 * property once, when the class loads. Some debug variants append the current call stack through
 * Debug.getCallers. logDebugForTransitionInfo renders a TransitionInfo and the task info of its
 * changes into one message, then hands it to debugD.
 */
package com.oplus.splitscreen.util;

import android.app.ActivityManager;
import android.os.Debug;
import android.os.SystemProperties;
import android.util.Slog;
import android.window.TransitionInfo;

public class LogUtil {

    /**
     * Public and non-final, so the value is read once at class load; later property changes are
     * not seen unless a caller assigns the field.
     */
    public static boolean DEBUG = SystemProperties.getBoolean("persist.sys.assert.panic", false);
    private static final String PRE_TAG = "SplitScreen-->";
    /**
     * Number of caller frames appended when debugD is called with printTask true.
     */
    private static final int DEBUG_DEPTH = 8;
    /**
     * Line prefix passed to Debug.getCallers, so each appended stack frame is indented.
     */
    private static final String TAB_SPACE = "    ";

    /**
     * Logs whatever DEBUG is; e, i, v and w below behave the same at their own levels.
     */
    public static void d(String tag, String msg) {
        Slog.d(PRE_TAG + tag, msg);
    }

    /**
     * The check happens inside the call, so the caller still pays for building msg even when DEBUG
     * is false.
     */
    public static void debugD(String tag, String msg) {
        if (DEBUG) {
            Slog.d(PRE_TAG + tag, msg);
        }
    }

    public static void debugE(String tag, String msg) {
        if (DEBUG) {
            Slog.e(PRE_TAG + tag, msg);
        }
    }

    public static void debugI(String tag, String msg) {
        if (DEBUG) {
            Slog.i(PRE_TAG + tag, msg);
        }
    }

    public static void debugV(String tag, String msg) {
        if (DEBUG) {
            Slog.v(PRE_TAG + tag, msg);
        }
    }

    public static void debugW(String tag, String msg) {
        if (DEBUG) {
            Slog.w(PRE_TAG + tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        Slog.e(PRE_TAG + tag, msg);
    }

    public static void i(String tag, String msg) {
        Slog.i(PRE_TAG + tag, msg);
    }

    public static void v(String tag, String msg) {
        Slog.v(PRE_TAG + tag, msg);
    }

    public static void w(String tag, String msg) {
        Slog.w(PRE_TAG + tag, msg);
    }
    /**
     * Appends blockDepth caller frames after a newline, each prefixed with TAB_SPACE.
     */
    public static void debugD(String tag, String msg, int blockDepth) {
        if (DEBUG) {
            Slog.d( PRE_TAG + tag,  msg + "\n" + Debug.getCallers(blockDepth,TAB_SPACE));
        }
    }
    /**
     * Passing the throwable lets Slog print its stack trace with the message.
     */
    public static void debugE(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Slog.e( PRE_TAG + tag, msg, tr);
        }
    }

    /**
     * Same as the four-argument form with printTask false.
     */
    public static void logDebugForTransitionInfo(String tag, String msg, TransitionInfo info) {
        if (DEBUG) {
            logDebugForTransitionInfo(tag, msg, info, false);
        }
    }
    
    /**
     * Builds a single string so the whole transition lands in one log entry. Changes without task
     * info are skipped, and the loop runs from the last index down to 0, so for changes 0, 1 and 2
     * the task of change 2 is listed first. printTask does not control the task lines; it only
     * decides whether caller frames are appended.
     */
    public static void logDebugForTransitionInfo(String tag, String msg, TransitionInfo info, boolean printTask) {
        if (DEBUG) {
            StringBuilder sb = new StringBuilder();
            sb.append(msg).append("\ntransitionInfo=").append(info);
            // print the changes from the last one to the first one
            for (int index = info.getChanges().size() - 1; index >= 0; index--) {
                TransitionInfo.Change change = info.getChanges().get(index);
                ActivityManager.RunningTaskInfo taskInfo = change.getTaskInfo();
                if (taskInfo != null) {
                    sb.append("\ntaskId=").append(taskInfo.taskId).append(", taskInfo=").append(taskInfo);
                }
            }
            debugD(tag, sb.toString(), printTask);
        }
    }
    /**
     * With printTask true, DEBUG_DEPTH (8) caller frames are appended; with false, only msg is
     * logged.
     */
    public static void debugD(String tag, String msg, boolean printTask) {
        if (DEBUG) {
            if (printTask) {
                Slog.d(PRE_TAG + tag, msg + "\n" + Debug.getCallers(DEBUG_DEPTH,TAB_SPACE));
            } else {
                Slog.d(PRE_TAG + tag, msg);
            }
        }
    }
}
