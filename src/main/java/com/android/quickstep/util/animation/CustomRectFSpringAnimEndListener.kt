/*
 * Handles the end of the MultiDynamicAnimation behind a CustomRectFSpringAnim. It logs the anim's
 * state and stores whether the run was cancelled. It then either runs the anim's pending end work
 * or posts onAnimationEnded to run later.
 */
package com.android.quickstep.util.animation

import com.android.launcher3.Utilities
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors

class CustomRectFSpringAnimEndListener(
    val anim: CustomRectFSpringAnim
) : MultiDynamicAnimation.OnAnimationEndListener {

    companion object {
        fun notifyAnimationEnded(anim: CustomRectFSpringAnim) {
            anim.onAnimationEnded()
        }
    }

    override fun onAnimationEnd(
        animation: MultiDynamicAnimation,
        canceled: Boolean,
    ) {
        val justNotifyEndCallback = anim.mJustNotifyEndCallback
        val animType = anim.mAnimType
        val pendingEnd = anim.mPendingEnd
        LogUtils.i(
            "CustomRectFSpringAnim", "Animation end, " +
                    "canceled: $canceled, " +
                    "mJustNotifyEndCallback: $justNotifyEndCallback, " +
                    "animType: $animType, " +
                    "pendingEnd: $pendingEnd"
        )
        // Stored before either branch so the pending-end work and onAnimationEnded can read it;
        // when mPendingEnd is set, onAnimationEnded is not posted here.
        anim.mCanceled = canceled
        if (anim.mPendingEnd != null) {
            anim.executePendingIfNeeded()
        } else {
            // 在主线程异步通知动画结束
            Utilities.postAsyncCallback(
                Executors.MAIN_EXECUTOR.handler, Runnable { notifyAnimationEnded(anim) }
            )
        }
    }
}
