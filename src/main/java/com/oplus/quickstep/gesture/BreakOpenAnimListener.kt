/*
 * Tracks the animation that breaks into a running open animation, wrapping it in an async trace
 * section and keeping shared state on the swipe handler in step. Start sets the handler flag from
 * the interrupted record's type. End releases and drops the handler's break-open record and clears
 * that flag.
 */
package com.oplus.quickstep.gesture

import android.animation.Animator
import com.android.launcher3.anim.NullableAnimatorListenerAdapter
import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.util.animation.AnimationRecord
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.TracePrintUtil

class BreakOpenAnimListener(
    private val handler: OplusBaseSwipeUpHandler<*, *, *>,
    private val runningOpenAnimRecord: AnimationRecord?
) : NullableAnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        // Release runs before the field is nulled, so the record can still free its icon layer.
        handler.mBreakOpenAnimRecord?.forceReleaseIconLayerIfNeeded()
        handler.mBreakOpenAnimRecord = null
        handler.isToRecentsConnectToBreakOpen = false
        LogUtils.d("", handler.TAG, "Break open anim end")
        TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.GESTURE_TO_CURRENT)
    }

    override fun onAnimationStart(animation: Animator) {
        TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.GESTURE_TO_CURRENT)
        handler.isToRecentsConnectToBreakOpen = runningOpenAnimRecord is ToRecentsAnimationRecord
        LogUtils.d("", handler.TAG, "Break open anim start")
    }
}
