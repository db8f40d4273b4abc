/*
 * Logs a warning, and does not throw, when code runs on a thread whose looper differs from the
 * expected one. The log carries a new Throwable, so its stack trace shows the caller. One lazily
 * built instance is shared through getInstance.
 */
package com.android.launcher.monitor.utils

import android.os.Looper

import com.oplus.basecommon.log.LogUtils

/**
 * 用于监测线程问题，以帮助快速定位异常线程
 */
class ThreadRunContextVerify {
    companion object {
        private const val TAG = "ThreadRunContextVerify"

        private const val TARGET_IGNORE_VERSION = "release"

        private val INSTANCE by lazy {
            ThreadRunContextVerify()
        }

        @JvmStatic
        fun getInstance(): ThreadRunContextVerify {
            return INSTANCE
        }
    }

    fun requireRunOnMainThread(message: String) {
        requireRunOnTargetThread(Looper.getMainLooper(), message)
    }

    fun requireRunOnTargetThread(targetLooper: Looper, message: String) {
        // This is null on a thread without a looper, which therefore always counts as the wrong
        // thread.
        val currentLooper = Looper.myLooper()
        if (currentLooper != targetLooper) {
            LogUtils.w(TAG, "it run on wrong thread: ", Throwable("not allow run on this thread"))
        }
    }
}
