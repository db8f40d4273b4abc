/*
 * Starts one background HandlerThread when the object is first accessed, and exposes its Looper
 * and a Handler for posting work to it.
 */
package com.android.common.util

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

object LauncherUtilsThread {
    private const val LauncherCommonBg = "LauncherUtilsThread"
    private var handlerThread = HandlerThread("LauncherUtilsThread")
    val threadLooper: Looper
        get() = handlerThread.looper
    var handler: Handler
        private set

    // 后台线程在对象初始化时启动
    init {
        handlerThread.start()
        // This runs after start(), because the thread's looper exists only once the thread is
        // running.
        handler = Handler(handlerThread.looper)
    }
}
