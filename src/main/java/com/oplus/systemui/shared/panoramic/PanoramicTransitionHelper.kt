package com.oplus.systemui.shared.panoramic

import android.os.Handler
import android.os.Looper
import android.os.Message

import com.oplus.basecommon.log.LogUtils

import java.util.concurrent.ConcurrentHashMap

/**
 * PanoramicTransitionHelper is a helper class that provides static methods
 * to get the flexible window state from the cache.
 */
object PanoramicTransitionHelper {
    private const val TAG = "PanoramicTransitionHelper"
    private const val MESSAGE_CLEAR = 2
    private const val CLEAR_TIME_OUT = 1000L
    /**
     * Concurrent map so callers on other threads can read and write while the main-thread handler
     * clears it.
     */
    private val cacheWindowStates = ConcurrentHashMap<Int, Int>()
    private val mainHandler by lazy {
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                if (msg.what == MESSAGE_CLEAR) {
                    LogUtils.d(TAG, "Clear the cache")
                    cacheWindowStates.clear()
                }
            }
        }
    }

    /**
     * Check if the flexible window state is valid.
     * @param flexibleWindowState The flexible window state to check.
     * @return true if the flexible window state is valid, false otherwise.
     */
    @JvmStatic
    fun isValidFlexibleWindowState(flexibleWindowState: Int): Boolean {
        // Only these four state values count as valid; every other value, including -1, is
        // rejected.
        return (flexibleWindowState == 8
                || flexibleWindowState == 1
                || flexibleWindowState == 2
                || flexibleWindowState == 9)
    }

    /**
     * Get the flexible window state from the cache.
     * @param taskId The task id to get the flexible window state for.
     * @return the cached state, or -1 if there is none.
     */
    @JvmStatic
    fun getWindowStateFromCache(taskId: Int): Int {
        // Returns -1 without a lookup when nothing is cached, the same value as a missing taskId.
        if (cacheWindowStates.isEmpty()) {
            return -1
        }
        return cacheWindowStates.getOrDefault(taskId, -1)
    }

    /**
     * Update the cached state for the task.
     * @param taskId The task id to update the cache for.
     * @param likelyState The target state to update the cache with.
     */
    @JvmStatic
    fun onLikelyStateChanged(taskId: Int, likelyState: Int) {
        cacheWindowStates[taskId] = likelyState
    }

    /**
     * Asynchronous method to clear the cache.
     */
    @JvmStatic
    fun cleanCache() {
        LogUtils.d(TAG, "Clear cache with no delay")
        // The clear still goes through the main handler, so it runs after messages already queued
        // and a later onTransitionStart can cancel it.
        val message = Message.obtain(mainHandler, MESSAGE_CLEAR)
        message.isAsynchronous = true
        mainHandler.sendMessage(message)
    }

    /**
     * Cancel any pending cache clear while a transition is running.
     */
    @JvmStatic
    fun onTransitionStart() {
        LogUtils.d(TAG, "onTransitionStart")
        // Dropping the pending clear keeps states cached by onLikelyStateChanged alive for the
        // running transition.
        mainHandler.removeMessages(MESSAGE_CLEAR)
    }

    /**
     * Asynchronous method to clear the cache after animation finished.
     */
    @JvmStatic
    fun onTransitionEnd() {
        LogUtils.d(TAG, "onTransition End")
        // Removing first leaves a single pending clear, so back-to-back ends restart the 1000 ms
        // delay instead of stacking clears.
        mainHandler.removeMessages(MESSAGE_CLEAR)
        val message = Message.obtain(mainHandler, MESSAGE_CLEAR)
        message.isAsynchronous = true
        mainHandler.sendMessageDelayed(message, CLEAR_TIME_OUT)
    }

    /**
     * Remove the likely state for the task.
     * @param taskId The task id whose cached state is removed.
     */
    @JvmStatic
    fun removeLikelyState(taskId: Int) {
        // Logs only when an entry existed; removing an unknown taskId is a silent no-op.
        val removedState = cacheWindowStates.remove(taskId)
        if (removedState != null) {
            LogUtils.d(TAG, "Remove likelyState for taskId: $taskId, state: $removedState")
        }
    }
}
