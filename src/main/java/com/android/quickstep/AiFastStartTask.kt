/*
 * Runs as a Runnable that, only for TYPE_ENTER_FAST_START, passes the stored package name to the
 * engine's enterFastStart.
 */
package com.android.quickstep

import com.android.launcher3.AiEngineFastStart

/**
 * Tells the AI engine, off the main thread, that the app of a task is about to start, so it can
 * prepare the app's start.
 */
class AiFastStartTask(
    private val type: Int,
    private val engine: AiEngineFastStart,
    private val packageName: String
) : Runnable {

    override fun run() {
        // Any other type makes run do nothing.
        if (type == TYPE_ENTER_FAST_START) {
            engine.enterFastStart(packageName)
        }
    }

    companion object {
        /** Starting an app from its task view. */
        const val TYPE_ENTER_FAST_START = 1
    }
}
