package com.android.quickstep.touch

import com.oplus.basecommon.log.LogUtils

/**
 * Logs that reverse-opening the last task has finished.
 */
class ReverseOpenFinishedRunnable : Runnable {
    /**
     * Only logs; no other side effects.
     */
    override fun run() {
        LogUtils.i("TaskViewInterruptAnimTouchController", "ReverseOpenToLastTask finished!")
    }
}
