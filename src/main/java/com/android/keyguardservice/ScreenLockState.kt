/*
 * A mutable lock value plus a handled flag. ScreenLockStateMonitor keeps one instance and
 * overwrites it in place through clone, so any listener that holds it sees later changes.
 */
package com.android.keyguardservice

import android.os.Debug

import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.log.config.LogUtilsConfig

data class ScreenLockState(var lockState: Int, var isHandled: Boolean) {

    fun clone(screenLockState: ScreenLockState) {
        lockState = screenLockState.lockState
        isHandled = screenLockState.isHandled
    }

    fun hasHandledSameState(screenLockState: ScreenLockState): Boolean {
        // True only when this copy is handled and the lock values match; the other object's
        // isHandled is ignored, so (2,true) against (2,false) gives true.
        return isHandled && lockState == screenLockState.lockState
    }

    override fun toString(): String {
        return "ScreenLockState(lockState=${stateToString(lockState)},isHandled=$isHandled)"
    }

    fun update(lockState:Int,isHandled:Boolean) {
        this.lockState = lockState
        this.isHandled = isHandled
    }

    fun setHasHandled(isHandled: Boolean) {
        if (isHandled) {
            if (isLoggableVerbose()) {
                LogUtils.v("ScreenLockState", "setHasHandled as true, caller=${Debug.getCallers(3)}")
            }
        }
        this.isHandled = isHandled
    }

    fun stateToString(state: Int): String {
        return when (state) {
            STATE_INITIALIZING -> "initializing"
            STATE_LOCK -> "lock"
            // Unknown values print as other_N, so 5 prints as other_5.
            STATE_UNLOCK -> "unlock"
            else -> "other_$state"
        }
    }

    companion object {
        const val STATE_INITIALIZING = -1
        const val STATE_UNLOCK = 1
        const val STATE_LOCK = 2

        /**
         * Requires both the screen-lock debug switch and verbose logging.
         */
        fun isLoggableVerbose(): Boolean {
            return LogUtilsConfig.DEBUG_SCREEN_LOCK && LogUtils.isLoggableVerbose()
        }
    }


}
