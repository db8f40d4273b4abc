/*
 * Records which call path triggered a view layout request, but only while debug logging is on,
 * view tracing is enabled and the workspace scroll animation is running. The captured stack
 * becomes the name of an empty trace section, so it shows up in a system trace.
 */
package com.oplus.launcher.monitor;

import android.os.Trace;

import com.oplus.basecommon.log.LogUtils;
import com.oplus.quickstep.utils.TracePrintUtil;

public class RequestLayoutMonitor {
    private static final int DEPTH = 15;
    private static final String METHOD_NAME = "android.view.View.requestLayout";
    private static final String TAG = "RequestLayoutMonitor";

    // Collects up to depth frames, starting again at the innermost requestLayout frame.
    private static String getStackTrace(int depth) {
        StackTraceElement[] stackTrace;
        StringBuilder callStack = new StringBuilder();
        try {
            stackTrace = new Throwable().getStackTrace();
            int index = 0;
            // Frames run from innermost outward; each frame is appended with no separator, and
            // counting stops once depth frames are held.
            for (StackTraceElement stackTraceElement : stackTrace) {
                if (stackTraceElement.toString().contains(METHOD_NAME)) {
                    // A frame matching requestLayout clears what was gathered, so the result
                    // starts at the last matching frame seen before the depth limit.
                    callStack.delete(0, callStack.length());
                    index = 0;
                }
                callStack.append(stackTraceElement);
                index++;
                if (index >= depth) {
                    break;
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "RequestLayoutMonitor#getStackTrace error.", e);
        }
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "RequestLayoutMonitor#getStackTrace callStack=" + callStack);
        }
        return callStack.toString();
    }

    private static boolean isNeedToMonitorRequestLayout() {
        return LogUtils.isLoggableDebug() && TracePrintUtil.isWorkspaceAnimating(TracePrintUtil.Type.WORKSPACE_SCROLL.getId());
    }

    public static void monitorRequestLayout() {
        // Both the trace tag and the debug and scroll checks must hold, so the stack walk is
        // skipped in ordinary use.
        if (Trace.isTagEnabled(8L) && isNeedToMonitorRequestLayout()) {
            // Begin and end are issued back to back, making a zero-length marker whose name
            // carries the stack text.
            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "requestLayout=" + getStackTrace(15));
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
    }
}
