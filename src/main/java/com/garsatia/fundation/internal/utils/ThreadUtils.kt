/*
 * Three lazily made executors: a main-thread Handler, one background thread that runs tasks in the
 * order they were submitted, and a cached pool for IO that adds threads as tasks arrive. post is
 * an alias of runOnMainThread.
 */
package com.garsatia.fundation.internal.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/** Runs the card SDK's work on the main thread or on its background threads. */
object ThreadUtils {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val background by lazy { Executors.newSingleThreadExecutor() }
    private val io by lazy { Executors.newCachedThreadPool() }

    fun runOnMainThread(task: () -> Unit) {
        mainHandler.post(task)
    }

    fun post(task: () -> Unit) = runOnMainThread(task)

    fun runOnBackgroundThread(task: () -> Unit) {
        background.execute(task)
    }

    fun runInIoThread(task: () -> Unit) {
        io.execute(task)
    }
}
