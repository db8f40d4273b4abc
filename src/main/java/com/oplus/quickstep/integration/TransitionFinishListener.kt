/*
 * Waits for a transition finish that is flagged as recent, then calls the finish callback and
 * unregisters itself from the global task state listeners.
 */
package com.oplus.quickstep.integration

import com.android.common.config.DebugLog2
import com.oplus.blocksdk.common.ITransitionFinishCallback
import com.oplus.quickstep.taskviewremoteanim.TaskStateHelper

class TransitionFinishListener(private val finishCallback: ITransitionFinishCallback?) : TaskStateHelper.BaseTaskStateChangeListener() {
    override fun onTransitionFinish(isRecent: Boolean) {
        DebugLog2.logWithFlag("endAppTransitions onTransitionFinish isRecent ", "IntegrationRemoteAnimManager", isRecent)
        // Other finishes are ignored, and the listener stays registered.
        if (isRecent) {
            finishCallback?.onFinished()
            TaskStateHelper.removeGlobalTaskStateChangeListener(this)
        }
    }
}
