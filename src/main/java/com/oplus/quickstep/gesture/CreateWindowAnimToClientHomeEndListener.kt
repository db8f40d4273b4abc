/*
 * Logs when the create-window-to-client-home animation actually ends and hides the handler's
 * RecentsView as the animation starts when the shared flag asks for it. The flag is a
 * Ref.BooleanRef, so the caller can still change it after building this listener.
 */
package com.oplus.quickstep.gesture

import android.animation.Animator

import com.android.common.config.AnimLogPrinter
import com.android.quickstep.util.animation.ActualEndAnimListener

import kotlin.jvm.internal.Ref

/**
 * 动画开始时按需隐藏RecentsView, 直接设置alpha
 */
class CreateWindowAnimToClientHomeEndListener(
    private val forceInvisibleRecentsView: Ref.BooleanRef,
    private val handler: OplusBaseSwipeUpHandler<*, *, *>
) : ActualEndAnimListener() {
    override fun onAnimActualEnd(animation: Animator?) {
        AnimLogPrinter.print(
            "#",
            animationId,
            " createWindowAnimToClientHome onAnimActualEnd",
            handler.TAG
        )
    }

    override fun onAnimationStart(animation: Animator) {
        super.onAnimationStart(animation)
        // The flag is read when the animation starts, not when the listener is built.
        if (forceInvisibleRecentsView.element) {
            handler.mRecentsView?.setAlpha(0f)
        }
    }

}
