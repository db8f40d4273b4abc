/*
 * A Runnable that skips doRun once cancel has been called; a cancel during doRun does not stop it.
 */
package com.oplus.quickstep.utils

abstract class SimpleCancellableTask : Runnable {
    @Volatile
    private var mCancelled = false

    abstract fun doRun()

    fun cancel() {
        mCancelled = true
    }

    override fun run() {
        if (mCancelled) {
            return
        }
        doRun()
    }
}
