// Stand-in for the phone maker's task dispatch SDK: the dispatch entry points.
package com.oplus.dispatch;

public class WorkDispatch {
    private static volatile boolean sInitialized;

    public static void init() {
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void dispatchAsync(SourceQueue queue, Runnable task, String label) {
        queue.executor.execute(task);
    }
}
