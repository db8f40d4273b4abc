package com.android.quickstep.touch

import com.oplus.basecommon.log.LogUtils

/**
 * Runs the given action after reverse-opening the last task.
 */
class AfterReverseOpenRunnable(
    private val doAfterReverseOpen: Runnable?
) : Runnable {
    /**
     * A null action only logs, so the log line always shows up even when nothing follows it.
     */
    override fun run() {
        LogUtils.i("TaskViewInterruptAnimTouchController", "afterReverseOpenToLastTask!")
        doAfterReverseOpen?.run()
    }
}
