/*
 * Runnable that separates an embedded task from its container task through FlexibleWindowManager,
 * and first exits the embedded task when needExit is set. Each manager call sits in its own
 * runCatching, so a thrown error is only logged and the removal step still runs after a failed
 * exit.
 */
package com.oplus.quickstep.dynamictask.flexible

import com.oplus.basecommon.log.LogUtils
import com.oplus.flexiblewindow.FlexibleWindowManager

class FlexibleDisassociateTask(
    private val embeddedTaskId: Int,
    private val containerTaskId: Int,
    private val needExit: Boolean
) : Runnable {

    private fun exitFlexibleEmbeddedTask() {
        // Only the embedded id is needed to exit; the container id is used solely by the removal
        // below.
        kotlin.runCatching { FlexibleWindowManager.getInstance().exitFlexibleEmbeddedTask(embeddedTaskId) }
            .onFailure { LogUtils.e(TAG, "exitFlexibleEmbeddedTask(), e=$it") }
    }

    private fun removeEmbeddedContainerTask() {
        kotlin.runCatching {
            FlexibleWindowManager.getInstance().removeEmbeddedContainerTask(embeddedTaskId, containerTaskId)
        }.onFailure { ex ->
            LogUtils.e(TAG, "removeEmbeddedContainerTask(), e=$ex")
        }
    }

    override fun run() {
        LogUtils.d(TAG, "DisassociateTask--run(), [$containerTaskId, $embeddedTaskId], $needExit")
        if (needExit) {
            exitFlexibleEmbeddedTask()
        }
        // Removal runs whether or not the exit ran or succeeded.
        removeEmbeddedContainerTask()
    }

    companion object {
        private const val TAG = "RFT_Disassociate"
    }
}
