/*
 * Supplies inert defaults for merging an app-open animation with the recents animation, plus one
 * concrete lookup, findTask, that searches remote animation targets by mode.
 */
package com.oplus.quickstep.utils

import android.view.RemoteAnimationTarget
import android.view.SurfaceControl
import android.window.TransitionInfo
import com.android.quickstep.RecentsAnimationCallbacks
import com.android.quickstep.RemoteAnimationTargets
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.android.wm.shell.recents.IRecentsAnimationController

open class DefaultAppOpenAnimMergeHelper {
    open fun cleanUpRecentsAnim() {

    }

    open fun gestureTriggerRecentsAnim(recentsAnimationCallbacks: RecentsAnimationCallbacks) {

    }

    /**
     * By default reports that no recents animation has started.
     */
    open fun checkIfRecentsAnimStarted(recentsAnimationCallbacks: RecentsAnimationCallbacks?): Boolean {
        return false
    }

    /**
     * Returns the first target whose mode equals mode, or null for a null array or no match; with
     * targets of modes [1, 0, 0] and mode 0 it returns the second element.
     */
    fun findTask(targets: Array<RemoteAnimationTarget>?, mode: Int): RemoteAnimationTarget? {
        if (targets == null) {
            return null
        }
        var out: RemoteAnimationTarget? = null
        for (target in targets) {
            if (target.mode == mode) {
                out = target
                break
            }
        }
        return out
    }

    open fun setAppOpenRemoteTargets(targets: RemoteAnimationTargets?) {

    }

    open fun setAppCloseRemoteTargets(targets: RemoteAnimationTargets?) {

    }

    open fun continueByRecentsIfNeeded(
        info: TransitionInfo,
        t: SurfaceControl.Transaction,
        param: RemoteAnimationTargetCompat.BreakParam?,
        recentsController: IRecentsAnimationController?
    ): Boolean {
        // Base result is false for any input, and the transaction is left untouched.
        return false
    }

    open fun onRecentsAnimStart(recentsAnimationCallbacks: RecentsAnimationCallbacks?) {

    }

    open fun isRecentsMergeOpenRemote(): Boolean {
        return false
    }

    open fun releaseOpenRemoteTargets() {

    }
}
