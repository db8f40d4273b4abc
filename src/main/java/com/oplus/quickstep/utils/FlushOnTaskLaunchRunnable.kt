/*
 * Wraps RecentsViewAnimUtil's task-launch flush as a Runnable for posting to an executor.
 */
package com.oplus.quickstep.utils

internal object FlushOnTaskLaunchRunnable : Runnable {
    override fun run() {
        RecentsViewAnimUtil.flushOnTaskLaunchAnimationStart()
    }
}
