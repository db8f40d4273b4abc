/*
 * Runs the task's work with the calling thread raised to display priority and puts the old
 * priority back afterwards, even when the work throws.
 */
package com.android.quickstep.util;

import android.os.Process;

/**
 * A {@link CancellableTask} whose background work runs at the priority of user-visible work, as
 * it loads what the user is looking at.
 */
public abstract class UxCancellableTask<T> extends CancellableTask<T> {

    @Override
    public void run() {
        int tid = Process.myTid();
        // Read before raising so the finally block can restore it; otherwise the thread would keep
        // the raised priority for whatever it runs next.
        int oldPriority = Process.getThreadPriority(tid);
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
        } catch (RuntimeException e) {
            // The priority stays as it was.
        }
        try {
            super.run();
        } finally {
            try {
                Process.setThreadPriority(oldPriority);
            } catch (RuntimeException e) {
                // The priority stays raised.
            }
        }
    }
}
