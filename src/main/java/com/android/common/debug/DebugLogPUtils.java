/*
 * Writes paired begin/end timing markers through the platform Log.p method, which is looked up by
 * reflection. debugLogP keeps one open marker in static state. A begin is logged only when no
 * marker is open, and it remembers its msg; an end is logged only when its msg equals that stored
 * msg, which closes the marker. Any other extra value does nothing.
 */
package com.android.common.debug;

import com.oplus.basecommon.log.LogUtils;

public class DebugLogPUtils {
    public static final String LAUNCH_TIME_GAP_BEGIN = " begin";
    public static final String LAUNCH_TIME_GAP_CLOSE_FOLDER = ".folder_close";
    public static final String LAUNCH_TIME_GAP_END = " end";
    public static final String LAUNCH_TIME_GAP_EXIT_ACTIVITY_GESTURE = ".activity_exit_gesture";
    public static final String LAUNCH_TIME_GAP_EXIT_ACTIVITY_NORMAL = ".activity_exit_normal";
    public static final String LAUNCH_TIME_GAP_MODULE_NAME = "launcher";
    public static final String LAUNCH_TIME_GAP_OPEN_FOLDER = ".folder_open";
    public static final String LAUNCH_TIME_GAP_START_ACTIVITY = ".activity_start";
    public static final String LAUNCH_TIME_GAP_TRANSITION_RECENT_PAGE = ".recent_page_transition";
    public static final String LAUNCH_TIME_GAP_TRANSITION_WORKSPACE_PAGE = ".workspace_page_transition";
    public static final String LOGTAG_LAUNCH_TIME_GAP = "HM_APP_GAP";
    private static final String TAG = "DebugLogPUtils";
    /**
     * Shared by all callers without synchronization, so while one begin is open, a begin for
     * another msg is dropped until the open one ends.
     */
    private static boolean sIsLogging = false;
    private static String sLogMsg = "";

    public static void debugLogP(String logger, String S1, String msg, String extra) {
        switch (extra) {
            case LAUNCH_TIME_GAP_END:
                if (!msg.equals(sLogMsg)) {
                    return;
                }
                sIsLogging = false;
                logP(logger, S1 + msg + extra);
                return;
            case LAUNCH_TIME_GAP_BEGIN:
                if (sIsLogging) {
                    return;
                }
                sIsLogging = true;
                sLogMsg = msg;
                // Example: S1 "launcher", msg ".folder_open" and extra " begin" log
                // "launcher.folder_open begin".
                logP(logger, S1 + msg + extra);
                return;
            default:
                return;
        }
    }

    public static void logP(String mTag, String msg) {
        try {
            // The method is looked up on every call; if it is missing or the call fails, the
            // exception is caught and logged, so the marker is lost but the caller continues.
            Class.forName("android.util.Log").getMethod("p", String.class, String.class).invoke(null, mTag, msg);
        } catch (Exception e) {
            LogUtils.e(TAG, "logP: Exception: " + e.getMessage());
        }
    }
}
