package com.android.launcher3.anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.android.common.debug.LogUtils

/**
 * Relays animator callbacks, which may arrive off the main thread, to registered adapters on the
 * main thread via runOnMainThread.
 */
class TransitionAnimatorListener : AsyncAnimWrapper() {
    private var mIsOpening = false
    private val mListeners by lazy {
        ArrayList<AnimatorListenerAdapter>()
    }

    /**
     * Each dispatch iterates mListeners on the main thread. Listeners added from another thread
     * during a dispatch can break the iteration.
     */
    private fun dispatchCancel(animation: Animator?) {
        // The adapters take a non-null animator; a null one is not relayed.
        animation ?: return
        for (listener in mListeners) {
            listener.onAnimationCancel(animation)
        }
    }

    private fun dispatchEnd(animation: Animator?) {
        // The adapters take a non-null animator; a null one is not relayed.
        animation ?: return
        for (listener in mListeners) {
            listener.onAnimationEnd(animation)
        }
    }

    private fun dispatchPause(animation: Animator?) {
        // The adapters take a non-null animator; a null one is not relayed.
        animation ?: return
        for (listener in mListeners) {
            listener.onAnimationPause(animation)
        }
    }

    private fun dispatchRepeat(animation: Animator?) {
        // The adapters take a non-null animator; a null one is not relayed.
        animation ?: return
        for (listener in mListeners) {
            listener.onAnimationRepeat(animation)
        }
    }

    private fun dispatchResume(animation: Animator?) {
        // The adapters take a non-null animator; a null one is not relayed.
        animation ?: return
        for (listener in mListeners) {
            listener.onAnimationResume(animation)
        }
    }

    private fun dispatchStart(animation: Animator?) {
        // The adapters take a non-null animator; a null one is not relayed.
        animation ?: return
        for (listener in mListeners) {
            listener.onAnimationStart(animation)
        }
    }

    fun addAnimatorListener(listener: AnimatorListenerAdapter) {
        mListeners.add(listener)
    }

    fun onAnimationCancel(animation: Animator?) {
        LogUtils.i(TAG, "Async anim cancel, isOpening = $mIsOpening")
        // Dispatch is posted, so listeners run after this call returns unless it is already on the
        // main thread. The order of cancel and end is kept only as runOnMainThread keeps it.
        runOnMainThread { dispatchCancel(animation) }
    }

    fun onAnimationEnd(animation: Animator?) {
        LogUtils.i(TAG, "Async anim end, isOpening = $mIsOpening")
        runOnMainThread { dispatchEnd(animation) }
    }

    fun onAnimationPause(animation: Animator?) {
        runOnMainThread { dispatchPause(animation) }
    }

    fun onAnimationRepeat(animation: Animator?) {
        runOnMainThread { dispatchRepeat(animation) }
    }

    fun onAnimationResume(animation: Animator?) {
        runOnMainThread { dispatchResume(animation) }
    }

    fun onAnimationStart(animation: Animator?) {
        LogUtils.i(TAG, "Async anim start, isOpening = $mIsOpening")
        runOnMainThread { dispatchStart(animation) }
    }

    /**
     * Used only in log messages.
     */
    fun setIsOpening(isOpening: Boolean) {
        mIsOpening = isOpening
    }

    companion object {
        private const val TAG = "TransitionAnimatorListener"
    }
}
