package com.oplus.quickstep.gesture

import com.oplus.quickstep.taskviewremoteanim.TaskStateHelper
import com.oplus.quickstep.utils.OplusAnimManager

// Sends a back key event once the transition to recents has finished, then stops listening.
class InterceptKeyEventTaskStateListener(
    private val handler: OplusBaseSwipeUpHandler<*, *, *>
) : TaskStateHelper.BaseTaskStateChangeListener() {

    /**
     * Only a transition that ends in recents triggers the back key; other transitions keep the
     * listener registered.
     */
    override fun onTransitionFinish(isRecent: Boolean) {
        if (isRecent) {
            OplusAnimManager.getInterceptKeyHelper().sendBackKeyEvent(handler.mContext)
            // Removing itself right away makes the back key go out once per registration.
            TaskStateHelper.removeGlobalTaskStateChangeListener(this)
        }
    }
}
