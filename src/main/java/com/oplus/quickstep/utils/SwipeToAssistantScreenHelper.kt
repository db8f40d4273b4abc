/*
 * Holds one deferred Runnable per process, reached through the SingletonHolder companion; callers
 * store, run or clear it.
 */
package com.oplus.quickstep.utils

/**
 * 保存一个延迟执行的回调。
 */
class SwipeToAssistantScreenHelper private constructor() {
    private var deferredCallback: Runnable? = null

    fun clearDeferredCallback() {
        deferredCallback = null
    }

    /**
     * Running does not clear the callback, so it runs again on each call until cleared or
     * replaced.
     */
    fun runDeferredCallback() {
        deferredCallback?.run()
    }

    fun setDeferredCallback(callback: Runnable?) {
        deferredCallback = callback
    }

    companion object INSTANCE : SingletonHolder<SwipeToAssistantScreenHelper>(::SwipeToAssistantScreenHelper) {
        private const val TAG = "SwipeToAssistantScreenHelper"
    }
}
