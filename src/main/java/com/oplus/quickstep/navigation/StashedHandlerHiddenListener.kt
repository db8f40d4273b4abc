/*
 * Passes a stashed-handle hidden state to every consumer in the navigation controller's
 * mStashedHandlerHiddenListeners, in that collection's iteration order, then logs it.
 */
package com.oplus.quickstep.navigation

import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.IObserverListener

import java.util.function.Consumer

class StashedHandlerHiddenListener(private val navigationController: NavigationController) :
    IObserverListener {
    override fun onChange(isHidden: Boolean) {
        // Consumers run before the log call, so a consumer that throws stops the remaining ones
        // and skips the log.
        navigationController.mStashedHandlerHiddenListeners.forEach(
            Consumer { listener ->
                listener.accept(isHidden)
            }
        )
        LogUtils.d(
            TAG,
            "--->notifyModeChange mStashedHandlerHiddenListener isHidden:$isHidden"
        )
    }

    companion object {
        private const val TAG = "NavigationController"
    }
}
