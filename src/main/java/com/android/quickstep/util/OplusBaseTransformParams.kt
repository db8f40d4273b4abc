/*
 * Merges surface transactions so that at most one frame callback is pending at a time.
 * needApplyNextFrame stores the newest transaction and posts a Choreographer callback once. That
 * callback copies the stored progress and scroll offset into AppWindowHelper, then schedules the
 * stored transaction through mSyncTransactionApplier, which subclasses assign. With no applier, or
 * with AppWindowHelper.updateParamsNextFrame false, needApplyNextFrame returns false and the
 * caller has to apply the transaction itself.
 */
package com.android.quickstep.util

import android.view.Choreographer
import com.oplus.quickstep.utils.AppWindowHelper

open class OplusBaseTransformParams {
    /**
     * Volatile so that a value written on another thread is seen when the frame callback reads it.
     */
    @Volatile
    private var mCurrentScrollOffset = 0f
    @Volatile
    private var mCurrentProgress = 0f
    private var mParams: SurfaceTransaction? = null
    @JvmField
    protected var mSyncTransactionApplier: SurfaceTransactionApplier? = null
    private var mAlreadyPostCallback: Boolean = false

    private val mCallback =
        Choreographer.FrameCallback {
            // Cleared before applying, so a needApplyNextFrame call made after this callback has
            // started posts a new callback.
            mAlreadyPostCallback = false
            AppWindowHelper.currentProgress = mCurrentProgress
            AppWindowHelper.currentScrollOffset = mCurrentScrollOffset
            mParams?.let { mSyncTransactionApplier?.scheduleApply(it) }
        }

    fun setCurrentProgress(progress: Float) {
        mCurrentProgress = progress
    }

    fun setCurrentScrollOffset(scrollOffset: Float) {
        mCurrentScrollOffset = scrollOffset
    }

    fun needApplyNextFrame(params: SurfaceTransaction?): Boolean {
        if (mSyncTransactionApplier == null || !AppWindowHelper.updateParamsNextFrame) {
            // False means nothing was queued; the caller still owns this transaction.
            return false
        }
        // A second call in the same frame overwrites the stored transaction, so only the newest
        // one is applied.
        mParams = params
        if (!mAlreadyPostCallback) {
            mAlreadyPostCallback = true
            AppWindowHelper.getChoreographer().postFrameCallback(mCallback)
        }
        mSyncTransactionApplier?.invalidateIfPossible()
        return true
    }

    /**
     * Also drops a pending transaction; mAlreadyPostCallback is cleared, so a later
     * needApplyNextFrame call posts again.
     */
    fun removeFrameCallback() {
        AppWindowHelper.getChoreographer().removeFrameCallback(mCallback)
        mAlreadyPostCallback = false
    }
}
