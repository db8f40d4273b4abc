/*
 * Keeps a process-wide list of dump callbacks, and dumpLogs gives the same prefix and writer to
 * each one in registration order.
 */
package com.android.launcher3

import java.io.PrintWriter
import java.util.concurrent.CopyOnWriteArrayList

object DumpLogHelper {
    /**
     * A copy-on-write list lets callbacks be added or removed while dumpLogs is iterating.
     */
    var callbacks = CopyOnWriteArrayList<DumpLogCallback>()

    interface DumpLogCallback {
        fun dumpLog(prefix: String, writer: PrintWriter) {
        }
    }

    fun addCallbacks(callback: DumpLogCallback) {
        // The contains check keeps a callback from being added twice.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback)
        }
    }

    fun dumpLogs(prefix: String, writer: PrintWriter) {
        for (callback in callbacks) {
            callback.dumpLog(prefix, writer)
        }
    }

    fun removeCallbacks(callback: DumpLogCallback) {
        if (callbacks.contains(callback)) {
            callbacks.remove(callback)
        }
    }
}
