package com.oplus.basecommon.util

import android.os.Looper

object ThreadUtils {
    /**
     * Throws if not called on the main thread
     *
     * @param methodName name used in the error message
     */
    @JvmStatic
    fun assertMainThread(methodName: String) {
        // Throws IllegalStateException instead of returning, so callers can rely on main-thread
        // execution afterwards.
        if (!isMainThread()) {
            throw IllegalStateException("Cannot invoke $methodName on a background thread")
        }
    }

    /**
     * Is main thread
     *
     * @return whether the current thread is the main looper's thread
     */
    @JvmStatic
    fun isMainThread(): Boolean {
        return Looper.getMainLooper().thread == Thread.currentThread()
    }
}
