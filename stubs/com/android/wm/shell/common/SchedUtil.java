// Stand-in for the window manager shell's scheduling helper com.android.wm.shell.common.SchedUtil
// (system UI). Thread priorities of the shell are not this host's to change: it keeps the last
// request per thread.
package com.android.wm.shell.common;

import android.util.SparseBooleanArray;

public class SchedUtil {
    private static final SparseBooleanArray sOptimized = new SparseBooleanArray();

    public static synchronized void optimizeThreadSched(boolean optimize, int tid) {
        sOptimized.put(tid, optimize);
    }

    public static synchronized boolean isOptimized(int tid) {
        return sOptimized.get(tid);
    }

    /** Keeps the render thread's request under the calling process's id. */
    public static synchronized void optimizeRenderThread(boolean optimize) {
        sOptimized.put(android.os.Process.myPid(), optimize);
    }
}
