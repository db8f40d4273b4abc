/*
 * A Handler on a lazily started background thread that is shared through the companion. Once
 * quitSafely drops the current instance, the next getInstance starts a fresh thread.
 */
package com.oplus.channel.server.utils

import android.os.Handler
import android.os.HandlerThread

/** The channel's work thread; a new one starts when it is asked for after quitSafely. */
class WorkHandler private constructor(private val thread: HandlerThread) : Handler(thread.looper) {

    fun quitSafely() {
        // Clears the shared reference only if it still points to this instance, so an old handler
        // cannot clear a newer one.
        synchronized(WorkHandler) {
            if (current === this) current = null
        }
        // Called outside the lock. Messages already due still run before the looper stops.
        thread.quitSafely()
    }

    companion object {
        private var current: WorkHandler? = null

        @get:JvmName("instance")
        val instance: WorkHandler
            get() = getInstance()

        @JvmStatic
        fun getInstance(): WorkHandler = synchronized(this) {
            // start() runs before the constructor reads thread.looper. HandlerThread.getLooper
            // waits until the looper is ready.
            current ?: WorkHandler(HandlerThread("ChannelServerWork").apply { start() }).also { current = it }
        }
    }
}
