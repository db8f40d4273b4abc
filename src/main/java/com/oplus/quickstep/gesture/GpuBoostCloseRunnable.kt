/*
 * Runnable that ends the swipe-up handler's GPU boost action when one is held.
 */
package com.oplus.quickstep.gesture

import com.oplus.basecommon.util.LauncherBooster

class GpuBoostCloseRunnable(private val swipeUpHandler: OplusBaseSwipeUpHandler<*, *, *>) : Runnable {
    override fun run() {
        if (swipeUpHandler.gpuBoostFd != -1L) {
            LauncherBooster.getGpu().closeAction(swipeUpHandler.gpuBoostFd)
            // Resetting to -1 makes a second run a no-op.
            swipeUpHandler.gpuBoostFd = -1L
        }
    }
}
