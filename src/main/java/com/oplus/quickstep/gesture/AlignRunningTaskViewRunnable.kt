package com.oplus.quickstep.gesture

import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.views.OplusRecentsViewImpl

/**
 * Aligns the running-task view with a spring animation, then runs the provided
 * action that shows the running task.
 */
class AlignRunningTaskViewRunnable(
    private val toRecentsAnimRecord: ToRecentsAnimationRecord,
    private val recentView: OplusRecentsViewImpl<*, *>,
    private val showRunningTaskAction: Runnable,
) : Runnable {
    override fun run() {
        // Flag 128 is recorded before the spring starts, so the interaction is already marked
        // while the alignment runs.
        toRecentsAnimRecord.addDetectedInteractionFlag(128)

        // A null animator skips the spring, but the show action still runs.
        recentView.recentInterruptSpringCtrl.alignRunningTaskViewWithAnimation(toRecentsAnimRecord)
            ?.start()
        showRunningTaskAction.run()
    }
}
