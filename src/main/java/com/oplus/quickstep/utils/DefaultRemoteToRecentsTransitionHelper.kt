/*
 * Supplies an open, inert base for reverse-to-open and multi-open transition state. Its getters
 * answer -1 for both transition ids, null for the break parameter and false for both flags. Every
 * setter discards its argument, so a value written is never read back. Subclasses can override any
 * member and keep these defaults elsewhere.
 */
package com.oplus.quickstep.utils

import android.os.IBinder
import android.view.SurfaceControl
import android.window.TransitionInfo
import com.android.systemui.shared.system.RemoteAnimationTargetCompat

open class DefaultRemoteToRecentsTransitionHelper {

    open fun getReverseToOpenTransitionId(): Int {
        return -1
    }

    open fun setReverseToOpenTransitionId(transitionId: Int) {
    }

    open fun getMultiOpenTransitionId(): Int {
        return -1
    }

    open fun setMultiOpenTransitionId(transitionId: Int) {
    }

    open fun getReverseToOpenBreakParam(): RemoteAnimationTargetCompat.BreakParam? {
        return null
    }

    open fun setReverseToOpenBreakParam(param: RemoteAnimationTargetCompat.BreakParam?) {
    }

    open fun isReverseToOpenAnimRunning(): Boolean {
        return false
    }

    open fun setReverseToOpenAnimRunning(running: Boolean) {
    }

    open fun isHomeKeyEventIntercept(): Boolean {
        return false
    }

    open fun registerHomeKeyEventInterceptIfNeed(register: Boolean) {
    }

    open fun addReverseToOpenRunnable(runnable: Runnable?, id: Int) {
    }

    /**
     * Returns null for either value of runImmediately and runs nothing, since
     * addReverseToOpenRunnable keeps no runnable.
     */
    open fun getOrExecReverseToOpenRemoteRunnable(
        runImmediately: Boolean
    ): Runnable? {
        return null
    }

    /**
     * Returns false without running reverseRunnable, multiOpenRunnable or finishRunnable, and
     * without touching t or mergeT.
     */
    open fun continueNextRemoteAnimDirectly(
        token: IBinder,
        info: TransitionInfo,
        t: SurfaceControl.Transaction?,
        mergeT: SurfaceControl.Transaction?,
        canReverseToOpen: Boolean,
        reverseRunnable: Runnable?,
        multiOpenRunnable: Runnable?,
        finishRunnable: Runnable?
    ): Boolean {
        return false
    }
}
