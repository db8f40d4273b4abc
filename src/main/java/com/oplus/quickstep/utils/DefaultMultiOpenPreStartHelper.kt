/*
 * Supplies an open, inert base for the multi-open pre-start animation hooks. Each method either
 * has an empty body or returns false. Code holding this type therefore sees no pre-start animation
 * running or started and no pending finish to home or to an app, and none of its callbacks or
 * transactions is ever used. Every member is open, so a subclass can replace any subset and keep
 * these defaults for the rest.
 */
package com.oplus.quickstep.utils

import android.view.RemoteAnimationTarget
import android.view.SurfaceControl
import android.window.IRemoteTransitionFinishedCallback
import android.window.TransitionInfo
import com.android.quickstep.GestureState
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.systemui.shared.system.RemoteAnimFinishCbCompat

open class DefaultMultiOpenPreStartHelper {

    open fun clearPreStartTargets() {
    }

    open fun setAppTargetCompats(appTargets: Array<RemoteAnimationTargetCompat>?) {
    }

    /**
     * Always returns false without applying finishT or hideRootT or invoking cb, so this base
     * never takes on the pre-start animation.
     */
    open fun preStartMultiOpenAnim(
        id: Int,
        finishT: SurfaceControl.Transaction,
        hideRootT: SurfaceControl.Transaction,
        appearedTaskTarget: Array<RemoteAnimationTarget>?,
        info: TransitionInfo,
        cb: RemoteAnimFinishCbCompat
    ): Boolean {
        return false
    }

    open fun onTaskAppearedCallbackOnPreAnimStart(
        appearedTaskTarget: Array<RemoteAnimationTarget>?,
        callback: IRemoteTransitionFinishedCallback?
    ): Boolean {
        return false
    }

    open fun resetRecentsFinishToHomeFlag() {
    }

    open fun onRecentsFinish(toHome: Boolean, gestureState: GestureState.GestureEndTarget?, isCancel: Boolean) {
    }

    open fun isRecentsWillFinishToHome(): Boolean {
        return false
    }

    open fun isRecentsWillFinishToApp(): Boolean {
        return false
    }

    open fun isMultiOpenPreStartAnimRunning(): Boolean {
        return false
    }

    open fun onFinishMultiOpenToHomeAnim(id: Int, forceRelease: Boolean) {
    }

    open fun onTasksAppearedCallbackWithResidentRemote(
        appearedTaskTarget: Array<RemoteAnimationTarget>,
        info: TransitionInfo?,
        finishedCallback: IRemoteTransitionFinishedCallback?
    ) {
    }

    open fun setKeepTaskId(taskId: Int) {
    }

    open fun setRemovedTaskId(taskId: Int) {
    }

    open fun reset() {
    }

    /**
     * Returns false for every requestedId. Nothing here records ids, so setKeepTaskId,
     * setRemovedTaskId and abortPreStartMultiOpenAnim never change this answer.
     */
    open fun isMultiOpenAnimStarted(requestedId: Int): Boolean {
        return false
    }

    open fun multiOpenAnimStart(target: RemoteAnimationTarget?) {
    }

    open fun waitMultiOpenPreStart(appearedTaskTarget: Array<RemoteAnimationTarget>?) {
    }

    open fun abortPreStartMultiOpenAnim(id: Int) {
    }

    open fun isReverseMultiOpenOnAbort(id: Int): Boolean {
        return false
    }

    open fun invokeMultiOpenRemoteFinishCb(invoke: Boolean) {
    }
}
